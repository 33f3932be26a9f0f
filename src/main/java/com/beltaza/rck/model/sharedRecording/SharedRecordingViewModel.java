package com.beltaza.rck.model.sharedRecording;

import com.jakewharton.rxrelay3.BehaviorRelay;
import com.beltaza.rck.model.Code;
import com.beltaza.rck.model.KickTeamCascade;
import com.beltaza.rck.model.RuleSet;
import com.beltaza.rck.model.TrackedVariable;
import com.beltaza.rck.services.advancedCapture.AdvancedCaptureCalculator;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * View model for one shared recording. Each field is a TrackedVariable. hasChanges is true while
 * any registered field is dirty, and subscriptions keep the kick fields and the yardline fields
 * consistent with each other.
 */
public class SharedRecordingViewModel {

    /**
     * Owns every subscription made in this class, including those added later by
     * setupYardlineCascades.
     */
    private CompositeDisposable disposeBag = new CompositeDisposable();

    /**
     * Starts false and is recomputed from all registered fields whenever any of them emits.
     */
    private BehaviorRelay<Boolean> hasChanges = BehaviorRelay.createDefault(false);

    private List<TrackedVariable<?>> trackedVariables = new ArrayList<>();

    
    public TrackedVariable<Boolean> blitz = new TrackedVariable<>();
    public TrackedVariable<Date> clientCreatedAt = new TrackedVariable<>();
    public TrackedVariable<Integer> distanceToGo = new TrackedVariable<>();
    public TrackedVariable<Integer> downId = new TrackedVariable<>();
    public TrackedVariable<UUID> eventGuid = new TrackedVariable<>();
    public TrackedVariable<Integer> eventId = new TrackedVariable<>();
    public TrackedVariable<Boolean> favorite = new TrackedVariable<>();
    public TrackedVariable<Boolean> favorite2 = new TrackedVariable<>();
    public TrackedVariable<Boolean> favorite3 = new TrackedVariable<>();
    public TrackedVariable<Boolean> favorite4 = new TrackedVariable<>();
    public TrackedVariable<Integer> playNumber = new TrackedVariable<>();
    public TrackedVariable<Integer> gainLoss = new TrackedVariable<>();
    public TrackedVariable<Boolean> penalty = new TrackedVariable<>();
    public TrackedVariable<UUID> playGuid = new TrackedVariable<>();
    public TrackedVariable<Integer> playTypeId = new TrackedVariable<>();
    public TrackedVariable<Integer> quarter = new TrackedVariable<>();
    public TrackedVariable<Integer> series = new TrackedVariable<>();
    public TrackedVariable<Integer> squadId = new TrackedVariable<>();
    public TrackedVariable<Integer> yardline = new TrackedVariable<>();

    public TrackedVariable<Integer> endYardLine = new TrackedVariable<>();
    public TrackedVariable<Integer> kickTeam = new TrackedVariable<>();
    public TrackedVariable<Integer> kickType = new TrackedVariable<>();

    /** Set once the yardline cascades have been wired. */
    private boolean cascadesSetup = false;

    /** RuleSet used by the yardline cascades and the inbound derivations. */
    private RuleSet cascadeRuleSet;

    /** Re-entrancy guard: true while the cascade is writing to other variables. */
    private boolean suppressYardlineCascade = false;

    /** Gate: the yardline cascades only react once their wiring has finished. */
    private boolean cascadeArmed = false;
    
    
    
    /**
     * Dirty tracking is subscribed before the kick cascades, so each field's hasChanges subscriber
     * is attached ahead of the cascade that reacts to the same field. The yardline cascades are
     * not wired here; they wait for setupYardlineCascades.
     */
    public SharedRecordingViewModel() {
        setupDirtySubscriptions();
        setupCascades();
    }

