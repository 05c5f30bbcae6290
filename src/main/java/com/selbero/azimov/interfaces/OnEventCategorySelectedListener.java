package com.selbero.azimov.interfaces;

/**
 * Event category selected listener
 */
public interface OnEventCategorySelectedListener {

	public void onEventCategorySelected(long serial);

}
