/*
 * Message kinds for shared recording, each tied to a fixed numeric id. fromId reverses getId and
 * returns null for any id outside 11 to 14, so callers must handle null.
 */
package com.beltaza.rck.model.sharedRecording;

public enum SharedRecordingMessageType {
    START_RECORDING(11),
    STOP_RECORDING(12),
    UPDATE(13),
    TAKE_SNAPSHOT(14);

    private final int id;

    SharedRecordingMessageType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static SharedRecordingMessageType fromId(int id) {
        switch (id) {
            case 11: return START_RECORDING;
            case 12: return STOP_RECORDING;
            case 13: return UPDATE;
            case 14: return TAKE_SNAPSHOT;
            default: return null;
        }
    }

}
