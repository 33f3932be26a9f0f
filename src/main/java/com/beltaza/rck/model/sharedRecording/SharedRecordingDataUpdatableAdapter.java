/*
 * Reads and writes shared play values through the live variables on a SharedRecordingViewModel,
 * checking new values first against the RuleSet's inclusive limits. Setters push a value with
 * accept only when it passes, and out-of-range values are dropped without notice. Zero distance or
 * yard line, or a call to setGainLossNil, pushes AdvancedCaptureCalculator.NULL_PROXY_VALUE
 * instead of a number.
 */
package com.beltaza.rck.model.sharedRecording;

import com.beltaza.rck.model.RuleSet;
import com.beltaza.rck.services.advancedCapture.AdvancedCaptureCalculator;

import java.util.Objects;

public class SharedRecordingDataUpdatableAdapter {
    public SharedRecordingViewModel viewModel;
    private RuleSet ruleset;

    public SharedRecordingDataUpdatableAdapter(final SharedRecordingViewModel viewModel, final RuleSet ruleset) {
        this.viewModel = viewModel;
        this.ruleset = ruleset;
    }

    public Integer series() {
        return viewModel.series.variable.getValue();
    }
    public Integer quarter() {
        return viewModel.quarter.variable.getValue();
    }
    public Integer playNumber() {
        return viewModel.playNumber.variable.getValue();
    }

    public void setDistanceToGoVal(Integer value) {
        // value must not be null, since comparing it with 0 unboxes it. Example: with limits 1 to
        // 99, 0 pushes the null proxy, 10 pushes 10 and 100 is ignored.
        if (value == 0) {
            viewModel.distanceToGo.variable.accept(AdvancedCaptureCalculator.NULL_PROXY_VALUE);
        } else {
            if (value <= ruleset.getMaxDistanceToGo() && value >= ruleset.getMinDistanceToGo()) {
                viewModel.distanceToGo.variable.accept(value);
            }
        }
    }

    public Integer distanceToGo() {
        return viewModel.distanceToGo.variable.getValue();
    }

    public void setYardLineVal(Integer value) {
        // Unlike distance, null is accepted here and treated like 0.
        if (value == null || value == 0) {
            viewModel.yardline.variable.accept(AdvancedCaptureCalculator.NULL_PROXY_VALUE);
        } else {
            if (value <= ruleset.getMaxYardLine() && value >= ruleset.getMinYardLine()) {
                viewModel.yardline.variable.accept(value);
            }

        }
    }

    public Integer yardline() {
        return viewModel.yardline.variable.getValue();
    }

    public void setGainLossVal(Integer value) {
        Integer oldVal = viewModel.gainLoss.variable.getValue();

        // Pushes only when the value differs from the current one, and zero counts as a real gain
        // here. value must not be null, since a null that differs from the current value would be
        // unboxed in the range check.
        if (!Objects.equals(value, oldVal)) {
            if (value <= ruleset.getMaxGainLoss() && value >= ruleset.getMinGainLoss()) {
                viewModel.gainLoss.variable.accept(value);
            }
        }
    }
    public void setGainLossNil() {
        Integer oldVal = viewModel.gainLoss.variable.getValue();
        // A null current value is left null rather than replaced, and an existing proxy is not
        // pushed again.
        if (oldVal != null && !Objects.equals(oldVal, AdvancedCaptureCalculator.NULL_PROXY_VALUE)) {
            viewModel.gainLoss.variable.accept(AdvancedCaptureCalculator.NULL_PROXY_VALUE);
        }
    }
    public Integer gainLoss() {
        return viewModel.gainLoss.variable.getValue();
    }

    public Integer squadId() {
        return viewModel.squadId.variable.getValue();
    }

    public Integer downId() {
        return viewModel.downId.variable.getValue();
    }

    public void updateDown(Integer value) {
        // Pushes the down as given, with no range check.
        viewModel.downId.variable.accept(value);
    }
}