    /**
     * Kick-team ↔ play-type/kick-type sync.
     *
     * Linkage summary:
     *   • squadId changes    → any squad other than SPECIAL clears kickTeam.
     *   • playTypeId changes → any play type other than KICK clears kickType.
     *   • kickTeam changes   → derives both playTypeId and kickType
     *                          (via KickTeamCascade).
     */
    private void setupCascades() {
        // Squad clears kickTeam whenever it's not SPECIAL.
        disposeBag.add(squadId.asObservable()
                .subscribe(newSquadId -> {
                    // Clears only when kickTeam holds a value, so a squad change with no kick team
                    // causes no extra emission. Clearing kickTeam re-enters the kickTeam
                    // subscriber below with null.
                    if (newSquadId != Code.CODE_SQUAD_SPECIAL.getId() &&
                            kickTeam.variable.getValue() != null) {
                        kickTeam.variable.accept(null);
                    }
                })
        );

        // Clear kickType when the play type is not KICK.
        disposeBag.add(playTypeId.asObservable()
                .subscribe(newPlayTypeId -> {
                    // A non-KICK play type clears kickType only when one is set, so an empty
                    // kickType is not re-emitted.
                    if (newPlayTypeId != Code.CODE_PLAY_TYPE_KICK.getId() &&
                            kickType.variable.getValue() != null) {
                        kickType.variable.accept(null);
                    }
                })
        );

        // KickTeam derives both other fields.
        disposeBag.add(kickTeam.asObservable()
                .subscribe(newKickTeamId -> {
                    // A null result leaves playTypeId and kickType untouched.
                    KickTeamCascade derived = KickTeamCascade.derive(newKickTeamId);
                    if (derived != null) {
                        // The equality checks skip writes that would only re-emit the same value.
                        // playTypeId is written first because its subscriber may clear kickType
                        // for a non-KICK type; the derived kickType written next is what remains.
                        if (!Objects.equals(playTypeId.variable.getValue(), derived.playTypeId)) {
                            playTypeId.variable.accept(derived.playTypeId);
                        }
                        if (!Objects.equals(kickType.variable.getValue(), derived.kickTypeId)) {
                            kickType.variable.accept(derived.kickTypeId);
                        }
                    }
                })
        );
    }

    /**
     * Emits on every call, even when the aggregate result is unchanged.
     */
    private void calculateHasChanges() {
        boolean changesFound = false;

        for (TrackedVariable<?> trackedVariable: trackedVariables) {
            if (trackedVariable.getHasChanges().getValue()) {
                changesFound = true;
                break;
            }
        }

        hasChanges.accept(changesFound);
    }

    /**
     * Only registered variables count toward hasChanges and are reverted by revertChanges.
     */
    private <T> void registerTrackedVariable(TrackedVariable<T> trackedVariable) {
        trackedVariables.add(trackedVariable);

        Disposable disposable = trackedVariable.asObservable().subscribe(newValue -> {
            calculateHasChanges();
        });

        disposeBag.add(disposable);
    }

    /**
     * Reverts only fields currently marked dirty and leaves clean fields as they are.
     */
    public void revertChanges() {
        for (TrackedVariable<?> trackedVariable: trackedVariables) {
            if (trackedVariable.getHasChanges().getValue()) {
                trackedVariable.revertChanges();
            }
        }
    }

    /**
     * Every public TrackedVariable must be listed here, or edits to it never set hasChanges.
     */
    private void setupDirtySubscriptions() {
        registerTrackedVariable(blitz);
        registerTrackedVariable(clientCreatedAt);
        registerTrackedVariable(distanceToGo);
        registerTrackedVariable(downId);
        registerTrackedVariable(eventGuid);
        registerTrackedVariable(eventId);
        registerTrackedVariable(favorite);
        registerTrackedVariable(favorite2);
        registerTrackedVariable(favorite3);
        registerTrackedVariable(favorite4);
        registerTrackedVariable(playNumber);
        registerTrackedVariable(gainLoss);
        registerTrackedVariable(penalty);
        registerTrackedVariable(playGuid);
        registerTrackedVariable(playTypeId);
        registerTrackedVariable(quarter);
        registerTrackedVariable(series);
        registerTrackedVariable(squadId);
        registerTrackedVariable(yardline);

        registerTrackedVariable(endYardLine);
        registerTrackedVariable(kickTeam);
        registerTrackedVariable(kickType);
    }

