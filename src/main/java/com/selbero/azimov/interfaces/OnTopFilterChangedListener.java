package com.selbero.azimov.interfaces;

/**
 * Top filter changed listener (for fragments; the activity hears TopFilter_F's own listener and
 * passes the serial on)
 */
public interface OnTopFilterChangedListener {

	/**
	 * @param filterSerial
	 *            the selected top filter
	 */
	public void onTopFilterChanged(int filterSerial);

}
