/*
 * Button that applies the shared CustomFont typeface in each of its three constructors, so it gets
 * the app font whether built in code or inflated from XML, with or without a style.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.selbero.azimov.util.CustomFont;

public class AzimovButton extends Button {

	public AzimovButton(Context context) {
		super(context);
		CustomFont.getInstance(context).applyfont(this);
	}

	public AzimovButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomFont.getInstance(context).applyfont(this);
	}

	public AzimovButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CustomFont.getInstance(context).applyfont(this);
	}

}
