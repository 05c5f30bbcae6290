package com.selbero.azimov.interfaces;

/**
 * Facebook id and email listener
 * 
 */
public interface OnFacebookIdAndEmailListener {

	/**
	 * Notify the listener that we have an email address and a
	 * facebook id to identify this user
	 * 
	 * @param fbid Facebook user id
	 * @param email email address
	 */
	public void onFacebookIdAndEmailSuccess(final long fbid, final String email);
	
	/**
	 * Notify caller if the id and email lookup fails
	 * @param exceptionMsg an exception message
	 */
	public void onFacebookIdAndEmailFail(final String exceptionMsg);
	
	/**
	 * Notify the listener that the facebook id lookup was cancelled
	 */
	public void onFacebookIdAndEmailCancel();
	
}
