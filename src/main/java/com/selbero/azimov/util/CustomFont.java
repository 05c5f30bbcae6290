package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * Class to load and apply custom fonts.
 * 
 */
public class CustomFont {

	// Fonts
	private static Typeface CUSTOM_FONT = null;
	/**
	 * Static, and set only by the constructor; a missing asset leaves its slot null, and the apply
	 * methods then keep the view's current typeface.
	 */
	private static Typeface CUSTOM_FONT_BOLD = null;
	private static Typeface CUSTOM_FONT_ITALIC = null;
	private static Typeface CUSTOM_FONT_BOLD_ITALIC = null;

	/**
	 * Synchronized so fonts are loaded once per process; later calls ignore their context.
	 */
	public static synchronized CustomFont getInstance(Context context) {
		if (sFont == null) {
			sFont = new CustomFont(context);
		}
		return sFont;
	}

	private CustomFont(Context context) {
		try {
			// Only these four exact names under assets/fonts are used, others are skipped; an
			// IOException leaves every font null.
			String fonts[] = context.getApplicationContext().getAssets().list("fonts");
			for (int i = 0; i < fonts.length; i++) {
				if (fonts[i].equals("normal.ttf")) {
					CUSTOM_FONT = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts" + File.separator + "normal.ttf");
				}
				else if (fonts[i].equals("bold.ttf")) {
					CUSTOM_FONT_BOLD = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts" + File.separator + "bold.ttf");
				}
				else if (fonts[i].equals("italic.ttf")) {
					CUSTOM_FONT_ITALIC = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts" + File.separator + "italic.ttf");
				}
				else if (fonts[i].equals("bolditalic.ttf")) {
					CUSTOM_FONT_BOLD_ITALIC = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts" + File.separator + "bolditalic.ttf");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static CustomFont sFont = null;

	/**
	 * Apply the relevant font for a TextView.
	 * 
	 * @param textView
	 *            The TextView to apply fonts to.
	 */
	public void applyfont(TextView textView) {
		if (textView != null) {

			// An existing typeface picks the variant by its style, e.g. a bold TextView gets
			// bold.ttf; without one the normal font is used.
			Typeface originalTp = textView.getTypeface();
			if (originalTp != null) {
				int style = originalTp.getStyle();
				applyfont(textView, style);
			}
			else if (CUSTOM_FONT != null) {
				textView.setTypeface(CUSTOM_FONT);
			}

		}
	}

	/**
	 * Apply a specific font style to a TextView.
	 * 
	 * @param textView
	 *            A TextView.
	 * @param style
	 *            The style of font to apply: normal (0) bold(1) italic(2) or bold italic(3).
	 */
	public void applyfont(TextView textView, int style) {
		if (textView != null) {
			// Style takes the Typeface constants 0 to 3; any other value falls through to the
			// normal font.
			switch (style) {
				case Typeface.BOLD:
					if (CUSTOM_FONT_BOLD != null) {
						textView.setTypeface(CUSTOM_FONT_BOLD);
					}
					break;
				case Typeface.ITALIC:
					if (CUSTOM_FONT_ITALIC != null) {
						textView.setTypeface(CUSTOM_FONT_ITALIC);
					}
					break;
				case Typeface.BOLD_ITALIC:
					if (CUSTOM_FONT_BOLD_ITALIC != null) {
						textView.setTypeface(CUSTOM_FONT_BOLD_ITALIC);
					}
					break;
				case Typeface.NORMAL:
				default:
					if (CUSTOM_FONT != null) {
						textView.setTypeface(CUSTOM_FONT);
					}
					break;
			}
		}
	}

	/**
	 * Apply relevant font to all views in a ViewGroup.
	 * 
	 * @param view
	 *            A ViewGroup.
	 */
	public void applyGroupFont(View view) {
		if (view != null) {
			if (view instanceof TextView) {
				applyfont((TextView) view);
			}
			else if (view instanceof ViewGroup) {
				int totalChildren = ((ViewGroup) view).getChildCount();
				for (int i = 0; i < totalChildren; i++) {
					View child = ((ViewGroup) view).getChildAt(i);
					// AdapterView subtrees are not walked, so their item views keep their fonts
					// unless the adapter applies them.
					if (!(child instanceof AdapterView)) {
						applyGroupFont(child);
					}
				}
			}
		}
	}

	/**
	 * Apply a font style to all views in a ViewGroup.
	 * 
	 * @param view
	 *            A ViewGroup.
	 */
	public void applyGroupFont(View view, int style) {
		// Every TextView found gets the same style here, whatever style it had before.
		if (view != null) {
			if (view instanceof TextView) {
				applyfont((TextView) view, style);
			}
			else if (view instanceof ViewGroup) {
				int totalChildren = ((ViewGroup) view).getChildCount();
				for (int i = 0; i < totalChildren; i++) {
					View child = ((ViewGroup) view).getChildAt(i);
					if (!(child instanceof AdapterView)) {
						applyGroupFont(child, style);
					}
				}
			}
		}
	}
}
