package com.selbero.azimov.interfaces;

/**
 * Result of an attendee list request
 */
public interface OnGetAttendeesResultListener {

	public void onGetAttendeesSuccess();

	/**
	 * @param error
	 *            the error code or message
	 * @param message
	 *            a further message, may be null
	 */
	public void onGetAttendeesFail(final String error, final String message);

}
