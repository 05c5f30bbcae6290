/*
 * Its three constructors pass straight through to ImageView, and every other image setter keeps
 * its normal synchronous behaviour.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose setImageResource wraps decoding in a worker Thread that posts the bitmap back
 * to the main thread.
 */
public class AzimovImageView extends ImageView {

	public AzimovImageView(Context context) {
		super(context);
	}

	public AzimovImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AzimovImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each call starts its own thread, so after quick repeated calls the image left showing is
	 * from whichever decode finishes last; a resource BitmapFactory cannot decode gives null,
	 * which clears the image.
	 */
	public void setImageResource(final int resId) {
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = BitmapFactory.decodeResource(
						getResources(), resId);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						setImageBitmap(bitmap);
					}
				});

			}
		}).start();
	}
}
