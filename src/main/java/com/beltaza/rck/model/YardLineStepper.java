/*
 * Holds a nullable signed yard line and moves it one step at a time along a single path. increment
 * and decrement walk that path in opposite directions and cross between the positive maximum and 1
 * minus that maximum. Each walk stops at its own end.
 */
package com.beltaza.rck.model;

public class YardLineStepper {
    private final int minYardLine;
    private final int maxYardLine;
    private Integer value;

    public YardLineStepper(int minYardLine, int maxYardLine) {
        this(minYardLine, maxYardLine, null);
    }

    public YardLineStepper(int minYardLine, int maxYardLine, Integer value) {
        this.minYardLine = minYardLine;
        this.maxYardLine = maxYardLine;
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    /**
     * Order of steps: -1, -2 … 1-max, then max, max-1 … 1. With max 55 that is -1 down to -54,
     * then 55 down to 1.
     */
    public void increment() {
        // An unset value starts the walk at -1.
        if (value == null) {
            this.value = -1;
            return;
        }

        if (value < 0) {
            // Past the last negative yard line, wrap over to the positive maximum
            if (this.value == (1 - maxYardLine)) {
                this.value = maxYardLine;
                return;
            }
            this.value -= 1;
            return;
        }
        // Values 1 and 0 stay unchanged, so 1 is where incrementing ends.
        if (this.value > 1) {
            this.value -= 1;
            return;
        }
    }

    /**
     * Reverse order: 1, 2 … max, then 1-max … -1. With max 55, 55 steps to -54, and 0 steps to 1.
     */
    public void decrement() {
        // An unset value starts the reverse walk at 1.
        if (value == null) {
            this.value = 1;
            return;
        }

        if (value < 0) {
            if (this.value < -1) {
                this.value += 1;
                return;
            }
            // -1 is where decrementing ends, so it stays put.
            return;
        }
        // Past the positive maximum, wrap over to the last negative yard line
        if (this.value == maxYardLine) {
            this.value = 1 -maxYardLine;
            return;
        }
        this.value += 1;
    }
}
