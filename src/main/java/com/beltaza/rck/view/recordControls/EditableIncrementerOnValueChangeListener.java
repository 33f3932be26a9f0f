package com.beltaza.rck.view.recordControls;

/**
 * Receives the incrementer's new value. A value cleared to null is not reported.
 */
public interface EditableIncrementerOnValueChangeListener
{
	/**
	 * This event is triggered whenever the value is changed
	 * 
	 * @param v
	 * @param newValue the new value
	 */
	void onValueChanged(EditableIncrementerView v, int newValue);
}
