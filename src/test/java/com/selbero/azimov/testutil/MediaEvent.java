package com.selbero.azimov.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Adapter;

import com.selbero.azimov.model.NavigationTab;
import com.selbero.azimov.model.NavigationTabs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The sample event opened as Loader leaves it, for the media jobs: the links of the "More" page
 * point at the backend on the port it runs on; tabs are started the way the navigation starts
 * them; list rows are read and tapped through their adapter.
 */
public final class MediaEvent {

	private MediaEvent() {
	}

	/** The port the sample data's URLs name (a run may serve the backend on another one). */
	private static final int DATA_PORT = 8089;

	public static void open(Backend backend) throws IOException {
		EventDb.open(RuntimeEnvironment.getApplication(), backend, "demo2026",
				"UPDATE action_links SET action_value = replace(action_value, ?, ?)",
				"localhost:" + DATA_PORT, "localhost:" + Backend.port());
		NavigationTabs.resetInstance();
	}

	/** The intent the drawer starts for the tab of the class (NavigationTab.launchAsTopLevel). */
	public static Intent tab(String className) {
		Activity from = Robolectric.buildActivity(Activity.class).create().get();
		NavigationTabs tabs = NavigationTabs.getInstance(from);
		NavigationTab tab = tabs.getTabs().get(tabs.getIndex(className, -1));
		tab.launchAsTopLevel(from);
		return Host.nextStartedActivity();
	}

	/** The shown texts of each row of the list. */
	public static List<List<String>> rows(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(Host.visibleTexts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** Taps the first row showing the text; returns the activity intent it started, or null. */
	public static Intent tap(AdapterView<?> list, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (Host.visibleTexts(row).contains(text)) {
				if (!row.performClick()) {
					list.performItemClick(row, i, adapter.getItemId(i));
				}
				shadowOf(Looper.getMainLooper()).idle();
				return Host.nextStartedActivity();
			}
		}
		throw new AssertionError("no row " + text + " in " + rows(list));
	}
}
