package com.beltaza.rck.services.advancedCapture;

import com.beltaza.rck.model.TrackedVariable;
import com.beltaza.rck.model.sharedRecording.SharedRecordingData;
import com.beltaza.rck.model.sharedRecording.SharedRecordingField;
import com.beltaza.rck.model.sharedRecording.SharedRecordingViewModel;
import com.beltaza.rck.model.sharedRecording.SharedRecordingViewModelOutgoingMapper;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Subscribes to all {@link SharedRecordingViewModel} field trackers on the
 * previous and current play models and emits a {@link SharedRecordingData}
 * payload through the configured broadcaster on every change.
 *
 * While the {@code suppressed} flag is {@code true}, changes are not broadcast.
 */
public class AdvancedCaptureOutboundBroadcaster {
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final SharedRecordingViewModel prevVm;
    private final SharedRecordingViewModel currentVm;
    private final Consumer<SharedRecordingData> broadcaster;

    /**
     * Checked on each emission, so changes made while it is true are dropped, not queued for
     * later.
     */
    private boolean suppressed = false;

    public AdvancedCaptureOutboundBroadcaster(SharedRecordingViewModel prevVm,
                                               SharedRecordingViewModel currentVm,
                                               Consumer<SharedRecordingData> broadcaster) {
        this.prevVm = prevVm;
        this.currentVm = currentVm;
        this.broadcaster = broadcaster;
    }

    /** Subscribe to all fields on both play models. */
    public void start() {
        // Each call adds another full set of subscriptions for both models.
        subscribeAllFields(prevVm);
        subscribeAllFields(currentVm);
    }

    /** Dispose all watchers. */
    public void dispose() {
        // clear(), unlike dispose(), leaves the container reusable, so start() can subscribe again
        // afterwards.
        disposables.clear();
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /**
     * playGuid, eventGuid and clientCreatedAt are not watched, so changing them alone never
     * broadcasts.
     */
    private void subscribeAllFields(SharedRecordingViewModel vm) {
        subscribeField(vm, vm.blitz,        SharedRecordingField.BLITZ);
        subscribeField(vm, vm.distanceToGo, SharedRecordingField.DISTANCE);
        subscribeField(vm, vm.downId,       SharedRecordingField.DOWN);
        subscribeField(vm, vm.favorite,     SharedRecordingField.FAVORITE);
        subscribeField(vm, vm.favorite2,    SharedRecordingField.FAVORITE2);
        subscribeField(vm, vm.favorite3,    SharedRecordingField.FAVORITE3);
        subscribeField(vm, vm.favorite4,    SharedRecordingField.FAVORITE4);
        subscribeField(vm, vm.gainLoss,     SharedRecordingField.GAIN_LOSS);
        subscribeField(vm, vm.endYardLine,  SharedRecordingField.END_YARD_LINE);
        subscribeField(vm, vm.kickTeam,     SharedRecordingField.KICK_TEAM);
        subscribeField(vm, vm.kickType,     SharedRecordingField.KICK_TYPE);
        subscribeField(vm, vm.penalty,      SharedRecordingField.PENALTY);
        subscribeField(vm, vm.playNumber,   SharedRecordingField.PLAY_NUMBER);
        subscribeField(vm, vm.playTypeId,   SharedRecordingField.PLAY_TYPE);
        subscribeField(vm, vm.quarter,      SharedRecordingField.QUARTER);
        subscribeField(vm, vm.series,       SharedRecordingField.SERIES);
        subscribeField(vm, vm.squadId,      SharedRecordingField.SQUAD);
        subscribeField(vm, vm.yardline,     SharedRecordingField.YARDLINE);
    }

    private <T> void subscribeField(SharedRecordingViewModel vm, TrackedVariable<T> tracker,
                                    SharedRecordingField field) {
        // Skip the first emission if it only replays the value read at subscribe time,
        // so subscribing alone doesn't broadcast the current value.
        T subscribeTimeValue = tracker.variable.getValue();
        // A one-element array lets the lambda mutate the flag while the captured variable stays
        // effectively final.
        boolean[] firstEmissionConsumed = {false};
        disposables.add(
            tracker.asObservable()
                .distinctUntilChanged()
                .subscribe(value -> {
                    // Only the very first emission is compared with the subscribe-time value. If
                    // the value changed in between, that first emission is broadcast.
                    if (!firstEmissionConsumed[0]) {
                        firstEmissionConsumed[0] = true;
                        if (Objects.equals(value, subscribeTimeValue)) {
                            return;  // replay of the initial value — skip.
                        }
                    }
                    // Tested after the first-emission bookkeeping, so a first emission that
                    // arrives while suppressed still counts as consumed.
                    if (suppressed) return;
                    emitDelta(vm, field);
                })
        );
    }

    /**
     * Build a payload with the complete model state (via {@link
     * SharedRecordingViewModelOutgoingMapper#forceUpdateModel}) plus the single
     * changed field in {@code fieldsToSend}, and pass it to the broadcaster.
     */
    private void emitDelta(SharedRecordingViewModel vm, SharedRecordingField field) {
        SharedRecordingData outbound = new SharedRecordingData();
        // The play guid is what the receiving router matches against, so it must be set on every
        // payload.
        outbound.setPlayGuid(vm.playGuid.variable.getValue());
        outbound.setEventGuid(vm.eventGuid.variable.getValue());
        new SharedRecordingViewModelOutgoingMapper(vm).forceUpdateModel(outbound);
        // Tag the field that changed.
        ArrayList<SharedRecordingField> fields = new ArrayList<>();
        // Exactly one field is tagged per payload. Several fields changing together produce one
        // payload each.
        fields.add(field);
        outbound.setFieldsToSend(fields);
        broadcaster.accept(outbound);
    }
}
