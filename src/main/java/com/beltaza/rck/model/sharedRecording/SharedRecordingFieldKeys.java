/*
 * Maps each SharedRecordingField to the JSON key SharedRecordingDataTypeAdapter writes for it. It
 * uses that mapping to record, in a SharedRecordingData's existingKeys, which keys its
 * fieldsToSend covers.
 */
package com.beltaza.rck.model.sharedRecording;

public final class SharedRecordingFieldKeys {

    private SharedRecordingFieldKeys() {

    }

    public static String keyFor(SharedRecordingField field) {
        // Both null and UNKNOWN return null, and the caller below skips a null key.
        if (field == null) return null;
        switch (field) {
            case SQUAD: return SharedRecordingData.KEY_SQUAD_ID;
            case DOWN: return SharedRecordingData.KEY_DOWN_ID;
            case DISTANCE: return SharedRecordingData.KEY_DISTANCE_TO_GO;
            case YARDLINE: return SharedRecordingData.KEY_YARDLINE;
            case GAIN_LOSS: return SharedRecordingData.KEY_GAIN_LOSS;
            case END_YARD_LINE: return SharedRecordingData.KEY_END_YARD_LINE;
            case PLAY_TYPE: return SharedRecordingData.KEY_PLAY_TYPE_ID;
            case KICK_TEAM: return SharedRecordingData.KEY_KICK_TEAM;
            case KICK_TYPE: return SharedRecordingData.KEY_KICK_TYPE;
            case FAVORITE: return SharedRecordingData.KEY_FAVORITE;
            case FAVORITE2: return SharedRecordingData.KEY_FAVORITE2;
            case FAVORITE3: return SharedRecordingData.KEY_FAVORITE3;
            case FAVORITE4: return SharedRecordingData.KEY_FAVORITE4;
            case PENALTY: return SharedRecordingData.KEY_PENALTY;
            case BLITZ: return SharedRecordingData.KEY_BLITZ;
            case SERIES: return SharedRecordingData.KEY_SERIES;
            case QUARTER: return SharedRecordingData.KEY_QUARTER;
            case PLAY_NUMBER: return SharedRecordingData.KEY_PLAY_NUMBER;
            default: return null;
        }
    }

    /**
     * Appends keys in fieldsToSend order, skipping unmapped fields and keys already present, so
     * repeating it with the same fieldsToSend adds nothing. Example: fieldsToSend [DOWN, UNKNOWN,
     * DOWN, BLITZ] on an empty existingKeys gives [down_id, blitz].
     */
    public static void populateExistingKeysFromFieldsToSend(SharedRecordingData data) {
        if (data == null) return;
        for (SharedRecordingField f : data.getFieldsToSend()) {
            String k = keyFor(f);
            if (k != null && !data.getExistingKeys().contains(k)) {
                data.addExistingKey(k);
            }
        }
    }
}
