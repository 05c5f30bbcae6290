package com.selbero.azimov.interfaces;

/**
 * Receives the facebook id of the user
 */
public interface OnFacebookIdListener {

	public void onFacebookIdSuccess(final long facebookId);

	/**
	 * @param error
	 *            the error message
	 */
	public void onFacebookIdFail(final String error);

	public void onFacebookIdCancel();

}
