/*
 * Resolves start-recording fields by letting an explicit value override the one taken from the
 * active recording.
 */
package com.beltaza.rck.services;

public final class StartRecordingFieldInheritance {
    private StartRecordingFieldInheritance() {}

    /**
     * Returns null only when both are null; for example (null, 7) gives 7 and (3, 7) gives 3.
     */
    public static Integer inheritedKickTeamId(Integer explicitTeamId, Integer activeRecordingTeamId) {
        return explicitTeamId != null ? explicitTeamId : activeRecordingTeamId;
    }

    public static Integer inheritedKickTypeId(Integer explicitKickTypeId, Integer activeRecordingKickTypeId) {
        return explicitKickTypeId != null ? explicitKickTypeId : activeRecordingKickTypeId;
    }
}
