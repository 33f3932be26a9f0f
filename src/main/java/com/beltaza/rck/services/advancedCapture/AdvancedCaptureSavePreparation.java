/*
 * Marks the standard recording fields as present in a payload's existing keys before save, so
 * key-filtered consumers such as the inbound router treat each one as set. The keys end_yard_line,
 * event_guid and client_created_at are not added here.
 */
package com.beltaza.rck.services.advancedCapture;

import com.beltaza.rck.model.sharedRecording.SharedRecordingData;

public final class AdvancedCaptureSavePreparation {
    private AdvancedCaptureSavePreparation() {
    }

    /**
     * Keys already listed are not added again, so a second call leaves the list unchanged.
     */
    public static void populateRecordingFieldKeys(SharedRecordingData data) {
        addIfMissing(data, "down_id");
        addIfMissing(data, "distance_to_go");
        addIfMissing(data, "yardline");
        addIfMissing(data, "play_type_id");
        addIfMissing(data, "play_number");
        addIfMissing(data, "series");
        addIfMissing(data, "quarter");
        addIfMissing(data, "squad_id");
        addIfMissing(data, "penalty");
        addIfMissing(data, "blitz");
        addIfMissing(data, "favorite");
        addIfMissing(data, "favorite2");
        addIfMissing(data, "favorite3");
        addIfMissing(data, "favorite4");
        addIfMissing(data, "gain_loss");
        addIfMissing(data, "kick_team_id");
        addIfMissing(data, "kick_type_id");
    }

    /**
     * Checking before adding keeps each of these keys in the list at most once.
     */
    private static void addIfMissing(SharedRecordingData data, String key) {
        if (!data.getExistingKeys().contains(key)) {
            data.addExistingKey(key);
        }
    }
}
