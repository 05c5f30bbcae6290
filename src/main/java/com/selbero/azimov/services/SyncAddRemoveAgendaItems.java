/*
 * Queues a JSON request to the configured add/remove agenda items URL after checking the sync
 * setup. run checks that an authorize URL is configured, a token is stored and a network
 * connection is present, and it refreshes an expired token first. Only then does reflect look up
 * createRequest on a configurable class and call it, which shows a progress message and adds the
 * request to HttpQueue. Completion reaches the IOnFinishListener, and alerts are posted to the UI
 * thread unless the request is silent.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

public class SyncAddRemoveAgendaItems extends HttpRequest {

	protected static final String TAG = "SyncAddRemoveAgendaItems";

	protected Context mContext;

	protected Activity mActivity;

	protected IOnFinishListener mOnFinishListener;

	protected String mEventCode;

	protected boolean mSilent;

	/**
	 * No authorize URL, or no network, reports false to the listener. No stored token opens the
	 * authentication screen without calling the listener, and a failed token refresh opens that
	 * screen too. Example: with expires stored as 1000 and the clock at 2000, the token is
	 * refreshed before the request is created.
	 */
	public static void run(final Activity activity, final IOnFinishListener onFinishListener, final boolean silent){
		if (!TextUtils.isEmpty(Settings.getString("API_authorize_url"))) {
			if (!TextUtils.isEmpty(PrefsGlobal
					.getInstance(activity)
					.get(Sync.PREF_GLOBAL_SYNC_TOKEN, ""))) {
				if (NetworkUtil.isInternetConnected(activity)) {
					final long expires = PrefsGlobal
							.getInstance(activity)
							.get(Sync.
									PREF_GLOBAL_SYNC_TOKEN_EXPIRES, 0L);
					if (System.currentTimeMillis() > expires) {
						SyncRefreshTokenRequest.run(activity, new IOnFinishListener() {
							@Override
							public void onFinish(final boolean succeeded) {
								if (succeeded) {
									reflect(activity, onFinishListener, silent);
								} else {
									activity.startActivity(new Intent(
											activity,
											AttendeeAuthentication_Activity.class));
								}
							}
						});
					} else {
						reflect(activity, onFinishListener, silent);
					}
				} else {
					if (!silent) {
						Crouton.showText(
								activity,
								R.string.sync_internet_connection_required,
								Style.ALERT);
					}
					onFinishListener.onFinish(false);
				}
			} else {
				activity.startActivity(new Intent(
						activity,
						AttendeeAuthentication_Activity.class));
			}
		} else {
			onFinishListener.onFinish(false);
		}
	}

	/**
	 * The class named by the setting must itself declare a static createRequest(Activity,
	 * IOnFinishListener, boolean), because getDeclaredMethod does not find inherited methods.
	 * invoke gets a null receiver because the method is static. Any failure, such as an unknown
	 * class or a missing method, is only printed, so no request is queued and the listener is not
	 * called.
	 */
	private static void reflect(final Activity activity, final IOnFinishListener onFinishListener, final boolean silent){
		try{
			final String myClassString = Settings.getString("CONFIG_favorite_sync_addremoveagendaitems_class",  "com.selbero.azimov.services.SyncAddRemoveAgendaItems");
			final Class<?> myClass = Util.getClassFromString(myClassString);

			// createRequest is not public, so it has to be looked up among the declared methods
			Method method = myClass.getDeclaredMethod("createRequest", new Class[]{Activity.class, IOnFinishListener.class, boolean.class});

			method.invoke(null, activity, onFinishListener, silent);

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	private static void createRequest(final Activity activity, final IOnFinishListener onFinishListener, final boolean silent){
		if(!silent){
			Crouton.showText(
					activity,
					R.string.syncing,
					Style.INFO);

		}
		HttpQueue.addTask(new SyncAddRemoveAgendaItems(activity, onFinishListener, silent));
	}


	/**
	 * Creates a request that adds or removes agenda items
	 *
	 * @param activity the activity on which the request is to be performed
	 * @param onFinishListener the listener that is to be notified once the request is completed
	 * @param silent whether no messages are to be shown
	 */
	public SyncAddRemoveAgendaItems(final Activity activity, final IOnFinishListener onFinishListener, final boolean silent) {
		mContext = activity;
		mActivity = activity;
		mOnFinishListener = onFinishListener;
		// Looked up once, when the request is built.
		mEventCode = CachePidTable.getInstance(mContext).getOriginalCodeFromPidFromPrefs(mContext);
		mSilent = silent;
	}

	@Override
	public String uri() {
		return Settings.getString("API_add_remove_agenda_items_url");
	}

	@Override
	protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
		super.onSendHeaders(conn);
		conn.setRequestProperty("Content-Type",
				"application/json");

		return false;
	}

	@Override
	protected void onRead(final HttpURLConnection conn) throws IOException {
		// The body is read only when the base class reports no error response. After the body is
		// logged, the listener hears true through onFullyFinished.
		final String error = errorResponse();
		if(TextUtils.isEmpty(error)){
			final String response = readString(conn);
			Log.i("SyncAddRemoveAgendaItems.onRead()", response);
			onFullyFinished(true);
		}
	}

	@Override
	protected void onFinish(final boolean ok) {
		// On failure the listener hears false at once on the calling thread. The connection alert
		// is posted to the UI thread, and it is skipped for silent requests or when the activity
		// is null or finishing.
		if (!ok) {
			mOnFinishListener.onFinish(ok);
			if(mActivity != null && !mActivity.isFinishing()){
				mActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						if(!mSilent){
							Crouton.showText(mActivity, R.string.internet_connection_error, Style.ALERT);
						}
					}
				});
			}
		}
	}

	/**
	 * The listener is called on the current thread. Only the error alert is posted with
	 * runOnUiThread, because it touches the activity's views.
	 */
	protected void onFullyFinished(final boolean succeeded){
		mOnFinishListener.onFinish(succeeded);
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!succeeded && !mSilent){
						Crouton.showText(mActivity, R.string.generic_error_msg, Style.ALERT);
					}
				}
			});
		}

	}

}
