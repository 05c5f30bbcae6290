package com.selbero.azimov;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;

import com.selbero.azimov.model.NavigationTab;
import com.selbero.azimov.model.NavigationTabs;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.EventDb;
import com.selbero.azimov.testutil.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The speakers' and search screens' tests: the sample event opened as after a download, the way
 * into a screen (a navigation tab, an intent), its list rows and a finger's click. Screens opened
 * here are closed by closeAll, so none stays listening to the app's bus after a test.
 */
final class SpeakersScreens {

	/** The port the sample data's URLs name; a test run may serve the backend on another. */
	private static final int SAMPLE_PORT = 8089;

	private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

	private SpeakersScreens() {
	}

	/** The sample event, opened as Loader leaves it; its pictures on this run's backend. */
	static void openSampleEvent(Backend backend) throws Exception {
		Host.prepareDevice();
		NavigationTabs.resetInstance();
		Context app = RuntimeEnvironment.getApplication();
		EventDb.open(app, backend, "demo2026", "UPDATE event_type SET picture_url = replace(picture_url, ?, ?)",
				"http://localhost:" + SAMPLE_PORT + "/", app.getString(R.string.server_root));
	}

	/** The intent the navigation tab of that class starts. */
	static Intent tab(String className) {
		for (NavigationTab tab : NavigationTabs.getInstance(RuntimeEnvironment.getApplication()).getTabs()) {
			if (className.equals(tab.getClassname())) {
				assertTrue(tab.launchAsTopLevel(Robolectric.buildActivity(Activity.class).setup().get()));
				return Host.nextStartedActivity();
			}
		}
		throw new AssertionError("no navigation tab " + className);
	}

	/** Starts the activity the intent names, with the intent, and lets it settle. */
	static Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		OPENED.add(controller);
		Host.idleUntil(() -> false, 500);
		return controller.get();
	}

	static void closeAll() {
		for (ActivityController<?> controller : OPENED) {
			controller.pause().stop().destroy();
		}
		OPENED.clear();
	}

	/** Picks the item of the screen's options menu (the action bar), as built by the window. */
	static void clickMenuItem(Activity activity, int id) {
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertTrue(activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu));
		assertTrue(menu.performIdentifierAction(id, 0));
	}

	/** The texts of the rows of the screen's list (on a screen tall enough, all of them). */
	static List<String> rows(Activity activity) {
		return Host.visibleTexts(activity.findViewById(android.R.id.list));
	}

	/** Clicks the shown row or button with that text, as a finger would (its clickable parent). */
	static void click(Activity activity, String text) throws InterruptedException {
		click(activity.getWindow().getDecorView(), text);
	}

	/** Clicks the row or button with that text under root. */
	static void click(View root, String text) throws InterruptedException {
		View view = Host.findViewWithText(root, text);
		assertNotNull("no " + text, view);
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		Host.idleUntil(() -> false, 300);
	}
}
