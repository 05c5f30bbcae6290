/*
 * ListView whose scrolling can be switched off at run time through setScrollEnabled, which decides
 * whether the list may intercept touch gestures from its rows.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class AzimovListView extends ListView {

	private boolean mScrollEnabled = true;

	public AzimovListView(Context context) {
		super(context);
	}

	public AzimovListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AzimovListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Setting this method to false will disable scrolling
	 * 
	 * @param enabled
	 */
	public void setScrollEnabled(boolean enabled) {
		mScrollEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, a drag that starts on a row stays with that row instead of being taken
		// over as a list scroll.
		if (!mScrollEnabled) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

}
