/*
 * Names the categories of code values and converts between each category and its integer id. getId
 * returns the constructor argument. fromId switches back and gives null for any id without a
 * category.
 */
package com.beltaza.rck.model;

import androidx.annotation.Nullable;

public enum CodeType {
    CODE_TYPE_DOWN(1),
    CODE_TYPE_SQUAD(2),
    CODE_TYPE_PLAY_TYPE(3),
    CODE_TYPE_DISTANCE(4),
    CODE_TYPE_CAMERA_ANGLE(5),
    CODE_TYPE_PLAY_HASH(6),
    CODE_TYPE_PLAY_DIRECTION(7),
    CODE_TYPE_OFFENSIVE_STRENGTH(8),
    CODE_TYPE_DEFENSIVE_STRENGTH(9),
    /**
     * Ids jump from 9 to 12 here, so fromId(10) and fromId(11) return null.
     */
    CODE_TYPE_KICK_TEAM(12),
    CODE_TYPE_KICK_TYPE(13);

    private final int id;

    CodeType(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    @Nullable
    public static CodeType fromId(int id) {
        switch (id) {
            case 1:
                return CODE_TYPE_DOWN;
            case 2:
                return CODE_TYPE_SQUAD;
            case 3:
                return CODE_TYPE_PLAY_TYPE;
            case 4:
                return CODE_TYPE_DISTANCE;
            case 5:
                return CODE_TYPE_CAMERA_ANGLE;
            case 6:
                return CODE_TYPE_PLAY_HASH;
            case 7:
                return CODE_TYPE_PLAY_DIRECTION;
            case 8:
                return CODE_TYPE_OFFENSIVE_STRENGTH;
            case 9:
                return CODE_TYPE_DEFENSIVE_STRENGTH;
            case 12:
                return CODE_TYPE_KICK_TEAM;
            case 13:
                return CODE_TYPE_KICK_TYPE;
            // Any other id, including zero and negative values, also maps to null.
            default:
                return null;
        }
    }
}
