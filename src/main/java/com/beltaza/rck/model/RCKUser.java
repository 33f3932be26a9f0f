/*
 * Holds a user's team id and guid, camera id and rule set id, and builds the matching RuleSet from
 * the rule set id.
 */
package com.beltaza.rck.model;

public class RCKUser {
    private Integer teamId;
    private String teamGuid;
    private Integer cameraId;
    private Integer ruleSetId;

    public Integer getTeamId() {
        return teamId;
    }

    public void setTeamId(Integer teamId) {
        this.teamId = teamId;
    }

    public String getTeamGuid() {
        return teamGuid;
    }

    public void setTeamGuid(String teamGuid) {
        this.teamGuid = teamGuid;
    }

    public Integer getCameraId() {
        return cameraId;
    }

    public void setCameraId(Integer cameraId) {
        this.cameraId = cameraId;
    }

    public Integer getRuleSetId() {
        return ruleSetId;
    }

    public void setRuleSetId(Integer ruleSetId) {
        this.ruleSetId = ruleSetId;
    }

    /**
     * Only id 2 gives the Canadian rules, and every other id gives the American ones. A new object
     * is built on each call. The comparison unboxes ruleSetId, so calling this before setRuleSetId
     * throws NullPointerException.
     */
    public RuleSet getRuleSet() {
        return (ruleSetId == 2) ? new RuleSetCanadian() : new RuleSetAmerican();
    }

    @Override
    public String toString() {
        return String.format("TeamId:%s -> TeamGuid:%s -> CameraId:%s -> RuleSetId:%s",
                teamId,
                teamGuid,
                cameraId,
                ruleSetId);
    }
}
