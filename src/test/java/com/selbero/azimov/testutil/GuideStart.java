package com.selbero.azimov.testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;

import com.selbero.azimov.Loader;
import com.selbero.azimov.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The event guide as a user meets it: the organisers publish the event's data on the backend
 * replacement, the app starts from its launcher (database download, terms of use) and shows its
 * first screen; then screens are opened with the intents the app sends.
 */
public final class GuideStart {

	private static final long TIMEOUT = 30000;

	private GuideStart() {
	}

	/**
	 * Publishes changes of the event's tables (JSON {"<table>": [{"<column>": value}]}) as a new
	 * version of the event database on the running backend (stubs/backend/schedule_api.py).
	 */
	public static void publish(String tablesJson) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.port()
				+ "/admin/publish?cid=demo&pid=demo2026").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("{\"tables\": " + tablesJson + "}").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	/**
	 * Launches the app from the launcher, accepts the terms of use and returns the intent of its
	 * first screen (not yet started).
	 */
	public static Intent launchApp() throws InterruptedException {
		Host.prepareDevice();
		Loader loader = Robolectric.buildActivity(Loader.class, Host.launchIntent()).setup().get();
		assertTrue(Host.idleUntil(() -> loader.findViewById(R.id.button_agree) != null, TIMEOUT));
		loader.findViewById(R.id.button_agree).performClick();
		Intent[] next = new Intent[1];
		assertTrue(Host.idleUntil(() -> (next[0] = Host.nextStartedActivity()) != null, TIMEOUT));
		return next[0];
	}

	/** Starts the activity the intent names, as Android would, and lets it settle. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		settle();
		return controller;
	}

	/** Lets posted work and background loads finish. */
	public static void settle() throws InterruptedException {
		Host.idleUntil(() -> false, 1500);
	}

	/** Picks the item of the screen's options menu (its action bar), as the window builds it. */
	public static void clickMenuItem(Activity activity, int id) {
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertTrue(activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu));
		assertTrue(menu.performIdentifierAction(id, 0));
	}

	/** Picks the item with that title of the screen's options menu (items may share an id). */
	public static void clickMenuItem(Activity activity, String title) throws Exception {
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertTrue(activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu));
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
				// the window's own way to pick an item (MenuBuilder.performItemAction)
				Object picked = menu.getClass().getMethod("performItemAction", MenuItem.class, int.class)
						.invoke(menu, menu.getItem(i), 0);
				assertTrue((Boolean) picked);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Clicks the shown view with that text under root, as a finger would (its clickable parent). */
	public static void click(View root, String text) throws InterruptedException {
		View view = Host.findViewWithText(root, text);
		assertNotNull("no " + text + " in " + Host.visibleTexts(root), view);
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	/** The next activity the app started, which must be of that class; repeats of it are dropped. */
	public static Intent next(Class<?> activity) {
		Intent intent = Host.nextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		for (Intent more = Host.nextStartedActivity(); more != null; more = Host.nextStartedActivity()) {
			assertTrue(more.filterEquals(intent));
		}
		return intent;
	}

	/** The texts hold the expected ones in this order (others may come between). */
	public static void assertInOrder(List<String> shown, String... expected) {
		List<String> texts = new ArrayList<String>();
		for (String text : shown) {
			// dates and times may be formatted with no-break spaces
			texts.add(text.replaceAll("[\\u00a0\\u202f]", " "));
		}
		int from = 0;
		for (String text : expected) {
			int at = texts.subList(from, texts.size()).indexOf(text);
			assertTrue("'" + text + "' after position " + from + " in " + texts, at >= 0);
			from += at + 1;
		}
	}
}