    /**
     * Wire the client-side yardline cascades with the given RuleSet. Edit endYardLine →
     * gainLoss; edit gainLoss → endYardLine; edit yardline → endYardLine. A cascade is skipped
     * whenever one of its inputs is null or the NULL proxy.
     */
    public void setupYardlineCascades(RuleSet cascadeRuleSet) {
        // Idempotent: only the first call wires the cascades.
        if (cascadesSetup) {
            return;
        }
        // Set before wiring, so a later call with a different RuleSet is ignored and the first
        // RuleSet stays in use.
        cascadesSetup = true;
        // Also enables applyInboundDerivations, which does nothing while this is null.
        this.cascadeRuleSet = cascadeRuleSet;

        // End-yardline edit → derive gainLoss (suppressYardlineCascade keeps the gainLoss write
        // from looping back).
        disposeBag.add(endYardLine.asObservable().subscribe(v -> {
            // cascadeArmed is still false while the three subscriptions are being attached, so
            // anything emitted during subscribe is ignored.
            if (!cascadeArmed || suppressYardlineCascade) return;
            Integer yl = yardline.variable.getValue();
            if (isMissing(yl) || isMissing(v)) return;
            Integer derivedGainLoss = cascadeRuleSet.gainLossFromYardline(yl, v);
            // A null gain/loss from the RuleSet is not written, and an equal one is skipped so
            // gainLoss does not re-emit.
            if (derivedGainLoss != null && !Objects.equals(derivedGainLoss, gainLoss.variable.getValue())) {
                // The guard is raised around the write so the gainLoss subscriber returns at once
                // instead of deriving endYardLine back. The finally block lowers it even if a
                // subscriber throws.
                suppressYardlineCascade = true;
                try { gainLoss.variable.accept(derivedGainLoss); }
                finally { suppressYardlineCascade = false; }
            }
        }));

        // Gain/loss edit → derive endYardLine.
        disposeBag.add(gainLoss.asObservable().subscribe(v -> {
            if (!cascadeArmed || suppressYardlineCascade) return;
            Integer yl = yardline.variable.getValue();
            if (isMissing(yl) || isMissing(v)) return;
            Integer derivedEnd = cascadeRuleSet.endingYardline(yl, v);
            // Unlike the gain/loss path, a null derived end is written as null, which clears
            // endYardLine.
            if (!Objects.equals(derivedEnd, endYardLine.variable.getValue())) {
                suppressYardlineCascade = true;
                try { endYardLine.variable.accept(derivedEnd); }
                finally { suppressYardlineCascade = false; }
            }
        }));

        // Yardline edit → re-derive endYardLine from the current gain.
        disposeBag.add(yardline.asObservable().subscribe(v -> {
            if (!cascadeArmed || suppressYardlineCascade) return;
            Integer gl = gainLoss.variable.getValue();
            if (isMissing(v) || isMissing(gl)) return;
            Integer derivedEnd = cascadeRuleSet.endingYardline(v, gl);
            if (!Objects.equals(derivedEnd, endYardLine.variable.getValue())) {
                suppressYardlineCascade = true;
                try { endYardLine.variable.accept(derivedEnd); }
                finally { suppressYardlineCascade = false; }
            }
        }));

        // Arm last so the cascades only react once all of them are wired.
        cascadeArmed = true;
    }

    /** Null OR the NULL proxy → this endpoint is unknown. */
    private static boolean isMissing(Integer v) {
        // Treats the NULL proxy like null, so a field explicitly set to the proxy never feeds a
        // derivation.
        return v == null || Objects.equals(v, AdvancedCaptureCalculator.NULL_PROXY_VALUE);
    }

    /** Expose the yardline cascade suppression toggle. */
    public void setSuppressYardlineCascade(boolean suppress) {
        // While true, all three yardline cascades return immediately. A caller that sets it must
        // clear it again, or the cascades stay silent.
        this.suppressYardlineCascade = suppress;
    }

