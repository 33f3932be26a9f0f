/*
 * Maps each integer code id used by the models to a named constant and back again. getId returns
 * the number passed to the constant's constructor. fromId reverses this through a switch and
 * returns null for any number with no constant. The constants group by prefix: downs, squads, play
 * types, distances, camera angles, hashes, play directions, offensive and defensive strength, kick
 * teams and kick types.
 */
package com.beltaza.rck.model;

import androidx.annotation.Nullable;

public enum Code {
    /**
     * Ids run from 1 to 30 with no gaps through CODE_DEFENSIVE_STRENGTH_RIGHT. The next id is 58,
     * so 31 to 57 have no constant.
     */
    CODE_DOWN_FIRST(1),
    CODE_DOWN_SECOND(2),
    CODE_DOWN_THIRD(3),
    CODE_DOWN_FOURTH(4),
    CODE_SQUAD_OFFENSE(5),
    CODE_SQUAD_DEFENSE(6),
    CODE_SQUAD_SPECIAL(7),
    CODE_PLAY_TYPE_KICK(8),
    CODE_PLAY_TYPE_PASS(9),
    CODE_PLAY_TYPE_RUN(10),
    CODE_DISTANCE_LONG(11),
    CODE_DISTANCE_MEDIUM(12),
    CODE_DISTANCE_SHORT(13),
    CODE_CAMERA_ANGLE_ENDZONE(14),
    CODE_CAMERA_ANGLE_SIDELINE(15),
    CODE_CAMERA_ANGLE_TIGHT(16),
    CODE_CAMERA_ANGLE_WIDE(17),
    CODE_CAMERA_ANGLE_OTHER(18),
    CODE_PLAY_HASH_LEFT(19),
    CODE_PLAY_HASH_MIDDLE(20),
    CODE_PLAY_HASH_RIGHT(21),
    CODE_PLAY_DIRECTION_LEFT(22),
    CODE_PLAY_DIRECTION_MIDDLE(23),
    CODE_PLAY_DIRECTION_RIGHT(24),
    CODE_OFFENSIVE_STRENGTH_LEFT(25),
    CODE_OFFENSIVE_STRENGTH_BALANCED(26),
    CODE_OFFENSIVE_STRENGTH_RIGHT(27),
    CODE_DEFENSIVE_STRENGTH_LEFT(28),
    CODE_DEFENSIVE_STRENGTH_BALANCED(29),
    CODE_DEFENSIVE_STRENGTH_RIGHT(30),
    /**
     * From here the kick team and kick type groups run unbroken from 58 to 72.
     */
    CODE_KICK_TEAM_KICK_OFF(58),
    CODE_KICK_TEAM_KICK_RETURN(59),
    CODE_KICK_TEAM_PUNT(60),
    CODE_KICK_TEAM_PUNT_RETURN(61),
    CODE_KICK_TEAM_FIELD_GOAL(62),
    CODE_KICK_TEAM_FIELD_GOAL_BLOCK(63),
    CODE_KICK_TEAM_EXTRA_POINT(64),
    CODE_KICK_TEAM_EXTRA_POINT_BLOCK(65),
    CODE_KICK_TEAM_HANDS(66),
    CODE_KICK_TYPE_DROP_KICK(67),
    CODE_KICK_TYPE_XP_ATTEMPT(68),
    CODE_KICK_TYPE_FG_ATTEMPT(69),
    CODE_KICK_TYPE_KICKOFF(70),
    CODE_KICK_TYPE_ONSIDE_KICK(71),
    CODE_KICK_TYPE_PUNT(72);

    /**
     * Fixed numeric value, separate from ordinal(). CODE_KICK_TEAM_KICK_OFF has ordinal 30 but id
     * 58, so storing ordinal() in place of getId() would make fromId return a different constant,
     * or none.
     */
    private final int id;

    Code(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Each case must match a constructor argument above. A constant added without a case makes
     * fromId return null for an id that getId does produce.
     */
    @Nullable
    public static Code fromId(int id) {
        // Ids are looked up with a switch, not by scanning values(), so each case is checked
        // against its argument by hand.
        switch (id) {
            case 1:
                return CODE_DOWN_FIRST;

            case 2:
                return CODE_DOWN_SECOND;

            case 3:
                return CODE_DOWN_THIRD;

            case 4:
                return CODE_DOWN_FOURTH;

            case 5:
                return CODE_SQUAD_OFFENSE;

            case 6:
                return CODE_SQUAD_DEFENSE;

            case 7:
                return CODE_SQUAD_SPECIAL;

            case 8:
                return CODE_PLAY_TYPE_KICK;

            case 9:
                return CODE_PLAY_TYPE_PASS;

            case 10:
                return CODE_PLAY_TYPE_RUN;

            case 11:
                return CODE_DISTANCE_LONG;

            case 12:
                return CODE_DISTANCE_MEDIUM;

            case 13:
                return CODE_DISTANCE_SHORT;

            case 14:
                return CODE_CAMERA_ANGLE_ENDZONE;

            case 15:
                return CODE_CAMERA_ANGLE_SIDELINE;

            case 16:
                return CODE_CAMERA_ANGLE_TIGHT;

            case 17:
                return CODE_CAMERA_ANGLE_WIDE;

            case 18:
                return CODE_CAMERA_ANGLE_OTHER;

            case 19:
                return CODE_PLAY_HASH_LEFT;

            case 20:
                return CODE_PLAY_HASH_MIDDLE;

            case 21:
                return CODE_PLAY_HASH_RIGHT;

            case 22:
                return CODE_PLAY_DIRECTION_LEFT;

            case 23:
                return CODE_PLAY_DIRECTION_MIDDLE;

            case 24:
                return CODE_PLAY_DIRECTION_RIGHT;

            case 25:
                return CODE_OFFENSIVE_STRENGTH_LEFT;

            case 26:
                return CODE_OFFENSIVE_STRENGTH_BALANCED;

            case 27:
                return CODE_OFFENSIVE_STRENGTH_RIGHT;

            case 28:
                return CODE_DEFENSIVE_STRENGTH_LEFT;

            case 29:
                return CODE_DEFENSIVE_STRENGTH_BALANCED;

            case 30:
                return CODE_DEFENSIVE_STRENGTH_RIGHT;

            case 58:
                return CODE_KICK_TEAM_KICK_OFF;

            case 59:
                return CODE_KICK_TEAM_KICK_RETURN;

            case 60:
                return CODE_KICK_TEAM_PUNT;

            case 61:
                return CODE_KICK_TEAM_PUNT_RETURN;

            case 62:
                return CODE_KICK_TEAM_FIELD_GOAL;

            case 63:
                return CODE_KICK_TEAM_FIELD_GOAL_BLOCK;

            case 64:
                return CODE_KICK_TEAM_EXTRA_POINT;

            case 65:
                return CODE_KICK_TEAM_EXTRA_POINT_BLOCK;

            case 66:
                return CODE_KICK_TEAM_HANDS;

            case 67:
                return CODE_KICK_TYPE_DROP_KICK;

            case 68:
                return CODE_KICK_TYPE_XP_ATTEMPT;

            case 69:
                return CODE_KICK_TYPE_FG_ATTEMPT;

            case 70:
                return CODE_KICK_TYPE_KICKOFF;

            case 71:
                return CODE_KICK_TYPE_ONSIDE_KICK;

            case 72:
                return CODE_KICK_TYPE_PUNT;

            // Returns null for any id outside the table. For example, fromId(40) falls in the
            // 31–57 gap, and fromId(0) or fromId(73) is out of range. Callers must handle the
            // @Nullable result.
            default:
                return null;
        }
    }
}
