package com.selbero.azimov.interfaces;

/**
 * Venue category selected listener
 */
public interface OnVenueCategorySelectedListener {

	public void onVenueCategorySelected(long serial);

}
