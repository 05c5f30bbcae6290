package com.selbero.azimov.interfaces;

/**
 * Download progress
 */
public interface OnFileDownloadingListener {

	/**
	 * @param downloaded
	 *            bytes downloaded so far
	 * @param total
	 *            the length of the file
	 */
	public void onFileDownloading(long downloaded, long total);

}
