/*
 * Decides when a play's kick fields are stale: the kick team unless the squad is special teams,
 * and the kick type unless the play type is a kick, with null counting as neither. The post-write
 * checks never clear a field that the same update supplied.
 */
package com.beltaza.rck.services;

import com.beltaza.rck.model.Code;

public final class KickInvariants {
    private KickInvariants() {}

    public static boolean shouldClearKickTeam(Integer squadId) {
        return squadId == null || squadId.intValue() != Code.CODE_SQUAD_SPECIAL.getId();
    }

    public static boolean shouldClearKickType(Integer playTypeId) {
        return playTypeId == null || playTypeId.intValue() != Code.CODE_PLAY_TYPE_KICK.getId();
    }

    public static boolean shouldClearKickTeamPostWrite(Integer squadId, boolean kickTeamIdProvided) {
        if (kickTeamIdProvided) {
            return false;
        }
        return shouldClearKickTeam(squadId);
    }

    public static boolean shouldClearKickTypePostWrite(Integer playTypeId, boolean kickTypeIdProvided) {
        if (kickTypeIdProvided) {
            return false;
        }
        return shouldClearKickType(playTypeId);
    }
}
