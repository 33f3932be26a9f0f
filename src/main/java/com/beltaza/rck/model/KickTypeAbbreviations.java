/*
 * Maps kick type codes to short labels, in the same way and with the same "K" fallback as the kick
 * team labels.
 */
package com.beltaza.rck.model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class KickTypeAbbreviations {

    private static final Map<Code, String> MAP = new LinkedHashMap<>();

    static {
        MAP.put(Code.CODE_KICK_TYPE_KICKOFF, "KO");
        MAP.put(Code.CODE_KICK_TYPE_ONSIDE_KICK, "OK");
        MAP.put(Code.CODE_KICK_TYPE_PUNT, "Punt");
        MAP.put(Code.CODE_KICK_TYPE_FG_ATTEMPT, "FG");
        MAP.put(Code.CODE_KICK_TYPE_XP_ATTEMPT, "XP");
        MAP.put(Code.CODE_KICK_TYPE_DROP_KICK, "DK");
    }

    private KickTypeAbbreviations() {}

    /**
     * A null id, an id Code.fromId cannot resolve, or a code missing from the map gives K; the
     * onside kick type, for example, gives OK.
     */
    public static String forId(Integer kickTypeId) {
        if (kickTypeId == null) return "K";
        Code code = Code.fromId(kickTypeId);
        String s = code != null ? MAP.get(code) : null;
        return s != null ? s : "K";
    }
}
