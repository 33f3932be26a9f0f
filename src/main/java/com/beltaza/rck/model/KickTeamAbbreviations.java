/*
 * Maps kick team codes to short display labels, and anything that has no label falls back to "K".
 */
package com.beltaza.rck.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Short labels by kick team code. */
public final class KickTeamAbbreviations {

    /**
     * LinkedHashMap keeps insertion order, but the code here reads it only by key.
     */
    private static final Map<Code, String> MAP = new LinkedHashMap<>();

    static {
        MAP.put(Code.CODE_KICK_TEAM_KICK_OFF, "KO");
        MAP.put(Code.CODE_KICK_TEAM_KICK_RETURN, "KR");
        MAP.put(Code.CODE_KICK_TEAM_PUNT, "Punt");
        MAP.put(Code.CODE_KICK_TEAM_PUNT_RETURN, "PR");
        MAP.put(Code.CODE_KICK_TEAM_FIELD_GOAL, "FG");
        MAP.put(Code.CODE_KICK_TEAM_FIELD_GOAL_BLOCK, "FGB");
        MAP.put(Code.CODE_KICK_TEAM_EXTRA_POINT, "XP");
        MAP.put(Code.CODE_KICK_TEAM_EXTRA_POINT_BLOCK, "XPB");
        MAP.put(Code.CODE_KICK_TEAM_HANDS, "H");
    }

    private KickTeamAbbreviations() {}

    /**
     * Resolves the id through Code.fromId before the lookup; a null id, an id that fromId does not
     * resolve, or a code with no entry all give K, while the punt kick team's id gives Punt.
     */
    public static String forId(Integer kickTeamId) {
        if (kickTeamId == null) return "K";
        Code code = Code.fromId(kickTeamId);
        String s = code != null ? MAP.get(code) : null;
        return s != null ? s : "K";
    }
}
