package com.selbero.azimov.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The parts of a launch that the Android host does and Robolectric leaves out.
 */
public final class Host {

	private Host() {
	}

	/**
	 * Makes Robolectric's device one as users have it: StatFs reports the free space of the real
	 * disk (Robolectric's default is none) and the Play Store is installed.
	 */
	public static void prepareDevice() {
		File disk = new File(System.getProperty("java.io.tmpdir"));
		long blocks = Math.min(disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE, Integer.MAX_VALUE);
		long free = Math.min(disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE, Integer.MAX_VALUE);
		ShadowStatFs.registerStats("/", (int) blocks, (int) free, (int) free);

		installPackage("com.android.vending");
	}

	/** Installs an app of that package name on the device (the Play Store, Play services). */
	public static void installPackage(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The intent the launcher sends to start the app. */
	public static Intent launchIntent() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (intent == null) {
			throw new IllegalStateException("the manifest has no launcher activity");
		}
		return intent;
	}

	/**
	 * Runs the main looper, keeping its clock in step with the real one so background threads
	 * (downloads, timers) can post back, until done is true. Returns false on timeout.
	 */
	public static boolean idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** The next activity intent started since the last call, or null. */
	public static Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The texts of the shown text views under root, in drawing order. */
	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/** The shown view under root whose text is text, or null. */
	public static View findViewWithText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findViewWithText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
