/*
 * Copies the view model's tracked values back into a SharedRecordingData, changing that object in
 * place. updateModel copies only the fields whose tracked variable reports changes and leaves the
 * rest of data as it was. forceUpdateModel copies every field it handles, whatever their change
 * state. Both read each variable's current value and turn view-model forms into outgoing ones: a
 * null Boolean becomes false, and the NULL proxy becomes null or 0 depending on the field and the
 * method. The view model is only read, never written.
 */
package com.beltaza.rck.model.sharedRecording;

import com.beltaza.rck.services.advancedCapture.AdvancedCaptureCalculator;

import java.util.Objects;

public class SharedRecordingViewModelOutgoingMapper {
    private SharedRecordingViewModel viewModel;

    public SharedRecordingViewModelOutgoingMapper(SharedRecordingViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Writes only the fields whose tracked variable reports hasChanges and leaves every other
     * field of data as the caller supplied it.
     */
    public void updateModel(SharedRecordingData data) {
        if(viewModel.blitz.getHasChanges().getValue()) {
            // A null Boolean is sent as false rather than null, and the favorites and penalty
            // follow the same rule.
            data.setBlitz(viewModel.blitz.variable.getValue() != null ? viewModel.blitz.variable.getValue() : false);
        }

        if(viewModel.distanceToGo.getHasChanges().getValue()) {
            Integer value = viewModel.distanceToGo.variable.getValue();
            // The NULL proxy is sent as null while a plain null is sent as 0. For example, a
            // distance stored as the proxy yields null here, but forceUpdateModel sends 0 for it.
            if (Objects.equals(value, AdvancedCaptureCalculator.NULL_PROXY_VALUE)) {
                data.setDistanceToGo(null);
            } else {
                data.setDistanceToGo(value != null ? value : 0);
            }
        }

        // A changed downId that is null is skipped rather than sent, so data keeps its earlier
        // downId. playNumber, series and squadId follow the same rule.
        if(viewModel.downId.getHasChanges().getValue() && viewModel.downId.variable.getValue() != null) {
            data.setDownId(viewModel.downId.variable.getValue());
        }

        if(viewModel.favorite.getHasChanges().getValue()) {
            data.setFavorite(viewModel.favorite.variable.getValue() != null ? viewModel.favorite.variable.getValue() : false);
        }

        if(viewModel.favorite2.getHasChanges().getValue()) {
            data.setFavorite2(viewModel.favorite2.variable.getValue() != null ? viewModel.favorite2.variable.getValue() : false);
        }

        if(viewModel.favorite3.getHasChanges().getValue()) {
            data.setFavorite3(viewModel.favorite3.variable.getValue() != null ? viewModel.favorite3.variable.getValue() : false);
        }

        if(viewModel.favorite4.getHasChanges().getValue()) {
            data.setFavorite4(viewModel.favorite4.variable.getValue() != null ? viewModel.favorite4.variable.getValue() : false);
        }

        if(viewModel.playNumber.getHasChanges().getValue() && viewModel.playNumber.variable.getValue() != null) {
            data.setPlayNumber(viewModel.playNumber.variable.getValue());
        }

        if(viewModel.gainLoss.getHasChanges().getValue()) {
            // Both the NULL proxy and a plain null reach data as null, unlike distanceToGo, where
            // a plain null becomes 0. endYardLine and yardline behave the same way.
            if(Objects.equals(viewModel.gainLoss.variable.getValue(), AdvancedCaptureCalculator.NULL_PROXY_VALUE)) {
                data.setGainLoss(null);
            } else {
                data.setGainLoss(viewModel.gainLoss.variable.getValue());
            }
        }

        if(viewModel.endYardLine.getHasChanges().getValue()) {
            if(Objects.equals(viewModel.endYardLine.variable.getValue(), AdvancedCaptureCalculator.NULL_PROXY_VALUE)) {
                data.setEndYardLine(null);
            } else {
                data.setEndYardLine(viewModel.endYardLine.variable.getValue());
            }
        }

        if(viewModel.penalty.getHasChanges().getValue()) {
            data.setPenalty(viewModel.penalty.variable.getValue() != null ? viewModel.penalty.variable.getValue() : false);
        }

        // playTypeId, quarter and the kick ids are written even when null, so a value changed to
        // null clears that field in data.
        if(viewModel.playTypeId.getHasChanges().getValue()) {
            data.setPlayTypeId(viewModel.playTypeId.variable.getValue());
        }

        if(viewModel.quarter.getHasChanges().getValue()) {
            data.setQuarter(viewModel.quarter.variable.getValue());
        }

        if(viewModel.series.getHasChanges().getValue() && viewModel.series.variable.getValue() != null) {
            data.setSeries(viewModel.series.variable.getValue());
        }

        if(viewModel.squadId.getHasChanges().getValue() && viewModel.squadId.variable.getValue() != null) {
            data.setSquadId(viewModel.squadId.variable.getValue());
        }

        if(viewModel.yardline.getHasChanges().getValue()) {
            if(Objects.equals(viewModel.yardline.variable.getValue(), AdvancedCaptureCalculator.NULL_PROXY_VALUE)) {
                data.setYardLine(null);
            } else {
                data.setYardLine(viewModel.yardline.variable.getValue());
            }
        }

        if(viewModel.kickTeam.getHasChanges().getValue()) {
            data.setKickTeamId(viewModel.kickTeam.variable.getValue());
        }

        if(viewModel.kickType.getHasChanges().getValue()) {
            data.setKickTypeId(viewModel.kickType.variable.getValue());
        }
    }

    /**
     * Write every field's current value into the outgoing model — not just the
     * TrackedVariables changed since load, as {@link #updateModel} does.
     * <p>
     * The NULL proxy is written as null for gainLoss, endYardLine and yardline; a null or
     * proxied distanceToGo is written as 0. downId, playNumber, series and squadId are only
     * written when they hold a value.
     */
    public void forceUpdateModel(SharedRecordingData data) {
        data.setBlitz(viewModel.blitz.variable.getValue() != null ? viewModel.blitz.variable.getValue() : false);

        Integer dtg = viewModel.distanceToGo.variable.getValue();
        // Here both null and the NULL proxy become 0, whereas updateModel sends the proxy as null.
        // For example, a dtg equal to the proxy sends 0.
        if (dtg != null && !Objects.equals(dtg, AdvancedCaptureCalculator.NULL_PROXY_VALUE)) {
            data.setDistanceToGo(dtg);
        } else {
            data.setDistanceToGo(0);
        }
        // A null downId, playNumber, series or squadId leaves data's existing value untouched,
        // matching updateModel.
        if (viewModel.downId.variable.getValue() != null) {
            data.setDownId(viewModel.downId.variable.getValue());
        }
        data.setFavorite(viewModel.favorite.variable.getValue() != null ? viewModel.favorite.variable.getValue() : false);
        data.setFavorite2(viewModel.favorite2.variable.getValue() != null ? viewModel.favorite2.variable.getValue() : false);
        data.setFavorite3(viewModel.favorite3.variable.getValue() != null ? viewModel.favorite3.variable.getValue() : false);
        data.setFavorite4(viewModel.favorite4.variable.getValue() != null ? viewModel.favorite4.variable.getValue() : false);
        if (viewModel.playNumber.variable.getValue() != null) {
            data.setPlayNumber(viewModel.playNumber.variable.getValue());
        }

        // endYardLine/gainLoss: the NULL proxy is sent as an explicit null.
        Integer gainLoss = viewModel.gainLoss.variable.getValue();
        data.setGainLoss(Objects.equals(gainLoss, AdvancedCaptureCalculator.NULL_PROXY_VALUE) ? null : gainLoss);

        Integer endYard = viewModel.endYardLine.variable.getValue();
        data.setEndYardLine(Objects.equals(endYard, AdvancedCaptureCalculator.NULL_PROXY_VALUE) ? null : endYard);
        data.setPenalty(viewModel.penalty.variable.getValue() != null ? viewModel.penalty.variable.getValue() : false);
        // playTypeId, quarter and the kick ids are copied as they are, so null is sent as null.
        data.setPlayTypeId(viewModel.playTypeId.variable.getValue());
        data.setQuarter(viewModel.quarter.variable.getValue());
        if (viewModel.series.variable.getValue() != null) {
            data.setSeries(viewModel.series.variable.getValue());
        }
        if (viewModel.squadId.variable.getValue() != null) {
            data.setSquadId(viewModel.squadId.variable.getValue());
        }
        Integer startYL = viewModel.yardline.variable.getValue();
        // The start yardline follows the same proxy-to-null rule as gainLoss and endYardLine, so
        // all three yardline endpoints go out as null when unknown.
        data.setYardLine(Objects.equals(startYL, AdvancedCaptureCalculator.NULL_PROXY_VALUE) ? null : startYL);
        data.setKickTeamId(viewModel.kickTeam.variable.getValue());
        data.setKickTypeId(viewModel.kickType.variable.getValue());
    }
}
