package com.selbero.azimov.interfaces;

/**
 * Receives the photo urls handed out by a GalleryHeaderThumbsProvider
 */
public interface GalleryHeaderThumbsListener {

	/**
	 * @param url
	 *            the photo url
	 * @param position
	 *            the thumb position the url was asked for
	 */
	public void onPhotoUrl(final String url, final int position);

}
