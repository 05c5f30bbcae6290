package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.services.AttendeeSyncApi;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's own attendee profile, shown like any attendee's (AttendeeDetails_F). The user is the
 * attendee of the cached attendee list whose email is the name the user signed in with, or whose
 * serial is the list's "me" after a confirmation-code login.
 */
public class MyDetails_F extends AttendeeDetails_F {

	/**
	 * Prefs key of the name the user signed in to the attendee list with (AttendeeSyncApi)
	 */
	private static final String PREF_ATTD_SYNC_USERNAME = "attd_sync_username";

	private boolean mFound;

	/**
	 * The host passes its intent's extras, which are null when it was started without any.
	 */
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args != null ? args : new Bundle());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null && !args.containsKey(AttendeeSyncApi.EXTRA_ATTENDEE_JSON)) {
			JSONObject me = findMyAttendee();
			if (me != null) {
				args.putString(AttendeeSyncApi.EXTRA_ATTENDEE_JSON, me.toString());
			}
		}
		mFound = args != null && args.containsKey(AttendeeSyncApi.EXTRA_ATTENDEE_JSON);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!mFound) {
			Crouton.showText(getActivity(), R.string.failed_to_load, Style.ALERT);
		}
	}

	/**
	 * @return the attendee of the cached list with the signed in email (or, after a confirmation-code
	 *         login, the list's "me"), null if there is none
	 */
	private JSONObject findMyAttendee() {
		String userName = Prefs.getInstance(getActivity()).get(PREF_ATTD_SYNC_USERNAME, "");
		String json = AttendeeSyncApi.getInstance().getAttendeesJsonString(getActivity());
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject list = new JSONObject(json);
			JSONArray attendees = list.getJSONArray("attendees");
			for (int i = 0; i < attendees.length(); i++) {
				JSONObject attendee = attendees.getJSONObject(i);
				// a confirmation-code login saves no name: the list names the attendee it was sent to
				if (TextUtils.isEmpty(userName) ? attendee.optInt("serial") == list.optInt("me", -1)
						: userName.equalsIgnoreCase(attendee.optString("email"))) {
					return attendee;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
