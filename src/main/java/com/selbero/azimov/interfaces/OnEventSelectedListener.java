package com.selbero.azimov.interfaces;

/**
 * Called when an event has been selected
 * 
 */
public interface OnEventSelectedListener {

	/**
	 * Notification of the selected event id
	 * 
	 * @param eventId
	 * 
	 */
	public void onEventSelected(final long eventId);

}
