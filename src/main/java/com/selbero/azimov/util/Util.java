package com.selbero.azimov.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.WebView_Activity;
import com.selbero.azimov.fragments.WebView_F;
import com.selbero.azimov.model.PrefsGlobal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.UUID;

/**
 * Helpers of the app: intents to other apps, the app's web view, class and resource look-up by
 * name, screen units, URL requests.
 */
public class Util {

	private static final String TAG = "Util";

	private static final String PREF_DEVICE_UNIQUE_ID = "com.selbero.azimov.util.Util.PREF_DEVICE_UNIQUE_ID";

	private static final String PACKAGE_APP = "com.selbero.azimov.";

	/*
	 * Starting other activities
	 */

	/**
	 * Starts the intent, through a chooser titled chooserTitle when it is not null. From a
	 * context that is not an activity the intent gets a new task.
	 */
	private static boolean start(Context context, Intent intent, String chooserTitle) {
		Intent toStart = (chooserTitle != null) ? Intent.createChooser(intent, chooserTitle) : intent;
		if (!(context instanceof Activity)) {
			toStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(toStart);
			return true;
		} catch (ActivityNotFoundException e) {
			Logger.e(TAG + ".start( " + intent + " )", e.toString());
			return false;
		}
	}

	private static Intent view(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	/**
	 * Opens the URL in a browser, through a chooser titled title.
	 */
	public static void browser_intent(Context context, String url, String title) {
		browser_intent(context, url, title, true);
	}

	/**
	 * Opens the URL in a browser; with chooser false, in the default one without asking.
	 */
	public static void browser_intent(Context context, String url, String title, boolean chooser) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		start(context, view(url), chooser ? title : null);
	}

	/**
	 * Opens the URL in the app's web view, or with external in a browser (browser_intent with
	 * chooser).
	 */
	public static void openWebsite(Context context, String url, String title, boolean external, boolean chooser) {
		openWebsite(context, url, null, title, external, chooser, null, true, false, false, false);
	}

	/**
	 * As above; postData, when set, is POSTed to the URL; canGoBack lets the back key go back in
	 * the page's history.
	 */
	public static void openWebsite(Context context, String url, String title, boolean external, boolean chooser,
			String postData, boolean canGoBack) {
		openWebsite(context, url, null, title, external, chooser, postData, canGoBack, false, false, false);
	}

	/**
	 * Opens a URL or, when url is null, the HTML text html, in the app's web view
	 * ({@link WebView_Activity}); with external (and a URL) in a browser instead.
	 * 
	 * @param hideFooter
	 *            the web view without the footer tab bar
	 * @param fullScreen
	 *            without title and status bars
	 * @param forceLandscape
	 *            in landscape orientation
	 */
	public static void openWebsite(Context context, String url, String html, String title, boolean external,
			boolean chooser, String postData, boolean canGoBack, boolean hideFooter, boolean fullScreen,
			boolean forceLandscape) {
		if (TextUtils.isEmpty(url) && TextUtils.isEmpty(html)) {
			return;
		}
		if (external && !TextUtils.isEmpty(url)) {
			browser_intent(context, url, title, chooser);
			return;
		}
		Intent intent = new Intent(context, WebView_Activity.class);
		if (!TextUtils.isEmpty(url)) {
			intent.putExtra(WebView_F.EXTRA_URL, url);
		} else {
			intent.putExtra(WebView_F.EXTRA_HTML_STRING, html);
		}
		if (postData != null) {
			intent.putExtra(WebView_F.EXTRA_POSTDATA, postData);
		}
		intent.putExtra(WebView_F.EXTRA_CANGOBACK, canGoBack);
		intent.putExtra(Azimov_Activity.EXTRA_HIDEFOOTER, hideFooter);
		intent.putExtra(WebView_Activity.EXTRA_FULL_SCREEN, fullScreen);
		intent.putExtra(WebView_Activity.EXTRA_FORCE_LANDSCAPE, forceLandscape);
		start(context, intent, null);
	}

	/**
	 * Opens the URL with whatever app views it, through a chooser titled title.
	 */
	public static void intent_actionView(FragmentActivity activity, String url, String title) {
		start(activity, view(url), title);
	}

