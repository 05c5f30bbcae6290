/*
 * Lists friends who do not share their schedule and lets the user invite any of them. Tapping a
 * row sends an invite through FacebookUtil, and the outcome is shown as a toast naming the friend.
 * Rows come from a loader supplied by ShareMySchedule.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.FriendAdapter;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.services.ShareMySchedule;
import com.selbero.azimov.util.FacebookUtil;

public class InviteFriends_F  extends FriendsList_F {
	
	@Override
	protected void initAdaptater() {
		// Create an empty adapter we will use to display the loaded data.
		mFriendAdapter = new FriendAdapter(getActivity(), null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row's tag must hold the Friend that FriendAdapter bound to it.
						final ShareMySchedule.Friend friend = (ShareMySchedule.Friend) v.getTag();
						FacebookUtil.inviteFriendToShareHisSchedule(getActivity(), friend,
								new IOnFinishListener() {
							@Override
							public void onFinish(boolean success) {
								final String s;
								if (success) {
									s = getString(R.string.share_my_sched_invite_success, friend.name);
								} else {
									s= getString(R.string.share_my_sched_invite_fail, friend.name);
										
								}
								// The toast is posted to the UI thread, so it shows correctly
								// whichever thread calls onFinish.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
									}
								});
							}
						});

					}
				});
	}

	/**
	 * Left empty so this list has no header rows.
	 */
	@Override
	protected void addHeaders(MergeAdapter mergeAdapter, LayoutInflater inflater) {
	}
	@Override
	protected String getEmptyText() {
		return getString(R.string.share_my_sched_all_friends);
	}	

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The id is ignored, so every loader id gets the same query for friends who do not share.
		return ShareMySchedule.getInstance(getActivity()).getFriendsWhoDontShareCursorLoader(getActivity());
	}	

}
