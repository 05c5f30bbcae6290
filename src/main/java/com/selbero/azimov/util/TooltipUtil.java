package com.selbero.azimov.util;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short hints shown over the screen.
 */
public class TooltipUtil {

	private static final int GOLD = Color.rgb(0xF5, 0xC5, 0x18);

	/**
	 * Shows the message in a gold box at the bottom centre of the screen, bottomOffset pixels up
	 * (e.g. just above a bar of that height).
	 */
	public static void showTooltipGoldBottomCenter(FragmentActivity activity, int bottomOffset, String message) {
		TextView text = new TextView(activity);
		int padding = Util.dpToPixel(activity, 10);
		text.setPadding(padding, padding, padding, padding);
		text.setBackgroundColor(GOLD);
		text.setTextColor(Color.BLACK);
		text.setText(message);

		Toast toast = new Toast(activity);
		toast.setView(text);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottomOffset);
		toast.show();
	}
}
