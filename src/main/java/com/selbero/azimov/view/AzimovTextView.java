/*
 * TextView that runs each constructor through to the platform class and then applies the shared
 * CustomFont typeface, so labels built in code and from XML look alike.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selbero.azimov.util.CustomFont;

public class AzimovTextView extends TextView {

	public AzimovTextView(Context context) {
		super(context);
        CustomFont.getInstance(context).applyfont(this);
	}

	public AzimovTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        CustomFont.getInstance(context).applyfont(this);
	}

	public AzimovTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        CustomFont.getInstance(context).applyfont(this);
	}

}
