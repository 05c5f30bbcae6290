/*
 * Shows friends' posts at a place whose id and name come from the fragment arguments. initDataset
 * reads the arguments, builds a header with the place name and an ArrayAdapter over mFriends, and
 * then requests the posts from ShareUtil. The JSON reply's "data" array is parsed into objects,
 * which are appended to mFriends on the UI thread before the adapter is notified. Failures and
 * cancellations are only logged.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFbPlacesResultListener;
import com.selbero.azimov.util.ShareUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbPlacesFriendsList_F extends Azimov_F {

	private ListView mListView;
	private ArrayAdapter<JSONObject> mAdapter;

	/**
	 * Backing list of the adapter; appends to it happen inside a block synchronized on the list
	 * itself.
	 */
	private ArrayList<JSONObject> mFriends = new ArrayList<JSONObject>();
	private String mFbPlaceId, mFbPlaceName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fb_friends, container, false);
	}

	@Override
	protected void initDataset(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Either key may be absent: a missing id stays null and is passed on as is, and a missing
		// or empty name leaves the place label hidden.
		if (bundle != null) {
			if (bundle.containsKey("keyFbPlaceId")) {
				mFbPlaceId = bundle.getString("keyFbPlaceId");
			}
			if (bundle.containsKey("keyFbPlaceName")) {
				mFbPlaceName = bundle.getString("keyFbPlaceName");
			}
		}

		initUiElements();
		loadFriends();
	}

	private void initUiElements() {
		LinearLayout headerLL = (LinearLayout)getActivity().getLayoutInflater().
				inflate(R.layout.row_header_fb_friends, null, false);
		
		if (mFbPlaceName != null && mFbPlaceName.length() > 0) {
			// The name is formatted into the at_x string resource before it is shown.
			String location = getString(R.string.at_x, mFbPlaceName);
			TextView locationTv = (TextView)headerLL.findViewById(R.id.place); 
			locationTv.setText(location);
			locationTv.setVisibility(View.VISIBLE);
		}
		
		mListView = (ListView) getView().findViewById(R.id.listview);
		mListView.addHeaderView(headerLL);
		mAdapter = new ArrayAdapter<JSONObject>(getActivity(),
				R.layout.row_2lines_fb_friends, mFriends) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row;
				// A recycled row is reused; a new one is inflated only when none is passed in.
				if (convertView != null) {
					row = convertView;
				} else {
					row = getActivity()
							.getLayoutInflater()
							.inflate(R.layout.row_2lines_fb_friends, parent,
									false);
				}

				JSONObject item = getItem(position);

				String name = "";
				String statusMsg = "";
				try {
					// If "from" or its name is missing, the message is never read and the row
					// shows two empty lines; if only "message" is missing, the name still shows.
					name = item.getJSONObject("from").getString("name");
					statusMsg = item.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				TextView titleTV = (TextView) row.findViewById(R.id.title);
				titleTV.setText(name);

				TextView subtitleTv = (TextView) row.findViewById(R.id.subtitle);
				subtitleTv.setText(statusMsg);

				// hide some ui-elements
				ImageView thumbIv = ((ImageView) row
						.findViewById(R.id.thumbnail));
				// Friend rows show text only, so the thumbnail and arrow are hidden.
				thumbIv.setVisibility(View.GONE);

				ImageButton arrowIb = (ImageButton) row
						.findViewById(R.id.arrow);
				arrowIb.setVisibility(View.GONE);

				return row;
			}
		};

		mListView.setAdapter(mAdapter);
	}

	private void loadFriends() {
		// The listener's methods report the outcome: a successful load goes on to updateResults,
		// while a failure or cancellation only logs a line.
		ShareUtil.getFbFriendsAtPlace(getActivity(), mFbPlaceId,
				new OnFbPlacesResultListener() {

					@Override
					public void onFbPlacesResultLoad(String jsonString) {
						updateResults(jsonString);
					}

					@Override
					public void onFbPlacesResultFail(String message) {
						Log.d("tesT", "failed");
					}

					@Override
					public void onFbPlacesResultCancel() {
						Log.d("tesT", "canceled");
					}
				});
	}

	private void updateFriendsList() {
		mAdapter.notifyDataSetChanged();
	}

	private void updateResults(String jsonString) {
		JSONObject json;
		final ArrayList<JSONObject> results = new ArrayList<JSONObject>();
		try {
			synchronized (mFriends) {
				json = new JSONObject(jsonString);

				// Objects parsed before a JSONException are kept: if element 3 is not an object,
				// elements 0 to 2 are still added.
				JSONArray arr = json.getJSONArray("data");
				int resSize = arr.length();

				for (int i = 0; i < resSize; i++) {
					results.add(arr.getJSONObject(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Activity activity = getActivity();
		// If the fragment is detached by the time results arrive, they are dropped.
		if (activity == null) {
			return;
		}
		// The adapter data is changed and announced on the UI thread, as list views require.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (mFriends) {
					// Results are appended to any already listed rather than replacing them.
					mFriends.addAll(results);
				}
				updateFriendsList();
			}
		});
	}
}
