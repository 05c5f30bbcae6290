package com.selbero.azimov.util;

import android.text.TextUtils;

public class YouTubeUtility {
	/**
	 * fullUrl must not be null. Returns null when the URL has neither "v=" nor "/".
	 */
	public static String getVideoIdFromFullUrl(String fullUrl) {

		String videoId = null;

		// Find the Video ID in case of a "...v=[VIDEO_ID]&..." url
		int lastIndex = fullUrl.indexOf("v=");
		// Example: "watch?v=abc&t=5" gives "abc".
		if (lastIndex != -1) {
			videoId = fullUrl.substring(lastIndex + 2);
		}

		if (TextUtils.isEmpty(videoId)) {

			// Find the Video ID in case of a ".../[VIDEO_ID]" url
			lastIndex = fullUrl.lastIndexOf("/");
			// Example: "youtu.be/abc" gives "abc". A URL ending in "/" gives an empty id.
			if (lastIndex != -1) {
				videoId = fullUrl.substring(lastIndex + 1);
			}

		} else {
			lastIndex = videoId.indexOf("&");
			if (lastIndex != -1) {
				videoId = videoId.substring(0, lastIndex);
			}
		}

		return videoId;
	}

}
