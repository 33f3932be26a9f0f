/*
 * Callback that receives the kick type Code picked from a popup.
 */
package com.beltaza.rck.view.recordControls;

import com.beltaza.rck.model.Code;

public interface KickTypePopupListener
{
	void onKickTypePicked(Code newValue);
}
