package com.beltaza.rck.view.recordControls;

import com.beltaza.rck.model.Code;

/**
 * Called with one of the four down codes when a down button is clicked.
 */
public interface DownViewOnValueChangeListener
{
	/**
	 * This event is triggered whenever the down value is changed
	 * 
	 * @param v
	 */
	void onValueChanged(DownView v, Code newValue);
}
