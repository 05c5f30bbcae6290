/*
 * Lists the user's favorite attendees under one header row in a merged list. Tapping a row opens
 * the attendee details with the row's JSON passed as a string extra; tapping the favorite control
 * toggles that favorite through AttendeeFavorites and refreshes the merged adapter. initDataset
 * sets the page URI, builds the header and adapter, and shows the list with a no-favorites empty
 * text.
 */
package com.selbero.azimov.fragments;

import android.content.Intent;
import android.view.View;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.AttendeeDetails_Activity;
import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.favorites.AttendeeFavorites;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class FavAttendeeList_F extends AzimovList_F {

	private MergeAdapter mMergeAdapter;

	private AttendeeAdapter mFavAttendeesAdapter;

	/**
	 * appendFavAttendees replaces this with the loaded favorites and hands that list to both the
	 * adapter and invertAttendeeFavorite.
	 */
	private ArrayList<JSONObject> mFavAttendees = new ArrayList<JSONObject>();

	private View.OnClickListener mAttendeeOnClickLister = new View.OnClickListener() {
		public void onClick(View v) {
			// The row tag must be the attendee JSONObject, or this cast fails.
			JSONObject attendee = (JSONObject) v.getTag();
			Intent intent = new Intent(getActivity(), AttendeeDetails_Activity.class);
			intent.putExtra("com.selbero.azimov.model.AttendeeSyncApi.EXTRA_ATTENDEE_JSON", attendee.toString());
			startActivity(intent);
		}
	};

	private View.OnClickListener mAttendeeFavOnClickLister = new View.OnClickListener() {
		public void onClick(View v) {
			JSONObject obj = (JSONObject) v.getTag();
			AttendeeFavorites.invertAttendeeFavorite(getActivity(), obj, mFavAttendees);
			// Refresh the adapter
			if (mMergeAdapter != null) {
				mMergeAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void initDataset() {
		initGA();
		mMergeAdapter = new MergeAdapter();
		appendFavAttendees();
		getListView().setAdapter(mMergeAdapter);

		setListShown(true);
		setEmptyText(getString(R.string.no_favorites));
	}

	private void appendFavAttendees() {

		// An empty title is used when the setting is absent.
		String title = Settings.getString("SEMANTICS_attendee_list_fav_title", "");

		mMergeAdapter.addView(ViewUtil.makeListHeaderItem(getActivity(), title));

		mFavAttendees = AttendeeFavorites.getAttendeeFavorites(getActivity());

		mFavAttendeesAdapter = new AttendeeAdapter(getActivity(), mFavAttendees,
				mAttendeeOnClickLister, mAttendeeFavOnClickLister);

		mMergeAdapter.addAdapter(mFavAttendeesAdapter);
	}

	@Override
	protected void initGA() {
		mGAPageUri = Model.getPid(getActivity()) + "/" 
				+ ((Azimov_Activity) getActivity()).getAzimovTitle() + "/favorites";
		mGATrackPage = true;
	}

}
