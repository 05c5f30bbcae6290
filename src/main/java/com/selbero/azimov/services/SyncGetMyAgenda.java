/*
 * Fetches the user's agenda from the configured URL and reports completion through
 * IOnProgressDialogListener.finishOnUI. run checks for an authorize URL, a stored token and a
 * connection, and it refreshes an expired token first. reflect then calls createRequest on a
 * configurable class, which queues the request on HttpQueue. Both branches of onRead and a failed
 * onFinish call finishOnUI on the UI thread, provided the activity is still alive and a listener
 * was given.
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
import com.selbero.azimov.interfaces.IOnProgressDialogListener;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

public class SyncGetMyAgenda extends HttpRequest {

	protected static final String TAG = "SyncGetMyAgenda";

	protected Context mContext;

	protected Activity mActivity;

	protected IOnProgressDialogListener mProgressDialogListener;

	protected String mOriginalCode;

	/**
	 * When a token is stored but there is no connection, the method returns without calling
	 * finishOnUI. When no token is stored, the authentication screen opens only if
	 * internetConnected reports a connection. When no authorize URL is configured, finishOnUI is
	 * called directly on the calling thread.
	 */
	public static void run(final Activity activity, final IOnProgressDialogListener progressDialogListener){

		//Check if url config is present
		if(!TextUtils.isEmpty(Settings.getString("API_authorize_url"))){
			//We have url for this config, now continue to check if we have a token
			if(!TextUtils.isEmpty(PrefsGlobal.getInstance(activity).get(Sync.PREF_GLOBAL_SYNC_TOKEN, ""))){
				//We have a token, now check if there is an internet connection
				//If there is internet, then continue with request,
				//otherwise, there is nothing to do here. Just return...
				if(NetworkUtil.isInternetConnected(activity)){
					// A stored value of 0, which is the default when the key is absent, is always
					// in the past. A first run therefore refreshes the token before the request is
					// queued.
					final long timeExpires = PrefsGlobal.getInstance(activity).get(Sync.PREF_GLOBAL_SYNC_TOKEN_EXPIRES, 0L);

					if(System.currentTimeMillis() > timeExpires){
						//The token needs to be re-asked for, so do that first
						SyncRefreshTokenRequest.run(activity, new IOnFinishListener(){

							@Override
							public void onFinish(boolean succeeded) {
								if(succeeded){
									reflect(activity, progressDialogListener);
								}else{
									activity.startActivity(new Intent(activity, AttendeeAuthentication_Activity.class));
								}
							}
						});
					}else{
						reflect(activity, progressDialogListener);
					}
				}
			}else{
				if(NetworkUtil.internetConnected(activity)){
					activity.startActivity(new Intent(activity, AttendeeAuthentication_Activity.class));
				}
			}
		}else{
			if(progressDialogListener != null){
				progressDialogListener.finishOnUI();
			}
		}
	}

	private static void reflect(final Activity activity, final IOnProgressDialogListener progressDialogListener){
		try{
			final String myClassString = Settings.getString("CONFIG_favorite_sync_getmyagenda_class",  "com.selbero.azimov.services.SyncGetMyAgenda");
			final Class<?> myClass = Util.getClassFromString(myClassString);

			// getDeclaredMethod sees only methods declared on that exact class, so the configured
			// class must declare its own static createRequest(Activity,
			// IOnProgressDialogListener). Lookup or invoke failures are printed, and nothing is
			// queued.
			Method method = myClass.getDeclaredMethod("createRequest", new Class[]{Activity.class, IOnProgressDialogListener.class});

			method.invoke(null, activity, progressDialogListener);

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	private static void createRequest(final Activity activity, final IOnProgressDialogListener progressDialogListener){
		HttpQueue.addTask(new SyncGetMyAgenda(activity, progressDialogListener));
	}


	public SyncGetMyAgenda(final Activity activity, final IOnProgressDialogListener progressDialogListener) {
		mContext = activity;
		mActivity = activity;
		mProgressDialogListener = progressDialogListener;
	}

	@Override
	public String uri() {
		return Settings.getString("API_get_my_agenda_url");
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
		final String error = errorResponse();
		if(TextUtils.isEmpty(error)){
			final String response = readString(conn);
			Log.i("SyncGetMyAgenda.onRead()", response);
			onFullyFinished(true);

		}else{
			onFullyFinished(false);
		}
	}

	@Override
	protected void onFinish(final boolean ok) {
		// A failed request shows the connection alert with no silent check, because this class has
		// no silent flag. It still calls finishOnUI afterwards.
		if (!ok) {
			if (mActivity != null && !mActivity.isFinishing()) {
				mActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						Crouton.showText(mActivity, R.string.internet_connection_error, Style.ALERT);

						if(mProgressDialogListener != null){
							mProgressDialogListener.finishOnUI();
						}
					}
				});
			}
		}
	}

	protected void onFullyFinished(final boolean succeeded){

		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mProgressDialogListener != null){
						mProgressDialogListener.finishOnUI();
					}

				}
			});
		}

	}

}
