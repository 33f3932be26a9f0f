/*
 * Keeps two shared-recording view models, a previous play and a next play, in step with an
 * AdvancedCaptureCalculator. The constructor seeds the calculator from both plays, then registers
 * watchers on chosen view-model fields; each watcher pushes its change into the calculator and
 * recomputes. Results are written back through adapters while the watchFieldsEnabled relay has
 * switched every watcher off, so those writes don't loop back into the watchers. The
 * inboundInProgress flag decides whether a next-play change is finalized, which stops the
 * calculator from overriding it later.
 */
package com.beltaza.rck.services.advancedCapture;

import com.elvishew.xlog.XLog;
import com.jakewharton.rxrelay3.BehaviorRelay;
import com.beltaza.rck.model.Code;
import com.beltaza.rck.model.RuleSet;
import com.beltaza.rck.model.WatchedField;
import com.beltaza.rck.model.sharedRecording.SharedRecordingDataUpdatableAdapter;
import com.beltaza.rck.model.sharedRecording.SharedRecordingViewModel;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AdvancedCaptureCalculatorBinder {
    private CompositeDisposable disposeBag = new CompositeDisposable();

    private SharedRecordingDataUpdatableAdapter prevPlay;
    private SharedRecordingDataUpdatableAdapter nextPlay;

    private SharedRecordingViewModel prevPlayViewModel;
    private SharedRecordingViewModel nextPlayViewModel;

    private AdvancedCaptureCalculator calculator;
    /**
     * Each emission switches every registered watcher on or off; it starts false, before any
     * watcher exists.
     */
    private BehaviorRelay<Boolean> watchFieldsEnabled =  BehaviorRelay.createDefault(false);
    private List<Watcher> watchedFields = new ArrayList<>();

    /**
     * While true, next-play changes reach the calculator without being finalized, and a next-down
     * change triggers no recompute.
     */
    private boolean inboundInProgress = false;

    public AdvancedCaptureCalculatorBinder(SharedRecordingViewModel prevPlay, SharedRecordingViewModel nextPlay, AdvancedCaptureCalculator calculator, RuleSet ruleSet){

        this.prevPlay = new SharedRecordingDataUpdatableAdapter(prevPlay, ruleSet);
        this.nextPlay = new SharedRecordingDataUpdatableAdapter(nextPlay, ruleSet);

        this.prevPlayViewModel = prevPlay;
        this.nextPlayViewModel = nextPlay;
        this.calculator = calculator;

        // The list is walked at each emission, so the watchers added later in setupWatchers are
        // covered too.
        disposeBag.add(watchFieldsEnabled.subscribe(enabled -> {
            for (Watcher w: watchedFields) {
                w.setWatchingEnabled(enabled);
            }
        }));

        // Order matters: the calculator must hold both plays' values before any watcher can fire
        // and before the first recompute writes results back.
        setCalculatorValues();
        setupWatchers();
        updatePlayViewModels();
    }

    public void setInboundInProgress(boolean value){
        this.inboundInProgress = value;
    }

    public void setWatchingEnabled(boolean enabled){
        watchFieldsEnabled.accept(enabled);
    }

    private void setupWatchers(){

        // A gain/loss edit is clamped to the yards available from the previous play's yard line,
        // e.g. from -10 with a ruleset max gain of 100, 95 is stored as 90. It then latches the
        // changed flag, so the calculator stops deriving the gain/loss from yard lines.
        WatchedField<Integer> prevGain = new WatchedField<>(this.prevPlay.viewModel.gainLoss, gainLoss -> {
            Integer value;
            if (gainLoss == null || Objects.equals(gainLoss, AdvancedCaptureCalculator.NULL_PROXY_VALUE)){
                value = null;
            }else {
                value = calculator.fixGainLossGreaterThanAvailableYards(gainLoss, prevPlay.yardline());
            }
            calculator.setPreviousPlayGainLoss(value);
            calculator.setChangedPreviousPlayGainLoss();
            updatePlayViewModels();
        });

        WatchedField<Integer> prevYardLine = new WatchedField<>(this.prevPlay.viewModel.yardline, yardline -> {
            Integer value;
            if (Objects.equals(yardline, AdvancedCaptureCalculator.NULL_PROXY_VALUE)){
                value = null;
            }else {
                value = yardline;
            }
            calculator.setPreviousPlayYardLine(value);
            updatePlayViewModels();
        });

        // Unless an inbound update is in progress, the chosen down is finalized, so
        // calculateNextPlayDown returns it from then on.
        WatchedField<Integer> nextDown = new WatchedField<>(this.nextPlay.viewModel.downId, downId -> {
            Code code = Code.fromId(downId);
            calculator.setNextPlayDown(code);

            if (!inboundInProgress){
                calculator.setFinalizeNextPlayDown(true);
                updatePlayViewModels();
            }
        });

        // Stores the distance but doesn't recompute. An out-of-range value throws Error from the
        // setter and is only logged, which leaves the calculator's value and finalize flag as they
        // were.
        WatchedField<Integer> nextDistanceToGo = new WatchedField<>(this.nextPlay.viewModel.distanceToGo, distance -> {
            try {
                calculator.setNextPlayDistanceToGo(distance);
                if (!inboundInProgress){
                    calculator.setFinalizeNextPlayDistanceToGo(true);
                }
            } catch (Exception | Error e) {
                XLog.e("Error setting next play distance");
            }

        });

        // A yard-line change refreshes only the previous gain/loss, not the next-play fields.
        WatchedField<Integer> nextYardLine = new WatchedField<>(this.nextPlay.viewModel.yardline, yardline -> {
            try {
                calculator.setNextPlayYardLine(yardline);
                if (!inboundInProgress){
                    calculator.setFinalizeNextPlayYardLine(true);
                }

                calculator.updatePreviousPlayGainLossAfterNextPlayYardline();

                // Re-reads the down and distance now held in the next play's view model and
                // finalizes them, so they keep those values instead of being worked out again from
                // the new yard line.
                if (!inboundInProgress){
                    Integer down = this.nextPlay.viewModel.downId.variable.getValue();
                    Integer distanceToGo = this.nextPlay.viewModel.distanceToGo.variable.getValue();
                    if (down != null) {
                        calculator.setNextPlayDown(Code.fromId(down));
                        calculator.setFinalizeNextPlayDown(true);
                    }
                    if (distanceToGo != null){
                        calculator.setNextPlayDistanceToGo(distanceToGo);
                        calculator.setFinalizeNextPlayDistanceToGo(true);
                    }
                }
                this.updatePrevGainOnly();
            } catch (Exception | Error e) {
                XLog.e("Error setting next play yardline");
            }
        });

        WatchedField<Integer> squad = new WatchedField<>(this.prevPlay.viewModel.squadId, squadId -> {
            Code code = Code.fromId(squadId);
            calculator.setPreviousPlaySquad(code);

            updatePlayViewModels();
        });

        watchedFields.add(nextDown);
        watchedFields.add(nextDistanceToGo);
        watchedFields.add(nextYardLine);
        watchedFields.add(prevGain);
        watchedFields.add(prevYardLine);
        watchedFields.add(squad);

        // Switches on all six watchers now that they are registered.
        this.watchFieldsEnabled.accept(true);
    }

    /**
     * Copies both plays' values into the calculator. Next-play values outside the ruleset bounds
     * are logged and leave the calculator's existing value in place, so construction goes on.
     */
    private void setCalculatorValues(){
        Code prevDown = Code.fromId(this.prevPlay.downId());
        this.calculator.setPreviousPlayDown(prevDown);

        Code prevSquad = Code.fromId(this.prevPlay.squadId());
        this.calculator.setPreviousPlaySquad(prevSquad);

        if (this.prevPlay.gainLoss() == null){
            calculator.setPreviousPlayGainLoss(null);
        } else {
            calculator.setPreviousPlayGainLoss(this.prevPlay.gainLoss());
        }

        calculator.setPreviousPlayYardLine(this.prevPlay.yardline());
        calculator.setPreviousPlayDistanceToGo(this.prevPlay.distanceToGo());

        Code nextDown = Code.fromId(this.nextPlay.downId());
        calculator.setNextPlayDown(nextDown);
        try {
            calculator.setNextPlayYardLine(this.nextPlay.yardline());
        } catch (Exception | Error e) {
            XLog.e("Error setting next play yardline");
        }
        try {
            calculator.setNextPlayDistanceToGo(this.nextPlay.distanceToGo());
        } catch (Exception | Error e) {
            XLog.e("Error setting next play distance");
        }
    }

    /**
     * Writes back only the previous gain/loss, with watchers off so the write doesn't fire the
     * gain/loss watcher and latch the changed flag.
     */
    private void updatePrevGainOnly(){
        this.watchFieldsEnabled.accept(false);

        Integer calculation = calculator.getPreviousPlayGainLoss();
        if (calculation == null){
            this.prevPlay.setGainLossNil();
        } else {
            this.prevPlay.setGainLossVal(calculation);
        }

        this.watchFieldsEnabled.accept(true);
    }

    /**
     * Recomputes and writes all four fields with watchers off. The down written here doesn't reach
     * the calculator, so the distance calculation after it still reads the next down the
     * calculator already holds.
     */
    private void updatePlayViewModels(){
        this.watchFieldsEnabled.accept(false);


        Integer calculation = calculator.getPreviousPlayGainLoss();
        if (calculation == null){
            this.prevPlay.setGainLossNil();
        } else {
            this.prevPlay.setGainLossVal(calculation);
        }

        calculation = calculator.calculateNextPlayDown().getId();
        this.nextPlay.updateDown(calculation);

        //a missing distance is shown as 0
        calculation = calculator.calculateNextPlayDistanceToGo();
        if (calculation == null){
            this.nextPlay.setDistanceToGoVal(0);
        } else {
            this.nextPlay.setDistanceToGoVal(calculation);
        }

        Integer nextYardLine = calculator.calculateNextPlayYardLine();
        //calculated yard line can just be null
        this.nextPlay.setYardLineVal(nextYardLine);
        this.watchFieldsEnabled.accept(true);
    }

}
