package com.selbero.azimov.interfaces;

/**
 * Result of a favorite sync
 */
public interface OnFavoriteSyncResulListener {

	public void onFavoriteSyncSuccess();

	/**
	 * @param errorMessage
	 *            the error message, may be null
	 */
	public void onFavoriteSyncFail(final String errorMessage);

}