    /**
     * Derive a missing end point of yardline / endYardLine / gainLoss, gated on the keys that
     * came back in the synced payload:
     *   start+end   →  gainLoss = gainLossFromYardline(start, end)
     *   start+gain  →  end      = endingYardline(start, gain)
     *   start only  →  end      = endingYardline(start, gain)
     *   end only    →  gainLoss = gainLossFromYardline(start, end)
     *   gain only   →  end      = endingYardline(start, gain)
     * A null derived end is stored as the NULL proxy.
     *
     * @param initialData the synced payload; null is a no-op.
     */
    public void applyInboundDerivations(SharedRecordingData initialData) {
        // There is no RuleSet until setupYardlineCascades has run, so inbound derivations are
        // skipped before then.
        if (cascadeRuleSet == null || initialData == null) return;
        ArrayList<String> keys = initialData.getExistingKeys();
        if (keys == null) return;

        // The presence of the wire key in the payload decides the branch, not whether the field's
        // value is non-null.
        boolean hasStart = keys.contains("yardline");
        boolean hasEnd = keys.contains("end_yard_line");
        boolean hasGain = keys.contains("gain_loss");

        Integer start = yardline.variable.getValue();
        Integer end = endYardLine.variable.getValue();
        Integer gain = gainLoss.variable.getValue();

        // Keys {yardline, end_yard_line} derive gainLoss. With all three keys, or with none,
        // nothing is derived.
        if (hasStart && hasEnd && !hasGain) {
            // start+end known → gain = return-trip(start, end).
            if (isMissing(start) || isMissing(end)) return;
            Integer derivedGain = cascadeRuleSet.gainLossFromYardline(start, end);
            if (derivedGain != null && !Objects.equals(derivedGain, gain)) {
                // These writes go straight to the relays. Once the cascades are armed, the
                // matching cascade reacts too unless suppression is on; here it can re-derive
                // endYardLine from the new gain.
                gainLoss.variable.accept(derivedGain);
            }
        } else if (hasStart && hasGain && !hasEnd) {
            // start+gain known → end = start + gain.
            if (isMissing(start) || isMissing(gain)) return;
            Integer derivedEnd = cascadeRuleSet.endingYardline(start, gain);
            if (!Objects.equals(derivedEnd, end)) {
                // A null result is stored as the NULL proxy, so the end point reads as explicitly
                // unknown and the outgoing mappers send it as null.
                endYardLine.variable.accept(derivedEnd == null ? AdvancedCaptureCalculator.NULL_PROXY_VALUE : derivedEnd);
            }
        } else if (!hasEnd || !hasGain) {
            // At most one of the three keys is present in this branch.
            if (hasStart) {
                // start only: derive end from start + current gain.
                if (isMissing(start) || isMissing(gain)) return;
                Integer derivedEnd = cascadeRuleSet.endingYardline(start, gain);
                if (!Objects.equals(derivedEnd, end)) {
                    endYardLine.variable.accept(derivedEnd == null ? AdvancedCaptureCalculator.NULL_PROXY_VALUE : derivedEnd);
                }
            } else if (hasEnd) {
                // end only: derive gain from current start + end.
                if (isMissing(start) || isMissing(end)) return;
                Integer derivedGain = cascadeRuleSet.gainLossFromYardline(start, end);
                if (derivedGain != null && !Objects.equals(derivedGain, gain)) {
                    gainLoss.variable.accept(derivedGain);
                }
            } else if (hasGain) {
                // gain only: derive end from current start + gain.
                if (isMissing(start) || isMissing(gain)) return;
                Integer derivedEnd = cascadeRuleSet.endingYardline(start, gain);
                if (!Objects.equals(derivedEnd, end)) {
                    endYardLine.variable.accept(derivedEnd == null ? AdvancedCaptureCalculator.NULL_PROXY_VALUE : derivedEnd);
                }
            }
        }
    }
}
