/*
 * Callback that receives the kick team Code picked from a popup.
 */
package com.beltaza.rck.view.recordControls;

import com.beltaza.rck.model.Code;

public interface KickTeamPopupListener
{
	void onKickTeamPicked(Code newValue);
}