	public static void dial_intent(FragmentActivity activity, String phone, String title) {
		start(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone))), title);
	}

	/**
	 * Writes an e-mail; every part may be null.
	 */
	public static void email(Context context, String[] to, String subject, String body, File attachment, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(attachment != null ? "application/octet-stream" : "message/rfc822");
		if (to != null) {
			intent.putExtra(Intent.EXTRA_EMAIL, to);
		}
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (body != null) {
			intent.putExtra(Intent.EXTRA_TEXT, body);
		}
		if (attachment != null) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
		}
		start(context, intent, title);
	}

	/**
	 * Writes a text message; number may be null.
	 */
	public static void sendSms(Context context, String number, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number != null ? Uri.encode(number) : "")));
		intent.putExtra("sms_body", body);
		start(context, intent, null);
	}

	public static void mp3_intent(Context context, String url, String title) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "audio/mp3");
		start(context, intent, title);
	}

	/**
	 * Plays a YouTube video: a URL, or a video id.
	 */
	public static void youtube_intent(Context context, String video, String title) {
		if (TextUtils.isEmpty(video)) {
			return;
		}
		String url = video.contains("://") ? video : "http://www.youtube.com/watch?v=" + Uri.encode(video);
		start(context, view(url), title);
	}

	public static void openPdf(Activity activity, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		start(activity, intent, null);
	}

	/**
	 * This app's page in the store, through a chooser titled title.
	 */
	public static void market(FragmentActivity activity, String title) {
		start(activity, view("market://details?id=" + activity.getPackageName()), title);
	}

	/**
	 * The page of an app in the store.
	 */
	public static void openInMarket(Context context, String packageName) {
		start(context, view("market://details?id=" + packageName), null);
	}

	private static String latLng(LatLng latLng) {
		return latLng.latitude + "," + latLng.longitude;
	}

	/**
	 * A map centred on the place, with a pin labelled label.
	 */
	public static void gmapsCenter_intent(Context context, LatLng latLng, String label, String title) {
		start(context, view("geo:" + latLng(latLng) + "?q=" + latLng(latLng) + "(" + Uri.encode(label) + ")"), title);
	}

	/**
	 * A map of the address (a search for it).
	 */
	public static void gmapsCenter_intent(Context context, String address, String label, String title) {
		start(context, view("geo:0,0?q=" + Uri.encode(address)), title);
	}

	public static void gmapsDirections_intent(FragmentActivity activity, LatLng latLng, String title) {
		start(activity, view("http://maps.google.com/maps?daddr=" + latLng(latLng)), title);
	}

	public static void gmapsNavigation_intent(FragmentActivity activity, LatLng latLng, String label, String title) {
		start(activity, view("google.navigation:q=" + latLng(latLng)), title);
	}

	public static void mapquestMapWebpage(FragmentActivity activity, LatLng latLng, String label, String title) {
		start(activity, view("http://www.mapquest.com/?q=" + latLng(latLng) + "&zoom=16"), title);
	}

	/**
	 * Replaces the activity by a new one of the class.
	 */
	public static void recreateActivity(Activity activity, Class<? extends Activity> activityClass) {
		Intent intent = new Intent(activity, activityClass);
		if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
			intent.putExtras(activity.getIntent().getExtras());
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.finish();
		activity.overridePendingTransition(0, 0);
		activity.startActivity(intent);
	}

	/*
	 * Classes and resources by name
	 */

	/**
	 * The class of a full name, or of a name in the package com.selbero.azimov (e.g.
	 * "Event_Activity").
	 * 
	 * @return the class, or null when there is none
	 */
	public static Class<?> getClassFromString(String className) {
		if (TextUtils.isEmpty(className)) {
			return null;
		}
		String name = className.trim();
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			if (!name.startsWith(PACKAGE_APP)) {
				try {
					return Class.forName(PACKAGE_APP + name);
				} catch (ClassNotFoundException e2) {
					// reported below
				}
			}
		}
		Logger.e(TAG + ".getClassFromString()", "No class " + className);
		return null;
	}

	/**
	 * A new fragment of the named class (see {@link #getClassFromString(String)}), or of
	 * defaultClass when the name is empty or names no fragment class.
	 * 
	 * @return the fragment, or null when neither gives one
	 */
	public static Fragment getFragmentFromString(String className, Class<? extends Fragment> defaultClass) {
		Class<?> cls = getClassFromString(className);
		if (cls == null || !Fragment.class.isAssignableFrom(cls)) {
			cls = defaultClass;
		}
		if (cls == null) {
			return null;
		}
		try {
			return (Fragment) cls.newInstance();
		} catch (Exception e) {
			Logger.e(TAG + ".getFragmentFromString( " + className + " )", e);
			return null;
		}
	}

	/**
	 * @return the id of the app's resource of that type ("drawable", "string"...) and name, or 0
	 */
	public static int getResourceId(Context context, String type, String name) {
		if (TextUtils.isEmpty(name)) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * @return the app's colour resource of that name, or null when there is none
	 */
	public static Integer getResourceColor(FragmentActivity activity, String name) {
		int id = getResourceId(activity, "color", name);
		return (id == 0) ? null : Integer.valueOf(activity.getResources().getColor(id));
	}

	public static int dpToPixel(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int pixelToDp(Context context, int pixels) {
		return (int) (pixels / context.getResources().getDisplayMetrics().density);
	}

	/*
	 * The app and the device
	 */

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static boolean isDebugBuild(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isOnMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	private static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Is the Google Play Store app installed?
	 */
	public static boolean isGooglePlayStoreAvailable(Context context) {
		return isPackageInstalled(context, "com.android.vending");
	}

	/**
	 * Are Google Play services, which draw the maps, installed?
	 */
	public static boolean isGoogleMapsAvailable(FragmentActivity activity) {
		return isPackageInstalled(activity, "com.google.android.gms");
	}

	/**
	 * A UUID of this device (from its Android id; a random one kept in the preferences when
	 * there is none).
	 */
	public static String deviceUniqueId(Context context) {
		String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(androidId)) {
			try {
				return UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8")).toString();
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always there
			}
		}
		PrefsGlobal prefs = PrefsGlobal.getInstance(context);
		String id = prefs.get(PREF_DEVICE_UNIQUE_ID, (String) null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.put(PREF_DEVICE_UNIQUE_ID, id);
		}
		return id;
	}

	/**
	 * Lines describing the device and the app, to add to a feedback e-mail.
	 */
	public static String getDeviceDescription(FragmentActivity activity) {
		String version = "";
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version = info.versionName + " (" + info.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			// no version
		}
		return "\n\n--\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE
				+ " (" + Build.VERSION.SDK_INT + ")\nApp: " + activity.getPackageName() + " " + version + "\n";
	}

	/**
	 * The amount in the device's currency format; null for null.
	 */
	public static String currency(Double amount) {
		return (amount == null) ? null : NumberFormat.getCurrencyInstance().format(amount.doubleValue());
	}

	/*
	 * Views and keyboard
	 */

	/**
	 * Makes the view react to touches up to dp around it.
	 */
	public static void touchDelegate(final View view, final int dp) {
		final View parent = (View) view.getParent();
		if (parent == null) {
			return;
		}
		parent.post(new Runnable() {
			@Override
			public void run() {
				int extra = dpToPixel(view.getContext(), dp);
				Rect rect = new Rect();
				view.getHitRect(rect);
				rect.inset(-extra, -extra);
				parent.setTouchDelegate(new TouchDelegate(rect, view));
			}
		});
	}

	public static void hideKeyboard(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	/**
	 * Focuses the field and shows the keyboard for it.
	 */
	public static void setKeyboardFocus(final EditText editText) {
		editText.requestFocus();
		editText.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}

	/*
	 * URLs
	 */

	/**
	 * "k1=v1&k2=v2", URL-encoded, of the bundle's values; "" for null.
	 */
	public static String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			if (value == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			try {
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always there
			}
		}
		return sb.toString();
	}

	/**
	 * The parameters of a URL's query and fragment ("...?a=1#b=2" gives a and b), decoded.
	 */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		if (url == null) {
			return values;
		}
		int query = url.indexOf('?');
		int fragment = url.indexOf('#');
		if (query >= 0) {
			decodeInto(values, url.substring(query + 1, (fragment > query) ? fragment : url.length()));
		}
		if (fragment >= 0) {
			decodeInto(values, url.substring(fragment + 1));
		}
		return values;
	}

	private static void decodeInto(Bundle values, String text) {
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			try {
				String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
				String value = (eq >= 0) ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
				values.putString(key, value);
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always there
			} catch (IllegalArgumentException e) {
				Logger.e(TAG + ".parseUrl()", "Bad parameter: " + pair);
			}
		}
	}

	/**
	 * Requests the URL and returns the body of the answer (also of an error answer). With GET the
	 * parameters go in the query, otherwise in a form body.
	 */
	public static String openUrl(String url, String method, Bundle parameters) throws MalformedURLException, IOException {
		String params = encodeUrl(parameters);
		boolean get = (method == null || "GET".equalsIgnoreCase(method));
		if (get && params.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + params;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (!get) {
				conn.setRequestMethod(method.toUpperCase());
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(params.getBytes("UTF-8"));
				out.close();
			}
			InputStream in;
			try {
				in = conn.getInputStream();
			} catch (IOException e) {
				in = conn.getErrorStream();
				if (in == null) {
					throw e;
				}
			}
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					body.write(buffer, 0, count);
				}
				return body.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
