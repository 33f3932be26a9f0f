/*
 * Unit-tests the yard-line arithmetic behind the advanced capture dialog, using the American rule
 * set. The first test shows that endYardLine and gainLossFromEndYardLine undo each other. The
 * second shows that a calculator given only the previous play's yard line and distance derives
 * nothing.
 */
package com.beltaza.rck.services.advancedCapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beltaza.rck.model.RuleSet;
import com.beltaza.rck.model.RuleSetAmerican;

import org.junit.Test;

/** J9: the rules the advanced capture dialog codes the next play by. */
public class AdvancedCaptureRulesTest {
    private final RuleSet american = new RuleSetAmerican();

    @Test
    public void gainFromTheEndYardLineIsTheInverseOfTheEndYardLine() {
        // Worked pair: a play from -30 gaining 25 ends at 45, and the gain from -30 to 45 comes
        // back as 25.
        assertEquals(Integer.valueOf(45), EndYardLineCalculator.endYardLine(-30, 25, american));
        assertEquals(Integer.valueOf(25), EndYardLineCalculator.gainLossFromEndYardLine(45, -30, american));
    }

    @Test
    public void withoutANextYardLineNoDistanceIsTakenFromTheYardLines() {
        AdvancedCaptureCalculator calculator = new AdvancedCaptureCalculator(american);
        calculator.setPreviousPlayYardLine(-30);
        calculator.setPreviousPlayDistanceToGo(10);

        // setNextPlayYardLine is never called, so each derived value stays null rather than
        // falling back to zero. This includes the gain written back by
        // updatePreviousPlayGainLossAfterNextPlayYardline.
        assertNull(calculator.calculateDistanceBetweenYardLines());
        assertNull(calculator.calculateNextPlayDistanceToGo());
        calculator.updatePreviousPlayGainLossAfterNextPlayYardline();
        assertNull(calculator.getPreviousPlayGainLoss());
    }
}
