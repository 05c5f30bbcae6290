package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TabHost;

import com.selbero.azimov.fragments.TabsPager_F;
import com.selbero.azimov.testutil.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** A user's steps on the favourites, My schedule, reminder, notes and feedback screens. */
final class FavoritesUi {

	private FavoritesUi() {
	}

	/** My schedule, opened from its navigation tab (sample navigation: fifth, index 4). */
	static Favorites_Activity startMySchedule() throws InterruptedException {
		Intent tab = new Intent(RuntimeEnvironment.getApplication(), Favorites_Activity.class);
		tab.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_LAUNCH_AS_TOP_LEVEL", true);
		tab.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX", 4);
		Favorites_Activity activity = Robolectric.buildActivity(Favorites_Activity.class, tab).setup().get();
		Host.idleUntil(() -> true, 0);
		return activity;
	}

	/** A details page opened with the serial extra its callers put in (e.g. Event.KEY_SERIAL). */
	static <T extends Activity> ActivityController<T> open(Class<T> cls, String key, int serial) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra(key, serial);
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		Host.idleUntil(() -> true, 0);
		return controller;
	}

	static <T extends Activity> T start(Class<T> cls, String key, int serial) throws InterruptedException {
		return open(cls, key, serial).get();
	}

	/**
	 * Selects the tab at position (its place in CONFIG_favorites_tabs), as tapping its indicator
	 * does (Robolectric's TabHost keeps the indicators without their click handling).
	 */
	static void openTab(Favorites_Activity activity, int position) throws InterruptedException {
		View pager = activity.getSupportFragmentManager().findFragmentById(R.id.layout).getView();
		TabHost tabHost = (TabHost) pager.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab(position);
		assertEquals(position, tabHost.getCurrentTab());
		Host.idleUntil(() -> true, 0);
	}

	static View currentTab(Favorites_Activity activity) {
		TabsPager_F pager = (TabsPager_F) activity.getSupportFragmentManager().findFragmentById(R.id.layout);
		return pager.getCurrentFragment().getView();
	}

	/** The row under root that shows text and its own favourite button (the tightest such view). */
	static View rowWithText(View root, String text) {
		List<View> shown = new ArrayList<>();
		withText(root, text, shown);
		View row = null;
		for (View found : shown) {
			while (found.getParent() instanceof View && !hasShownFavorite(found)) {
				found = (View) found.getParent();
			}
			if (hasShownFavorite(found) && (row == null || size(found) < size(row))) {
				row = found;
			}
		}
		return row;
	}

	private static boolean hasShownFavorite(View view) {
		View favorite = view.findViewById(R.id.favorite);
		return favorite != null && favorite.isShown();
	}

	private static int size(View view) {
		int size = 1;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				size += size(((ViewGroup) view).getChildAt(i));
			}
		}
		return size;
	}

	private static void withText(View view, String text, List<View> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				withText(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
	}

	static View rowWithText(Activity activity, String text) {
		return rowWithText(activity.getWindow().getDecorView(), text);
	}

	static void clickFavoriteIn(View row) throws InterruptedException {
		assertNotNull(row);
		View favorite = row.findViewById(R.id.favorite);
		assertEquals(View.VISIBLE, favorite.getVisibility());
		favorite.performClick();
		Host.idleUntil(() -> true, 0);
	}

	/** The row of the list under root that shows text, wherever the list is scrolled, or null. */
	static View listRowWithText(View root, String text) {
		ListView list = (ListView) root.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (Host.findViewWithText(row, text) != null) {
				return row;
			}
		}
		return null;
	}

	/** Taps the row of the list under root that shows text, scrolling to it as a user would. */
	static void clickListRowWithText(View root, String text) throws InterruptedException {
		View row = listRowWithText(root, text);
		assertNotNull(text, row);
		row.performClick();
		Host.idleUntil(() -> true, 0);
	}

	static void clickButton(int which, String label) throws InterruptedException {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(label, alert.getButton(which).getText().toString());
		alert.getButton(which).performClick();
		Host.idleUntil(() -> true, 0);
	}
}
