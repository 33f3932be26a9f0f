/*
 * Turns a kick team code id into the play type id and the kick type id it implies, and returns
 * both as one immutable pair. The kicking and returning sides of the same kick get the same
 * result, so a punt and a punt return both give the kick play type with the punt kick type.
 */
package com.beltaza.rck.model;

/** Play type and kick type derived from a kick team code. */
public final class KickTeamCascade {
    public final int playTypeId;
    public final int kickTypeId;

    private KickTeamCascade(int playTypeId, int kickTypeId) {
        this.playTypeId = playTypeId;
        this.kickTypeId = kickTypeId;
    }

    /**
     * Checks the id against each code's getId in turn; CODE_KICK_TEAM_HANDS and any unknown id
     * match nothing and return null, so callers must check for null before reading the fields.
     */
    public static KickTeamCascade derive(int kickTeamCodeId) {
        if (kickTeamCodeId == Code.CODE_KICK_TEAM_KICK_OFF.getId()
                || kickTeamCodeId == Code.CODE_KICK_TEAM_KICK_RETURN.getId()) {
            return new KickTeamCascade(
                    Code.CODE_PLAY_TYPE_KICK.getId(),
                    Code.CODE_KICK_TYPE_KICKOFF.getId());
        }
        if (kickTeamCodeId == Code.CODE_KICK_TEAM_PUNT.getId()
                || kickTeamCodeId == Code.CODE_KICK_TEAM_PUNT_RETURN.getId()) {
            return new KickTeamCascade(
                    Code.CODE_PLAY_TYPE_KICK.getId(),
                    Code.CODE_KICK_TYPE_PUNT.getId());
        }
        if (kickTeamCodeId == Code.CODE_KICK_TEAM_FIELD_GOAL.getId()
                || kickTeamCodeId == Code.CODE_KICK_TEAM_FIELD_GOAL_BLOCK.getId()) {
            return new KickTeamCascade(
                    Code.CODE_PLAY_TYPE_KICK.getId(),
                    Code.CODE_KICK_TYPE_FG_ATTEMPT.getId());
        }
        if (kickTeamCodeId == Code.CODE_KICK_TEAM_EXTRA_POINT.getId()
                || kickTeamCodeId == Code.CODE_KICK_TEAM_EXTRA_POINT_BLOCK.getId()) {
            return new KickTeamCascade(
                    Code.CODE_PLAY_TYPE_KICK.getId(),
                    Code.CODE_KICK_TYPE_XP_ATTEMPT.getId());
        }
        return null;
    }
}
