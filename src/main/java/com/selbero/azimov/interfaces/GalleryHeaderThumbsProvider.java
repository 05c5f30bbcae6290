package com.selbero.azimov.interfaces;

/**
 * Interface to provide a set of thumbs for the unified gallery view
 * 
 */
public interface GalleryHeaderThumbsProvider {

	/**
	 * Reset this provider
	 */
	public void reset();

	/**
	 * Retrieve the next photo uri and tag it with the listener
	 * 
	 * @param urlRequester
	 *            the callback
	 */
	public void getNextPhotoUrl(
			final GalleryHeaderThumbsListener urlRequester);

	/**
	 * Launch the detail view for this photo
	 * 
	 * @param folderId
	 *            the folder id
	 * @param index
	 *            the thumb index
	 */
	public void launchDetailView(final int folderId, final int index);

}
