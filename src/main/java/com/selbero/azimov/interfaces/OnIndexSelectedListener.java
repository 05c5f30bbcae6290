package com.selbero.azimov.interfaces;

/**
 * Called when an index item has been selected
 * 
 */
public interface OnIndexSelectedListener {

	/**
	 * Notification of the selected index item
	 * 
	 * @param itemId
	 * 
	 */
	public void onIndexSelected(final long itemId);

}
