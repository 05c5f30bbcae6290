package com.selbero.azimov.testutil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selbero.azimov.R;

/**
 * What a user does on a screen, for the job tests: read and tap texts (action bar items
 * included), tap a row's favourite star, and wait for the screen the app opens next.
 */
public final class Ui {

	private Ui() {
	}

	public static boolean shows(Activity activity, String text) {
		return Host.findViewWithText(activity.getWindow().getDecorView(), text) != null;
	}

	/** Taps the shown text, or the nearest view around it that reacts to taps. */
	public static void clickText(Activity activity, String text) throws InterruptedException {
		clickText(activity.getWindow().getDecorView(), text);
	}

	public static void clickText(View root, String text) throws InterruptedException {
		View view = Host.findViewWithText(root, text);
		assertNotNull(text, view);
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		Host.idleUntil(() -> true, 0);
	}

	/** Taps the favourite star of the row that shows text. */
	public static void clickFavoriteOfRow(Activity activity, String text) throws InterruptedException {
		View row = Host.findViewWithText(activity.getWindow().getDecorView(), text);
		assertNotNull(text, row);
		while (row.findViewById(R.id.favorite) == null || !row.findViewById(R.id.favorite).isShown()) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.favorite).performClick();
		Host.idleUntil(() -> true, 0);
	}

	/** The next activity the app starts, waiting up to 10 s for it. */
	public static Intent awaitStartedActivity() throws InterruptedException {
		Intent[] next = new Intent[1];
		assertTrue("no activity started", Host.idleUntil(() -> (next[0] = Host.nextStartedActivity()) != null, 10000));
		return next[0];
	}
}
