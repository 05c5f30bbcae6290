package com.selbero.azimov.interfaces;

/**
 * Youtube video selected listener
 */
public interface OnYoutubeVideoSelectedListener {

	public void onYoutubeVideoSelected(String videoUrl);

}
