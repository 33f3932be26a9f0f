/*
 * Names each optional play field a shared recording update can carry; UNKNOWN has no JSON key and
 * is never written.
 */
package com.beltaza.rck.model.sharedRecording;

public enum SharedRecordingField {
    UNKNOWN,
    QUARTER,
    SERIES,
    SQUAD,
    DOWN,
    DISTANCE,
    PLAY_NUMBER,
    PENALTY,
    BLITZ,
    FAVORITE,
    FAVORITE2,
    FAVORITE3,
    FAVORITE4,
    PLAY_TYPE,
    YARDLINE,
    GAIN_LOSS,
    END_YARD_LINE,
    KICK_TEAM,
    KICK_TYPE
}
