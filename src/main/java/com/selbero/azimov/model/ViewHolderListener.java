package com.selbero.azimov.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Logger;

import java.io.File;

/**
 * Holds the views of one gallery thumb and shows its bitmap: at once when it was cached, or when
 * the FileCache has loaded it (on the UI thread of the activity).
 */
public class ViewHolderListener implements FileCache.Listener {

	public Bitmap bitmap;
	public ImageView imageView;
	public View progressView;

	private final Activity mActivity;

	public ViewHolderListener(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Shows the bitmap, or the progress view while there is none.
	 */
	public void displayImage() {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
		} else if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void resourceLoaded(String uri, File file, String error, boolean newThread) {
		Bitmap loaded = null;
		if (file != null) {
			try {
				loaded = BitmapFactory.decodeFile(file.getAbsolutePath());
			} catch (Throwable t) {
				Logger.e("ViewHolderListener.resourceLoaded()", t.toString());
			}
		}
		final Bitmap result = loaded;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bitmap = result;
				if (bitmap != null) {
					displayImage();
				} else if (progressView != null) {
					// nothing to show: stop the progress
					progressView.setVisibility(View.GONE);
				}
			}
		});
	}

}
