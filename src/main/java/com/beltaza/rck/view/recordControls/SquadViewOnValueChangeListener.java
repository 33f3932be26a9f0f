/*
 * Callback through which a SquadView reports the squad the user tapped.
 */
package com.beltaza.rck.view.recordControls;

import com.beltaza.rck.model.Code;

public interface SquadViewOnValueChangeListener {
    void onValueChanged(SquadView view, Code code);
}
