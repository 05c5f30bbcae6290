package com.selbero.azimov;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.testutil.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app the way Android would: runs the backend replacement with the event data, sends
 * the launcher intent, lets the app run until its screen is steady, following each activity it
 * starts, then prints the visible texts and saves a PNG. Given an activity (and extras), it then
 * sends that intent to the started app and shows the screen it leads to.
 *
 * Not part of the test run (its name matches no test pattern). Options (system properties):
 * -Dactivity=Event_Activity -Dextras=key=text,key:int=1,key:long=2,key:boolean=true
 * -Ddata=stubs/backend/sample_event.json,... (event data files) -Dclick=Accept,... (texts to click in turn, as a user;
 * Hint=text types the text into the field with that hint)
 * -Dqualifiers=mcc999 (resource qualifiers of the device: mcc999 is the multi-event build)
 * -Dpng=target/start/screen.png -Dsettle=3000 (ms without change that count as steady)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String[] data = System.getProperty("data", Backend.SAMPLE_EVENT).split(",");
		Deque<String> clicks = new ArrayDeque<>(split(System.getProperty("click", "")));
		long settle = Long.parseLong(System.getProperty("settle", "3000"));
		File png = new File(System.getProperty("png", "target/start/screen.png"));
		String activity = System.getProperty("activity", "");

		if (System.getProperty("qualifiers") != null) {
			RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
		}
		Host.prepareDevice();
		Host.installPackage("com.google.android.gms"); // Play services, for the maps
		// the native runtime sets up its NIO classes on the main thread, before the app's image threads
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		try (Backend backend = Backend.start(data)) {
			ActivityController<? extends Activity> current = runUntilSteady(open(Host.launchIntent()), clicks, settle,
					activity.isEmpty());
			if (!activity.isEmpty()) {
				// the app has been started once (its database is in place); now the intent comes
				current = runUntilSteady(open(intentFor(activity)), clicks, settle, true);
			}
			show(current.get(), png);
		}
	}

	/**
	 * Idles the app, opening each activity it starts and clicking the given texts as they show,
	 * until the screen shows text that has not changed for settle ms (a blank screen, such as
	 * the splash, is still loading). Until the last phase, the clicks left over are for later
	 * and the phase ends once the loader is gone. Returns the activity on screen.
	 */
	private static ActivityController<? extends Activity> runUntilSteady(ActivityController<? extends Activity> current,
			Deque<String> clicks, long settle, boolean lastPhase) throws Exception {
		List<String> lastTexts = null;
		long lastChange = System.currentTimeMillis();
		long end = lastChange + 120000;

		while (System.currentTimeMillis() < end) {
			Host.idleUntil(() -> true, 0);
			Thread.sleep(100);

			Intent next = Host.nextStartedActivity();
			if (next != null) {
				System.out.println("started: " + next);
				if (next.getComponent() != null) {
					if (current.get().isFinishing()) {
						current.pause().stop().destroy();
					}
					current = open(next);
				}
				lastChange = System.currentTimeMillis();
				continue;
			}

			Dialog dialog = ShadowDialog.getLatestDialog();
			View top = dialog != null && dialog.isShowing()
					? dialog.getWindow().getDecorView() : current.get().getWindow().getDecorView();
			if (!clicks.isEmpty()) {
				String step = clicks.peek();
				int typed = step.indexOf('=');
				View target = typed > 0 ? findField(top, step.substring(0, typed)) : Host.findViewWithText(top, step);
				if (target != null) {
					System.out.println((typed > 0 ? "type: " : "click: ") + clicks.pop());
					if (typed > 0) {
						((EditText) target).setText(step.substring(typed + 1));
					} else {
						Ui.clickText(top, step); // on the row or button that holds the text
					}
					lastChange = System.currentTimeMillis();
					continue;
				}
			}

			List<String> texts = Host.visibleTexts(top);
			if (!texts.equals(lastTexts)) {
				lastTexts = texts;
				lastChange = System.currentTimeMillis();
			} else if (!texts.isEmpty() && System.currentTimeMillis() - lastChange > settle
					&& (clicks.isEmpty() || !lastPhase && !(current.get() instanceof Loader))) {
				break;
			}
		}
		return current;
	}

	/** The shown text field whose hint is the given text. */
	private static EditText findField(View view, String hint) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
			return (EditText) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = findField(group.getChildAt(i), hint);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Intent intentFor(String activity) throws ClassNotFoundException {
		String name = activity.contains(".") ? activity : "com.selbero.azimov." + activity;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
		for (String extra : split(System.getProperty("extras", ""))) {
			String key = extra.substring(0, extra.indexOf('='));
			String value = extra.substring(extra.indexOf('=') + 1);
			if (key.endsWith(":int")) {
				intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
			} else if (key.endsWith(":long")) {
				intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
			} else if (key.endsWith(":boolean")) {
				intent.putExtra(key.substring(0, key.length() - 8), Boolean.parseBoolean(value));
			} else {
				intent.putExtra(key, value);
			}
		}
		return intent;
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("open: " + cls.getName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static void show(Activity activity, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		System.out.println();
		System.out.println("=== screen: " + activity.getClass().getName()
				+ (activity.isFinishing() ? " (finishing)" : ""));
		for (String text : Host.visibleTexts(decor)) {
			System.out.println(text);
		}
		printWebViews(decor);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View dialogView = null;
		if (dialog != null && dialog.isShowing()) {
			dialogView = dialog.getWindow().getDecorView();
			System.out.println("--- dialog:");
			for (String text : Host.visibleTexts(dialogView)) {
				System.out.println(text);
			}
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("--- toast: " + ShadowToast.getTextOfLatestToast());
		}

		int width = decor.getWidth();
		int height = decor.getHeight();
		if (width == 0 || height == 0) {
			width = activity.getResources().getDisplayMetrics().widthPixels;
			height = activity.getResources().getDisplayMetrics().heightPixels;
			decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialogView != null && dialogView.getWidth() > 0) {
			canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		}
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== saved " + png.getPath() + " (" + width + "x" + height + ")");
	}

	private static void printWebViews(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			String url = shadowOf((WebView) view).getLastLoadedUrl();
			System.out.println("[web page: " + url + "]");
			String asset = "file:///android_asset/";
			if (url != null && url.startsWith(asset)) {
				try (java.io.InputStream in = view.getContext().getAssets().open(url.substring(asset.length()))) {
					System.out.println(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).trim());
				} catch (java.io.IOException e) {
					System.out.println("(" + e + ")");
				}
			}
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printWebViews(group.getChildAt(i));
			}
		}
	}

	private static List<String> split(String list) {
		return list.isEmpty() ? new ArrayList<>() : Arrays.asList(list.split(","));
	}
}
