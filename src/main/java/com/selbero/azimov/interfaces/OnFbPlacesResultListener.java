package com.selbero.azimov.interfaces;

/**
 * Facebook places listener
 */
public interface OnFbPlacesResultListener {

	/**
	 * @param jsonString
	 *            the places answer
	 */
	public void onFbPlacesResultLoad(final String jsonString);

	/**
	 * @param message
	 *            an error message
	 */
	public void onFbPlacesResultFail(final String message);

	public void onFbPlacesResultCancel();

}
