/*
 * Callback pair that a PenaltyBlitzView uses to report checkbox changes and snapshot requests.
 */
package com.beltaza.rck.view.recordControls;

public interface PenaltyBlitzViewOnValueChangeListener {
    void onValueChanged(PenaltyBlitzView penaltyBlitzView, boolean penaltyChecked, boolean blitzChecked);
    void onSnapShotRequested(PenaltyBlitzView penaltyBlitzView);
}
