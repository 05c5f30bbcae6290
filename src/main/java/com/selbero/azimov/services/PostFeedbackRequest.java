/*
 * Submits feedback answers for one event. The constructor serializes the answers, the event serial
 * and the value of Util.deviceUniqueId to JSON, URL-encodes it and fixes the whole request URL
 * once, so later changes to the answer list are not sent. onSendHeaders adds a JSON content type
 * and basic-auth credentials from Settings, and onWrite supplies no body object. onRead turns the
 * server's JSON reply into onSuccess or onFailure on the listener, and onFinish also reports
 * onFailure when the transfer itself fails.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.util.Log;

import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.favorites.FeedbackAnswer;
import com.selbero.azimov.util.DataUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.FeedbackViewGroup;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PostFeedbackRequest extends HttpRequest {
	private static String TAG = PostFeedbackRequest.class.getSimpleName();

	private String mUrl;
	private Context mContext;
	private int mEventSerial;
	private ArrayList<FeedbackAnswer> mAnswers;
	private FeedbackViewGroup.FeedbackResultListener mListener;

	public PostFeedbackRequest(Context context, int eventSerial, ArrayList<FeedbackAnswer> answers,
			FeedbackViewGroup.FeedbackResultListener listener) {
		// Fields are assigned before buildJsonDoc runs below, because it reads mAnswers,
		// mEventSerial and mContext.
		mContext = context;
		mEventSerial = eventSerial;
		mAnswers = answers;
		mListener = listener;
		// If utf-8 encoding were rejected, jsonParam stays empty and the URL ends with a bare
		// "&json=".
		String jsonParam = "";
		try {
			jsonParam = URLEncoder.encode(buildJsonDoc(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		mUrl = Settings.getString("feedback_api_url") + "&cid="
				+ Settings.getString("cid") + "&pid=" + Model.getPid(mContext)
				+ "&json=" + jsonParam;
	}

	@Override
	protected void onFinish(boolean success) {
		if (!success) {
			mListener.onFailure(0, null);
			Log.e(TAG, getErrorMessage());
		}
	}

	@Override
	public String uri() {
		return mUrl;
	}

	@Override
	protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
		// Base class headers are set first so the values below replace any with the same name.
		super.onSendHeaders(conn);
		conn.setRequestProperty("Content-Type", "application/json");

		set_basic_auth(conn,
				Settings.getString("feedback_http_auth_username"),
				Settings.getString("feedback_http_auth_password"));
		return false;
	}

	@Override
	protected Object onWrite() throws IOException {
		Log.i(TAG, "onWrite");
		return null;
	}

	/**
	 * Creates json doc for feedback in post request
	 * {"data":{"1":"<answer1>","2":"<answer2>","3":"<answer3>"}
	 * ,"event":"<event_serial_id>","user":"<device_unique_id>"}
	 */
	protected String buildJsonDoc() {
		String jsonDoc = null;
		JSONObject object = new JSONObject();

		try {
			JSONObject datObject = new JSONObject();
			// Keys are question serials as strings. A repeated serial overwrites the earlier
			// answer, and an empty list gives "data":{}. Example: serial 3 answered "Good" for
			// event 42 yields {"data":{"3":"Good"},"event":"42","user":...}.
			for (FeedbackAnswer answer : mAnswers) {
				datObject.put(String.valueOf(answer.getQuestionSerial()), answer.getAnswer());
			}

			object.put("data", datObject);
			object.put("event", String.valueOf(mEventSerial));
			object.put("user", Util.deviceUniqueId(mContext));

			jsonDoc = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonDoc;

	}

	/**
	 * Parse json response
	 */
	@Override
	protected void onRead(HttpURLConnection conn) throws IOException {
		String jsonReceived = readString(conn);
		// An empty body counts as failure, as does unparseable JSON.
		if (jsonReceived.length() > 0) {
			JSONObject jso;
			try {
				jso = new JSONObject(jsonReceived);
			} catch (JSONException e) {
				e.printStackTrace();
				mListener.onFailure(0, null);
				return;
			}

			// an "error" field means the web server reported an error
			try {
				// A missing "error" key throws and is swallowed, so parsing moves on to "success";
				// any present value ends as failure.
				String error = jso.getString("error");
				if (error != null) {
					mListener.onFailure(0, null);
					Log.e(TAG, "json get error: " + error);
					return;
				}
			} catch (JSONException e) {
			}

			try {
				String success = jso.getString("success");
				if (DataUtil.isStringEmpty(success)) {
					mListener.onFailure(0, null);
					Log.e(TAG, "web server returns nothing");
					return;
				}

				// parseBoolean accepts only "true" in any case, so "1" or "yes" is reported as
				// failure; a missing "success" key lands in the catch below.
				if (Boolean.parseBoolean(success)) {
					mListener.onSuccess();
				} else {
					mListener.onFailure(0, null);
					Log.e(TAG, getErrorMessage());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mListener.onFailure(0, null);
			}
		} else {
			mListener.onFailure(0, null);
			Log.e(TAG, getErrorMessage());
		}
	}
}
