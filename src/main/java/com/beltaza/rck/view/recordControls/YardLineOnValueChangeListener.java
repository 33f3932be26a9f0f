package com.beltaza.rck.view.recordControls;

/**
 * Yard Line View public interface class
 */
public interface YardLineOnValueChangeListener {
    /**
     * yardLineValue is null when the field is empty.
     */
    void onValueChanged(YardLineView view, Integer yardLineValue);
}
