package com.selbero.azimov.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.selbero.azimov.R;
import com.selbero.azimov.location.AzimovLocationManager;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.NavigationTab;
import com.selbero.azimov.model.NavigationTabs;
import com.selbero.azimov.util.FileCache;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A device with Google Play services (the maps) and the sample event opened, for the venue and
 * map screens.
 */
public final class MapHost {

	/** The port the sample data's URLs name; a test run may serve the backend on another. */
	private static final int SAMPLE_PORT = 8089;

	private MapHost() {
	}

	/**
	 * Host.prepareDevice, plus Google Play services, which the map needs; the app's location
	 * manager, file cache and tabs are made afresh, as in a new process.
	 */
	public static void prepareDevice() {
		Host.prepareDevice();
		ReflectionHelpers.setStaticField(AzimovLocationManager.class, "instance", null);
		ReflectionHelpers.setStaticField(FileCache.class, "sInstance", null);
		NavigationTabs.resetInstance();
		Host.installPackage("com.google.android.gms");
	}

	/** The backend's sample event, opened as Loader leaves it, its file URLs on this run's backend. */
	public static void openSampleEvent(Backend backend) throws IOException {
		String root = RuntimeEnvironment.getApplication().getString(R.string.server_root);
		String sampleRoot = "http://localhost:" + SAMPLE_PORT + "/";
		EventDb.open(RuntimeEnvironment.getApplication(), backend, "demo2026",
				"UPDATE map_region SET tiles_url = replace(tiles_url, ?, ?)", sampleRoot, root);
		Database.getDB().getSQLiteDatabase().execSQL(
				"UPDATE venue SET picture_url = replace(picture_url, ?, ?)", new Object[] { sampleRoot, root });
	}

	/** The map of the activity's map fragment. */
	public static GoogleMap map(FragmentActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapfragment)).getMap();
	}

	/** The titles of the markers on the map. */
	public static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	/** The titles of the venue markers on the map. */
	public static List<String> venueTitles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			if (marker.getSnippet() != null && marker.getSnippet().startsWith("VENUE-")) {
				titles.add(marker.getTitle());
			}
		}
		return titles;
	}

	/** The marker with the title, or null. */
	public static Marker marker(GoogleMap map, String title) {
		for (Marker marker : map.getMarkers()) {
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		return null;
	}

	/** The intent the navigation starts the tab of the activity class with. */
	public static Intent tabIntent(Class<?> activityClass) {
		for (NavigationTab tab : NavigationTabs.getInstance(RuntimeEnvironment.getApplication()).getTabs()) {
			if (activityClass.getName().endsWith("." + tab.getClassname())) {
				final Intent[] started = new Intent[1];
				tab.launchAsTopLevel(new ContextWrapper(RuntimeEnvironment.getApplication()) {
					@Override
					public void startActivity(Intent intent) {
						started[0] = intent;
					}
				}, false);
				return started[0];
			}
		}
		throw new AssertionError("no tab for " + activityClass);
	}

	/** A tap on the shown text: the view under it that takes the click, or its list row. */
	public static void tap(View root, String text) {
		View view = Host.findViewWithText(root, text);
		if (view == null) {
			throw new AssertionError("'" + text + "' is not shown in " + Host.visibleTexts(root));
		}
		while (true) {
			ViewParent parent = view.getParent();
			if (view.hasOnClickListeners() || !(parent instanceof ViewGroup)) {
				view.performClick();
				return;
			}
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				return;
			}
			view = (View) parent;
		}
	}

	/** A tap on the action bar item with the title. */
	public static void tapAction(Activity activity, String title) {
		View item = findAction(activity.getWindow().getDecorView(), title);
		if (item == null) {
			throw new AssertionError("no action bar item " + title);
		}
		item.performClick();
	}

	private static View findAction(View view, String title) {
		if (view.getClass().getSimpleName().equals("ActionMenuItemView")) {
			MenuItem item = ReflectionHelpers.callInstanceMethod(view, "getItemData");
			return title.equals(String.valueOf(item.getTitle())) ? view : null;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findAction(((ViewGroup) view).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
