/*
 * Applies a partial inbound update to one of two play models. route sends the payload to the
 * previous-play model only when the payload's play guid is non-null and equals that model's
 * current guid; every other case, including a null guid, goes to the current-play model. It then
 * copies only the fields whose keys appear in the payload's existing keys, so absent keys leave
 * the target's values untouched. Last, it lets the target run its inbound derivations on the whole
 * payload.
 */
package com.beltaza.rck.services.advancedCapture;

import com.beltaza.rck.model.sharedRecording.SharedRecordingData;
import com.beltaza.rck.model.sharedRecording.SharedRecordingViewModel;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

/**
 * Routes an inbound {@link SharedRecordingData} to the target play model by
 * comparing the payload's play guid to the previous play.
 *
 * Wraps the apply in {@code setSuppressYardlineCascade(true)} on the target model so that
 * an inbound absolute yardline doesn't trigger the local yardline cascade.
 */
public class AdvancedCaptureInboundUpdateRouter {
    /**
     * Matched by play guid on every route call, so the previous play can still receive late edits.
     */
    private final SharedRecordingViewModel prevPlayVm;
    /**
     * Default target for any payload that does not match the previous play's guid.
     */
    private final SharedRecordingViewModel currentPlayVm;

    public AdvancedCaptureInboundUpdateRouter(SharedRecordingViewModel prevPlayVm,
                                               SharedRecordingViewModel currentPlayVm) {
        this.prevPlayVm = prevPlayVm;
        this.currentPlayVm = currentPlayVm;
    }

    /**
     * Apply the inbound payload to the correct model.
     *
     * @param data the inbound update payload (may be null — ignored in that case)
     */
    public void route(SharedRecordingData data) {
        // A null payload is dropped before any model is touched.
        if (data == null) return;

        UUID guid = data.getPlayGuid();
        SharedRecordingViewModel targetModel;
        // Objects.equals also keeps a non-null guid from matching when the previous model's guid
        // is still null; such payloads go to the current play.
        if (guid != null && Objects.equals(guid, prevPlayVm.playGuid.variable.getValue())) {
            targetModel = prevPlayVm;
        } else {
            targetModel = currentPlayVm;
        }

        // Keys are snake_case wire names; a field changes only if its key is listed here, even
        // when the payload's getter holds a value.
        ArrayList<String> existingKeys = data.getExistingKeys();
        targetModel.setSuppressYardlineCascade(true);
        // The finally block always clears the suppression flag, even if an accept call throws, so
        // the model is not left with its cascade switched off.
        try {
            if (existingKeys.contains("blitz"))
                targetModel.blitz.variable.accept(data.isBlitz());
            if (existingKeys.contains("client_created_at"))
                targetModel.clientCreatedAt.variable.accept(data.getClientCreatedAt());
            if (existingKeys.contains("distance_to_go"))
                targetModel.distanceToGo.variable.accept(data.getDistanceToGo());
            if (existingKeys.contains("down_id"))
                targetModel.downId.variable.accept(data.getDownId());
            if (existingKeys.contains("event_guid"))
                targetModel.eventGuid.variable.accept(data.getEventGuid());
            if (existingKeys.contains("favorite"))
                targetModel.favorite.variable.accept(data.isFavorite());
            if (existingKeys.contains("favorite2"))
                targetModel.favorite2.variable.accept(data.isFavorite2());
            if (existingKeys.contains("favorite3"))
                targetModel.favorite3.variable.accept(data.isFavorite3());
            if (existingKeys.contains("favorite4"))
                targetModel.favorite4.variable.accept(data.isFavorite4());
            if (existingKeys.contains("play_number"))
                targetModel.playNumber.variable.accept(data.getPlayNumber());
            if (existingKeys.contains("gain_loss"))
                targetModel.gainLoss.variable.accept(data.getGainLoss());
            if (existingKeys.contains("end_yard_line"))
                targetModel.endYardLine.variable.accept(data.getEndYardLine());
            if (existingKeys.contains("penalty"))
                targetModel.penalty.variable.accept(data.isPenalty());
            if (existingKeys.contains("play_type_id"))
                targetModel.playTypeId.variable.accept(data.getPlayTypeId());
            if (existingKeys.contains("quarter"))
                targetModel.quarter.variable.accept(data.getQuarter());
            if (existingKeys.contains("series"))
                targetModel.series.variable.accept(data.getSeries());
            if (existingKeys.contains("squad_id"))
                targetModel.squadId.variable.accept(data.getSquadId());
            // Sets the absolute yardline; with suppression on, this write does not start the local
            // yardline cascade.
            if (existingKeys.contains("yardline"))
                targetModel.yardline.variable.accept(data.getYardLine());
            // The wire keys end in _id but map onto the kickTeam and kickType trackers.
            if (existingKeys.contains("kick_team_id"))
                targetModel.kickTeam.variable.accept(data.getKickTeamId());
            if (existingKeys.contains("kick_type_id"))
                targetModel.kickType.variable.accept(data.getKickTypeId());
        } finally {
            targetModel.setSuppressYardlineCascade(false);
        }

        // Runs after suppression is cleared, so any derived updates it makes happen with the
        // cascade enabled.
        targetModel.applyInboundDerivations(data);
    }
}
