/*
 * Supplies constant limits for the RuleSet interface: three downs, and bounds for distance to go,
 * yard line, gain or loss, series, player number, quarter and play number. Each getter returns a
 * literal, so callers that check input against a rule set get the same bounds every time.
 */
package com.beltaza.rck.model;

public class RuleSetCanadian implements RuleSet {
    @Override
    public int getNumberOfDowns() {
        return 3;
    }

    @Override
    public String getDisplayName() {
        return "Canadian";
    }

    @Override
    public int getMinDistanceToGo() {
        return 1;
    }

    @Override
    public int getMaxDistanceToGo() {
        return 110;
    }
    @Override
    public int getDefaultDistanceToGo() {
        // The default of 10 lies inside the 1 to 110 distance-to-go range above.
        return 10;
    }

    @Override
    public int getMinYardLine() {
        // Yard lines are signed and symmetric, -55 to 55, so negative and positive values are the
        // two sides of the same scale.
        return -55;
    }

    @Override
    public int getMaxYardLine() {
        return 55;
    }

    @Override
    public int getMinGainLoss() {
        // Gain or loss may move as far as the largest distance to go, 110, in either direction.
        return -110;
    }

    @Override
    public int getMaxGainLoss() {
        return 110;
    }

    @Override
    public int getMinSeries() {
        return 1;
    }

    @Override
    public int getMaxSeries() {
        return 99;
    }

    @Override
    public int getMinPlayerNumber() {
        return 0;
    }

    @Override
    public int getMaxPlayerNumber() {
        return 99;
    }

    @Override
    public int getMinQuarter() {
        return 1;
    }

    @Override
    public int getMaxQuarter() {
        return 5;
    }

    @Override
    public int getMinPlayNumber() {
        return 1;
    }

    @Override
    public int getMaxPlayNumber() {
        return 99999;
    }
}
