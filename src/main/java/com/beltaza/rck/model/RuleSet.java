/*
 * Defines the limits a football rule set exposes and, from getMaxYardLine alone, converts between
 * signed yardlines and yard gains. A yardline is negative in the own half and positive in the
 * opponent's half. The private helpers map it onto an index from 0 to 2*max measured from the own
 * goal line, do the arithmetic there, and map the result back.
 */
package com.beltaza.rck.model;

public interface RuleSet {
    /** High-level options */
    public String getDisplayName();

    /**
     * Adds the gain on the index scale and converts back, and null means the play ended in an end
     * zone; with max 50, a gain of 45 from -20 (index 20) gives index 65, which maps to 100-65 =
     * 35.
     */
    default public Integer endingYardline(int startingYardline, int gain) {
        int startingYardlineIndex = yardlineIndex(startingYardline);
        int endingYardlineIndex = startingYardlineIndex + gain;

        // translate this index into a yardline
        return indexToYardline(endingYardlineIndex);
    }

    /**
     * With max 50, going from -20 (index 20) to 35 (index 65) gives 45; a negative result is a
     * loss.
     */
    default public Integer gainLossFromYardline(int startingYardline, int endingYardline) {
        int startingYardlineIndex = yardlineIndex(startingYardline);
        int endingYardlineIndex = yardlineIndex(endingYardline);
        return endingYardlineIndex - startingYardlineIndex;
    }

    /**
     * With max 50, -30 gives 30 and 30 gives 70; midfield can be written as -50 or 50, and both
     * give index 50.
     */
    private int yardlineIndex(int yardline) {
        if (yardline < 0) {
            // start in own territory
            return -yardline;
        } else {
            // start in opponent's territory
            return (2 * getMaxYardLine()) - yardline;
        }
    }

    /**
     * An index at or below 0 or at or above 2*max lies in an end zone and gives null; below max
     * the result is negative (own half), and index max itself becomes +max.
     */
    private Integer indexToYardline(int index) {
        int maxYardline = getMaxYardLine();

        // gets us into our own endzone
        if (index <= 0) {
            return null;
        }

        // gets us into the opponent's endzone
        if (index >= (2 * maxYardline)) {
            return null;
        }

        int endingYardline;
        if (index < maxYardline) {
            endingYardline = -index;
        } else {
            endingYardline = (2 * maxYardline) - index;
        }
        return endingYardline;
    }

    /** Downs */
    public int getNumberOfDowns();

    /** Distance to go */
    public int getDefaultDistanceToGo();
    public int getMinDistanceToGo();
    public int getMaxDistanceToGo();

    /** Quarter */
    public int getMinQuarter();
    public int getMaxQuarter();

    /** Series */
    public int getMinSeries();
    public int getMaxSeries();

    /** Yardline */
    public int getMinYardLine();
    public int getMaxYardLine();

    /** Gain/Loss */
    public int getMinGainLoss();
    public int getMaxGainLoss();

    /** Play Number */
    public int getMinPlayNumber();
    public int getMaxPlayNumber();

    /** Player/Jersey Number */
    public int getMinPlayerNumber();
    public int getMaxPlayerNumber();
}
