/*
 * Supplies the American limits used by RuleSet's yardline math and by any code that reads the min
 * and max values: four downs, ten yards to go by default, yardlines from -50 to 50, and gains from
 * -100 to 100.
 */
package com.beltaza.rck.model;

public class RuleSetAmerican implements RuleSet {

    /** High-level options */

    @Override
    public String getDisplayName() {
        return "American";
    }

    /** Downs */

    @Override
    public int getNumberOfDowns() {
        return 4;
    }

    /** Distance to Go */

    @Override
    public int getDefaultDistanceToGo() {
        return 10;
    }

    @Override
    public int getMinDistanceToGo() {
        return 1;
    }

    @Override
    public int getMaxDistanceToGo() {
        // Allows up to 100 yards to go, the full length between the two goal lines.
        return 100;
    }

    /** Quarter */

    @Override
    public int getMinQuarter() {
        return 1;
    }

    @Override
    public int getMaxQuarter() {
        return 5;
    }

    /** Series */

    @Override
    public int getMinSeries() {
        return 1;
    }

    @Override
    public int getMaxSeries() {
        return 99;
    }

    /** Yardline */

    @Override
    public int getMinYardLine() {
        // With these bounds the shared index runs from 0 at the own goal line to 100 at the
        // opponent's, so a gain of 100 is the largest the index can hold.
        return -50;
    }

    @Override
    public int getMaxYardLine() {
        return 50;
    }

    /** Gain/Loss */

    @Override
    public int getMinGainLoss() {
        return -100;
    }

    @Override
    public int getMaxGainLoss() {
        return 100;
    }

    /** Play Number */

    @Override
    public int getMinPlayNumber() {
        return 1;
    }

    @Override
    public int getMaxPlayNumber() {
        return 99999;
    }

    /** Player/Jersey Number */

    @Override
    public int getMinPlayerNumber() {
        // Jersey numbers run from 0 to 99, so 0 is a valid number.
        return 0;
    }

    @Override
    public int getMaxPlayerNumber() {
        return 99;
    }
}
