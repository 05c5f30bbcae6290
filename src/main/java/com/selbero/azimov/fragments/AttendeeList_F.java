/*
 * Shows the attendee list. On activity creation an AsyncTask reads the cached attendee JSON off
 * the UI thread. On success, showContent stacks an optional My Profile row, an optional favorites
 * link and the full attendee adapter into a MergeAdapter. Tapping a row opens the detail screen
 * with that attendee's JSON string, and tapping favorite flips the stored favorite and refreshes
 * the adapter. mWasLoaded gates showContent, so nothing is displayed until a read succeeds.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.AttendeeDetails_Activity;
import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.FavAttendeeList_Activity;
import com.selbero.azimov.MyDetails_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.favorites.AttendeeFavorites;
import com.selbero.azimov.services.AttendeeSyncApi;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeList_F extends AzimovList_F {

	/**
	 * Replaced as a whole by the background read's list on success; the adapter is built from it
	 * only in showContent.
	 */
	private ArrayList<JSONObject> mAllAttendees = new ArrayList<JSONObject>();

	private MergeAdapter mMergeAdapter;
	private AttendeeAdapter mAllAttendeesAdapter;

	/**
	 * Set true only after a successful read; showContent shows nothing until then.
	 */
	private boolean mWasLoaded;

	// Listener callbacks
	private View.OnClickListener mAttendeeOnClickLister = new View.OnClickListener() {
		public void onClick(View v) {
			// Each row view's tag must hold its attendee JSONObject. The detail fragment parses
			// this string back under the same extra key.
			JSONObject obj = (JSONObject) v.getTag();

			Intent intent = new Intent(getActivity(),
					AttendeeDetails_Activity.class);
			intent.putExtra("com.selbero.azimov.model.AttendeeSyncApi.EXTRA_ATTENDEE_JSON", obj.toString());
			startActivity(intent);
		}
	};

	private android.view.View.OnClickListener mAttendeeFavOnClickLister = new View.OnClickListener() {
		public void onClick(View v) {
			JSONObject obj = (JSONObject) v.getTag();

			// Toggles the stored favorite for this attendee, then notifies the merge adapter so
			// the rows redraw with the new state.
			AttendeeFavorites.invertAttendeeFavorite(getActivity(), obj);

			if (mMergeAdapter != null) {
				mMergeAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		
		// loading message
		setEmptyText(getString(R.string.loading));

		// asyncReadAttendeesFromCache() worker thread uses activity context
		// therefore we need onActivityCreated for example
		asyncReadAttendeesFromCache();
	}
	
	@Override
	protected void initDataset() {

		// Only analytics here; the list content arrives from the async read started in
		// onActivityCreated, not from initDataset.
		initGA();
	}

	private void showContent() {
		Activity activity = getActivity();
		// don't show content if activity is invalid
		if (activity != null && mWasLoaded) {

			// A new MergeAdapter on each call, so showing again rebuilds the sections instead of
			// appending duplicates.
			mMergeAdapter = new MergeAdapter();

			// view my profile
			if (Settings.getBoolean("CONFIG_attendees_show_my_profile", true))
				appendMyProfile(activity);

			// favorites
			if (Settings.getBoolean("CONFIG_enable_attendee_favorites",
					false)) {
				appendFavAttendees(activity);
			}

			// attendees
			appendAllAttendees(activity);

			getListView().setAdapter(mMergeAdapter);
			setListShown(true);
		}
	}

	private void appendMyProfile(Activity activity) {
		// MY PROFILE
		mMergeAdapter.addView(ViewUtil.makeListHeaderItem(activity,
				"My Profile"));

		LayoutInflater inflater = activity.getLayoutInflater();
		View myProfileView = inflater.inflate(R.layout.row_1line, null, false);
		myProfileView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						MyDetails_Activity.class);
				startActivity(intent);

			}

		});
		TextView myProfileTitleView = (TextView) myProfileView
				.findViewById(R.id.title);
		myProfileTitleView.setText("View/Edit my profile");
		mMergeAdapter.addView(myProfileView);
	}

	private void appendFavAttendees(Activity activity) {
		// The same configured title, empty by default, labels both the section header and the row
		// that opens the favorites screen.
		String title = Settings.getString(
				"SEMANTICS_attendee_list_fav_title", "");
		mMergeAdapter.addView(ViewUtil.makeListHeaderItem(activity, title));

		View attView = activity.getLayoutInflater().inflate(R.layout.row_1line,
				null, false);
		attView.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
		((ImageView) attView.findViewById(R.id.thumbnail))
				.setImageResource(R.drawable.placeholder_generic_index);
		TextView attViewTitle = (TextView) attView.findViewById(R.id.title);
		attViewTitle.setText(title);
		attView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						FavAttendeeList_Activity.class);
				startActivity(intent);
			}
		});

		mMergeAdapter.addView(attView);

	}

	private void appendAllAttendees(Activity activity) {
		String title = Settings.getString(
				"SEMANTICS_attendee_list_attendees_title", "");
		mMergeAdapter.addView(ViewUtil.makeListHeaderItem(activity, title));

		// Wraps the loaded attendees with both click listeners; these rows come after the profile
		// and favorites sections.
		mAllAttendeesAdapter = new AttendeeAdapter(activity, mAllAttendees,
				mAttendeeOnClickLister, mAttendeeFavOnClickLister);
		mMergeAdapter.addAdapter(mAllAttendeesAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Null until the first successful load. Once loaded, the rows redraw each time the screen
		// resumes.
		if (mMergeAdapter != null)
			mMergeAdapter.notifyDataSetChanged();
	}

	// #############################################################
	// Static Cache Rehydrate
	// #############################################################

	public void asyncReadAttendeesFromCache() {
		// Reads the cached JSON string, parses its "attendees" array and collects each object. Any
		// parse failure returns false without a partial list, and onPostExecute records the
		// outcome under the Prefs key "attd_sync_was_cache_good". Example: three entries where the
		// second is not an object gives false, and the shown list is left unchanged.
		new AsyncTask<Context, Void, Boolean>() {
			Context mContext;
			// Read apart from the shown list, which replaces it on the UI thread once all is read.
			ArrayList<JSONObject> mReadAttendees = new ArrayList<JSONObject>();

			@Override
			protected Boolean doInBackground(Context... params) {
				boolean ret;

				// The context is kept for the Prefs write in onPostExecute; it is the activity
				// passed to execute.
				mContext = params[0];

				String jsonString = AttendeeSyncApi.getInstance()
						.getAttendeesJsonString(mContext);

				// A null string from the cache counts as a failed read.
				if (jsonString != null) {
					// note all (even slight) time comsuming operations are
					// deliberately
					// scheduled in asynctask worker thread
					JSONObject object;
					try {
						object = new JSONObject(jsonString);
					} catch (JSONException e) {
						e.printStackTrace();
						ret = false;
						// early return
						return Boolean.valueOf(ret);
					}

					JSONArray attendees;
					try {
						attendees = object.getJSONArray("attendees");
					} catch (JSONException e) {
						e.printStackTrace();
						ret = false;
						// early return
						return Boolean.valueOf(ret);
					}
					
					// no exceptions, our assumed success
					ret = true;

					int size = attendees.length();

					for (int i = 0; i < size; i++) {
						JSONObject attendee;
						try {
							attendee = attendees.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
							ret = false;
							// Clearing discards entries already collected, so a malformed element
							// never leaves a partial list behind.
							mReadAttendees.clear();
							return Boolean.valueOf(ret);
						}
						mReadAttendees.add(attendee);
					}
				} else {
					ret = false;
				}
				return Boolean.valueOf(ret);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				boolean ret = result.booleanValue();

				// notify cache status
				if (ret == true) {
					// just write our success
					if (mContext != null)
						Prefs.getInstance(mContext).put(
								"attd_sync_was_cache_good", true);

					// show list
					mAllAttendees = mReadAttendees;
					// Must be set before showContent, which checks it.
					mWasLoaded = true;
					showContent();
				} else {
					// write some sort of status to prefs
					if (mContext != null)
						Prefs.getInstance(mContext).put(
								"attd_sync_was_cache_good", false);

					// notify user about failure
					mWasLoaded = false;
					// On failure the list stays hidden and the empty text reports the error, while the
					// screen is still there.
					if (getActivity() != null)
						setEmptyText(getString(R.string.failed_to_load));
				}
			}
		}.execute(this.getActivity());
	}

	/**
	 * Google analytics stuff. Call this from initDataset if you do some
	 * additional async loading within initDataset. Alternatively override this
	 * in a subclass to initialize according to arguments for the list view.
	 */
	protected void initGA() {

		// The page URI is pid/screen title; the cast requires the host activity to be an
		// Azimov_Activity.
		mGAPageUri = Model.getPid(getActivity()) + "/"
				+ ((Azimov_Activity) getActivity()).getAzimovTitle();

		mGATrackPage = true;
	}

}
