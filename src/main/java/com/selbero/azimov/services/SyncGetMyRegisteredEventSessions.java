/*
 * Queues a GET request with a JSON content type to the configured registered-sessions URL. run
 * goes straight to reflect without the token or network checks made by run in the agenda requests.
 * reflect calls a static createRequest found on the class named by a setting, and that method adds
 * the request to HttpQueue. An error response or an HTTP 401 leads to onFullyFinished(false), and
 * other failures lead to onNetworkError.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.util.Util;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

public class SyncGetMyRegisteredEventSessions extends HttpRequest {

	public static final String PREF_USER_REGISTERED_SESSIONS = "PREF_USER_REGISTERED_SESSIONS";

	protected static final String TAG = "SyncGetMyRegisteredEventSessions";

	protected Context mContext;

	protected final Activity mActivity;

	protected IOnFinishListener mOnFinishListener;

	public static void run(final Activity activity, final IOnFinishListener onFinishListener){
		reflect(activity, onFinishListener);
	}

	private static void reflect(final Activity activity, final IOnFinishListener onFinishListener){
		try{
			final String myClassString = Settings.getString("CONFIG_favorite_sync_getmyregisteredeventsessions_class", "com.selbero.azimov.services.SyncGetMyRegisteredEventSessions");
			final Class<?> myClass = Util.getClassFromString(myClassString);

			// The parameter types must match exactly, and the method must be declared on the
			// configured class itself. Any reflection failure is printed and leaves the request
			// unqueued.
			Method method = myClass.getDeclaredMethod("createRequest", new Class[]{Activity.class, IOnFinishListener.class});

			method.invoke(null, activity, onFinishListener);

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	private static void createRequest(final Activity activity, final IOnFinishListener onFinishListener){
		HttpQueue.addTask(new SyncGetMyRegisteredEventSessions(activity, onFinishListener));
	}

	public SyncGetMyRegisteredEventSessions(final Activity activity, final IOnFinishListener onFinishListener) {
		mContext = activity;
		mActivity = activity;
		mOnFinishListener = onFinishListener;
	}

	@Override
	protected String writeMethod() {
		return "GET";
	}

	@Override
	public String uri() {
		return Settings.getString("API_user_registered_sessions_url");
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
		// An empty or null error string from the base class means the body can be read; here the
		// body is only logged.
		if(TextUtils.isEmpty(error)){
			final String response = readString(conn);
			Log.i("SyncGetMyRegisteredEventSessions.onRead()", response);


		}else{
			onFullyFinished(false);
		}
	}

	@Override
	protected void onFinish(final boolean ok) {
		if (!ok) {
			// 401 is HTTP Unauthorized, handled apart from connection-level failures.
			if(getErrorCode() == 401){
				onFullyFinished(false);
			}else{
				onNetworkError();
			}
		}
	}

	protected void onFullyFinished(final boolean succeeded){
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});
		}
	}

	protected void onNetworkError(){
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});
		}

	}

}
