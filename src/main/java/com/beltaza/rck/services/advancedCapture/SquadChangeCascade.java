package com.beltaza.rck.services.advancedCapture;

import com.beltaza.rck.model.Code;

/**
 * Pure decision function for what downstream fields need to be touched when a
 * {@code squadId} changes.
 */
public final class SquadChangeCascade {
    /**
     * This is a shared all-false instance returned for every case that needs no cascade.
     */
    private static final Result NO_OP = new Result(false, false, false, false, false, false, false);

    private SquadChangeCascade() {}

    /**
     * This is an immutable set of flags; the caller applies them.
     */
    public static final class Result {
        /** Reset downId/distanceToGo on the same play to defaults. */
        public final boolean shouldResetDownDistance;
        /** Flip the sign of the play's own yardline (mirror the field). */
        public final boolean shouldNegateYardLine;
        /** Write the new squadId onto nextPlay as well (keep pair in sync). */
        public final boolean shouldPropagateSquadToNext;
        /** Flip the sign of prevPlay.yardline. */
        public final boolean shouldNegatePrevYardLine;
        /** Clear prevPlay.gainLoss. */
        public final boolean shouldClearPrevGainLoss;
        /** Clear prevPlay's kick fields. */
        public final boolean shouldClearPrevKickFields;
        /** Clear prevPlay.endYardLine. */
        public final boolean shouldClearPrevEndYardLine;

        public Result(boolean shouldResetDownDistance, boolean shouldNegateYardLine,
                      boolean shouldPropagateSquadToNext, boolean shouldNegatePrevYardLine,
                      boolean shouldClearPrevGainLoss, boolean shouldClearPrevKickFields,
                      boolean shouldClearPrevEndYardLine) {
            this.shouldResetDownDistance = shouldResetDownDistance;
            this.shouldNegateYardLine = shouldNegateYardLine;
            this.shouldPropagateSquadToNext = shouldPropagateSquadToNext;
            this.shouldNegatePrevYardLine = shouldNegatePrevYardLine;
            this.shouldClearPrevGainLoss = shouldClearPrevGainLoss;
            this.shouldClearPrevKickFields = shouldClearPrevKickFields;
            this.shouldClearPrevEndYardLine = shouldClearPrevEndYardLine;
        }
    }

    /**
     * Return the cascade to apply when the squadId changes from
     * {@code previousSquad} to {@code newSquad}.
     */
    public static Result decide(Code previousSquad, Code newSquad) {
        // If either squad is unknown, nothing is touched.
        if (previousSquad == null || newSquad == null) return NO_OP;
        // Squads are compared by reference here and in the checks below.
        if (previousSquad == newSquad) return NO_OP;
        // Only a move to offense or defense cascades. Any other new squad is a no-op, even when
        // leaving offense.
        if (newSquad != Code.CODE_SQUAD_OFFENSE && newSquad != Code.CODE_SQUAD_DEFENSE) {
            return NO_OP;
        }
        boolean offenseToDefense = previousSquad == Code.CODE_SQUAD_OFFENSE
                && newSquad == Code.CODE_SQUAD_DEFENSE;
        boolean defenseToOffense = previousSquad == Code.CODE_SQUAD_DEFENSE
                && newSquad == Code.CODE_SQUAD_OFFENSE;
        // The flip happens only on a direct offense/defense swap. Arriving from any other squad
        // still resets down and distance, propagates the squad and clears the previous play's
        // results, but leaves both yardline signs as they are.
        boolean needsFlip = offenseToDefense || defenseToOffense;
        return new Result(
                true,           // reset down/distance on the same play
                needsFlip,      // mirror the field under new squad
                true,           // propagate squadId to next play
                needsFlip,      // negate prevPlay.yardline if flipping
                true,           // clear prevPlay.gainLoss
                true,           // clear prevPlay kick fields
                true);          // clear prevPlay endYardLine
    }
}
