package com.selbero.azimov.interfaces;

/**
 * Category selected listener
 */
public interface OnCategorySelectedListener {

	/**
	 * @param serial
	 *            the category serial
	 * @param allEventsInParent
	 *            true to show every event of the parent category
	 */
	public void onCategorySelected(long serial, boolean allEventsInParent);

}
