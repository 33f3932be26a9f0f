/*
 * Callback run when Done is pressed, just before the dialog dismisses.
 */
package com.beltaza.rck.view.recordControls;

public interface AdvancedCaptureDialogListener
{
    void donePressed();
}
