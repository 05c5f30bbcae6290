package com.selbero.azimov.interfaces;

/**
 * Receives a string (e.g. a download result)
 */
public interface OnStringListener {

	/**
	 * @param result
	 *            the string, null on failure
	 * @param onNewThread
	 *            true when called off the UI thread
	 */
	public void onStringReady(String result, boolean onNewThread);

}
