/*
 * Converts between a start yardline, a gain or loss, and an end yardline under a rule set's
 * limits. It also bounds the gain steppers by the distance to the goal. Negative yardlines are
 * counted from the far end. Null values and the null-proxy value both count as missing.
 */
package com.beltaza.rck.services.advancedCapture;

import com.beltaza.rck.model.RuleSet;

import java.util.Objects;

public final class EndYardLineCalculator {
    private EndYardLineCalculator() {
    }

    public static Integer endYardLine(Integer yardLine, Integer gainLoss, RuleSet ruleSet) {
        if (isMissing(yardLine) || isMissing(gainLoss) || ruleSet == null) {
            return null;
        }

        // Assuming a max gain/loss of 100, -30 becomes 70 yards to go.
        int startYards = yardLine < 0 ? ruleSet.getMaxGainLoss() - Math.abs(yardLine) : yardLine;
        int endYards = startYards - gainLoss;
        if (endYards <= 0) {
            return null;
        }

        // Past midfield the line flips sign: with limits 100 and 50, start 40 and loss -20 give
        // end 60, which returns -40.
        if (endYards > ruleSet.getMaxYardLine()) {
            return -(ruleSet.getMaxGainLoss() - endYards);
        }

        return endYards;
    }

    public static Integer gainLossFromEndYardLine(Integer endYardLine, Integer yardLine, RuleSet ruleSet) {
        if (isMissing(endYardLine) || isMissing(yardLine) || ruleSet == null) {
            return null;
        }

        // Both lines are normalized through yardsToTouchdown before subtracting; the inverse of
        // endYardLine, so start -30 (70) and end 45 give a gain of 25.
        return yardsToTouchdown(yardLine, ruleSet) - yardsToTouchdown(endYardLine, ruleSet);
    }

    private static int yardsToTouchdown(int yardLine, RuleSet ruleSet) {
        return yardLine < 0 ? ruleSet.getMaxGainLoss() - Math.abs(yardLine) : yardLine;
    }

    public static Integer incrementGainLoss(Integer yardLine, Integer gainLoss, RuleSet ruleSet) {
        if (isMissing(gainLoss)) {
            return 0;
        }

        int next = gainLoss + 1;
        // The step is capped at the yards to touchdown, so from -30 (70) the gain stops at 70.
        return ruleSet == null ? next : Math.min(next, maxGain(yardLine, ruleSet));
    }

    public static Integer decrementGainLoss(Integer yardLine, Integer gainLoss, RuleSet ruleSet) {
        if (isMissing(gainLoss)) {
            return 0;
        }

        int next = gainLoss - 1;
        return ruleSet == null ? next : Math.max(next, minGain(yardLine, ruleSet));
    }

    private static int maxGain(Integer yardLine, RuleSet ruleSet) {
        if (isMissing(yardLine)) {
            return ruleSet.getMaxGainLoss();
        }

        return yardsToTouchdown(yardLine, ruleSet);
    }

    private static int minGain(Integer yardLine, RuleSet ruleSet) {
        if (isMissing(yardLine)) {
            return ruleSet.getMinGainLoss();
        }

        // The loss floor mirrors that cap: 70 yards to go allows at most -30.
        return -(ruleSet.getMaxGainLoss() - yardsToTouchdown(yardLine, ruleSet));
    }

    private static boolean isMissing(Integer value) {
        // The sentinel from AdvancedCaptureCalculator is treated like null.
        return value == null || Objects.equals(value, AdvancedCaptureCalculator.NULL_PROXY_VALUE);
    }

    public static boolean canStepGain(Integer yardLine) {
        return !isMissing(yardLine);
    }
}
