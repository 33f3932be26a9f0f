/*
 * Callback that receives the chosen play type Code, or null when the selection is cleared.
 */
package com.beltaza.rck.view.recordControls;

import com.beltaza.rck.model.Code;

public interface PlayTypeViewOnValueChangeListener {
    void onValueChanged(PlayTypeView playTypeView, Code playType);
}
