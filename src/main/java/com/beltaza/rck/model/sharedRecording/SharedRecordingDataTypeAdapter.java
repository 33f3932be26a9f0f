/*
 * Serializes a SharedRecordingData into the JSON object sent for shared recording, writing only
 * the fields the sender selected. write always emits event_guid and play_guid. It then checks
 * fieldsToSend once per optional field and emits that field's key and value when it is listed. The
 * output order follows the checks below, not the order of fieldsToSend, and a field listed twice
 * is still written once.
 */
package com.beltaza.rck.model.sharedRecording;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SharedRecordingDataTypeAdapter extends TypeAdapter<SharedRecordingData> {
    @Override
    public SharedRecordingData read(final JsonReader reader) throws IOException {
        return null;
    }

    @Override
    public void write(final JsonWriter writer, final SharedRecordingData data) throws IOException {

        writer.beginObject();

        // Both GUIDs are written unconditionally with toString called on them. So eventGuid and
        // playGuid must be set before serializing, or a NullPointerException is thrown.
        writer.name(SharedRecordingData.KEY_EVENT_GUID).value(data.getEventGuid().toString());
        writer.name(SharedRecordingData.KEY_PLAY_GUID).value(data.getPlayGuid().toString());

        // Each key here matches SharedRecordingFieldKeys.keyFor for the same field, which keeps
        // existingKeys in step with what is written. Example: fieldsToSend [BLITZ, DOWN], with
        // downId 2 and blitz never set, gives {"event_guid": …, "play_guid": …, "down_id": 2,
        // "blitz": false}.
        if (data.getFieldsToSend().contains(SharedRecordingField.DOWN)) {
            writer.name(SharedRecordingData.KEY_DOWN_ID).value(data.getDownId());
        }
        // DISTANCE sends distanceToGo under distance_to_go; distanceId is never written.
        if (data.getFieldsToSend().contains(SharedRecordingField.DISTANCE)) {
            writer.name(SharedRecordingData.KEY_DISTANCE_TO_GO).value(data.getDistanceToGo());
        }
        if (data.getFieldsToSend().contains(SharedRecordingField.FAVORITE)) {
            // The is- getters return false for an unset flag, so listed flags are always written
            // as true or false.
            writer.name(SharedRecordingData.KEY_FAVORITE).value(data.isFavorite());
        }
        if (data.getFieldsToSend().contains(SharedRecordingField.FAVORITE2)) {
            writer.name(SharedRecordingData.KEY_FAVORITE2).value(data.isFavorite2());
        }
        if (data.getFieldsToSend().contains(SharedRecordingField.FAVORITE3)) {
            writer.name(SharedRecordingData.KEY_FAVORITE3).value(data.isFavorite3());
        }
        if (data.getFieldsToSend().contains(SharedRecordingField.FAVORITE4)) {
            writer.name(SharedRecordingData.KEY_FAVORITE4).value(data.isFavorite4());
        }
        if (data.getFieldsToSend().contains(SharedRecordingField.BLITZ)) {
            writer.name(SharedRecordingData.KEY_BLITZ).value(data.isBlitz());
        }
        if (data.getFieldsToSend().contains(SharedRecordingField.PENALTY)) {
            writer.name(SharedRecordingData.KEY_PENALTY).value(data.isPenalty());
        }
        if (data.getFieldsToSend().contains(SharedRecordingField.PLAY_TYPE)) {
            writer.name(SharedRecordingData.KEY_PLAY_TYPE_ID).value(data.getPlayTypeId());
        }
        if (data.getFieldsToSend().contains(SharedRecordingField.PLAY_NUMBER)) {
            writer.name(SharedRecordingData.KEY_PLAY_NUMBER).value(data.getPlayNumber());
        }
        if (data.getFieldsToSend().contains(SharedRecordingField.SERIES)) {
            writer.name(SharedRecordingData.KEY_SERIES).value(data.getSeries());
        }
        if (data.getFieldsToSend().contains(SharedRecordingField.QUARTER)) {
            writer.name(SharedRecordingData.KEY_QUARTER).value(data.getQuarter());
        }
        if (data.getFieldsToSend().contains(SharedRecordingField.SQUAD)) {
            writer.name(SharedRecordingData.KEY_SQUAD_ID).value(data.getSquadId());
        }
        if (data.getFieldsToSend().contains(SharedRecordingField.YARDLINE)) {
            writer.name(SharedRecordingData.KEY_YARDLINE).value(data.getYardLine());
        }
        if (data.getFieldsToSend().contains(SharedRecordingField.GAIN_LOSS)) {
            writer.name(SharedRecordingData.KEY_GAIN_LOSS).value(data.getGainLoss());
        }
        if (data.getFieldsToSend().contains(SharedRecordingField.END_YARD_LINE)) {
            writer.name(SharedRecordingData.KEY_END_YARD_LINE).value(data.getEndYardLine());
        }
        if (data.getFieldsToSend().contains(SharedRecordingField.KICK_TEAM)) {
            writer.name(SharedRecordingData.KEY_KICK_TEAM).value(data.getKickTeamId());
        }
        if (data.getFieldsToSend().contains(SharedRecordingField.KICK_TYPE)) {
            writer.name(SharedRecordingData.KEY_KICK_TYPE).value(data.getKickTypeId());
        }

        writer.endObject();
    }
}
