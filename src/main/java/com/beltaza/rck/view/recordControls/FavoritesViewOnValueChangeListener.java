package com.beltaza.rck.view.recordControls;

/**
 * Receives all four favorite flags after any one of them is clicked.
 */
public interface FavoritesViewOnValueChangeListener
{
	/**
	 * This event is triggered whenever the favorite flags are changed
	 * 
	 * @param v
	 * @param fav1
	 * @param fav2
	 * @param fav3
	 * @param fav4
	 */
	void onValueChanged(FavoritesView v, boolean fav1, boolean fav2, boolean fav3, boolean fav4);
}
