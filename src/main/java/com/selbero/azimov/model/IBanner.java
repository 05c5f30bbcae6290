/*
 * Banner contract: a type name, a link URL and a picture that takes a FileCache.Listener.
 */
package com.selbero.azimov.model;

import android.graphics.Bitmap;

import com.selbero.azimov.util.FileCache;

public interface IBanner {
	String getTypeName();
	String url_link();
	Bitmap picture(FileCache.Listener listener);
}
