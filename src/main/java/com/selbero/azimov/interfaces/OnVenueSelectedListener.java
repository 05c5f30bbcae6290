package com.selbero.azimov.interfaces;

/**
 * Called when a venue has been selected
 * 
 */
public interface OnVenueSelectedListener {

	/**
	 * Notification of the selected venue id
	 * 
	 * @param venueId
	 * 
	 */
	public void onVenueSelected(final long venueId);

}
