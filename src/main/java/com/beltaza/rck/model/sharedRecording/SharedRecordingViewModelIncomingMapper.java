/*
 * Pushes each field of an incoming SharedRecordingData into the matching tracked variable of one
 * SharedRecordingViewModel by calling sync on it. data must not be null, since every line
 * dereferences it.
 */
package com.beltaza.rck.model.sharedRecording;

public class SharedRecordingViewModelIncomingMapper {
    private SharedRecordingViewModel viewModel;

    public SharedRecordingViewModelIncomingMapper(SharedRecordingViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void updateViewModel(SharedRecordingData data) {
        viewModel.blitz.sync(data.isBlitz());
        viewModel.clientCreatedAt.sync(data.getClientCreatedAt());
        viewModel.distanceToGo.sync(data.getDistanceToGo());
        viewModel.downId.sync(data.getDownId());
        viewModel.eventGuid.sync(data.getEventGuid());
        viewModel.favorite.sync(data.isFavorite());
        viewModel.favorite2.sync(data.isFavorite2());
        viewModel.favorite3.sync(data.isFavorite3());
        viewModel.favorite4.sync(data.isFavorite4());
        viewModel.playNumber.sync(data.getPlayNumber());
        // gainLoss and endYardLine are synced before yardline, so the view model's yardline
        // cascade, which reads the current gain, already sees the payload's value.
        viewModel.gainLoss.sync(data.getGainLoss());
        viewModel.endYardLine.sync(data.getEndYardLine());
        viewModel.penalty.sync(data.isPenalty());
        viewModel.playGuid.sync(data.getPlayGuid());
        viewModel.playTypeId.sync(data.getPlayTypeId());
        viewModel.quarter.sync(data.getQuarter());
        viewModel.series.sync(data.getSeries());
        viewModel.squadId.sync(data.getSquadId());
        viewModel.yardline.sync(data.getYardLine());

        // The kick fields come after squadId and playTypeId, whose view model subscribers may
        // clear kickTeam and kickType, so any such clearing happens before the payload's kick
        // values are written.
        viewModel.kickTeam.sync(data.getKickTeamId());
        viewModel.kickType.sync(data.getKickTypeId());
    }
}
