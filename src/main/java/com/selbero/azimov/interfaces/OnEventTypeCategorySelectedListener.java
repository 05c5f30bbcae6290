package com.selbero.azimov.interfaces;

/**
 * Event type category selected listener
 */
public interface OnEventTypeCategorySelectedListener {

	public void onEventTypeCategorySelected(long serial);

}
