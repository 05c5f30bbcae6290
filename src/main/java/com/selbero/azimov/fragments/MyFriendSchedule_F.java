/*
 * Shows a friend's favourite events in read-only form, reusing the favourites list while replacing
 * its header, its data source and its refresh step. The arguments must hold the friend's Facebook
 * id and name. onCreate reads the id, initHeader uses it for the profile picture, and
 * getCursorLoader uses it to load the events whose serials the friend favourited, in date order.
 * When no events load, onLoadFinished adds a single empty-list message beneath the header.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.services.ShareMySchedule;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

/**
 * This fragment shows a friends favorites.
 * <p/>
 * Note this class extends Favorites_EventsList_F we only override a few methods
 */
public class MyFriendSchedule_F extends Favorites_EventsList_F {

    private long mFriendFacebookId;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the key is missing, Bundle.getLong returns 0, and the picture and favourites lookups
        // then run with id 0.
        mFriendFacebookId = getArguments().getLong("key_friend_facebook_id");
    }

    public void initDataset() {
        super.initDataset();
        //hide reminders, not interested in them.
        mFavoriteEventAdapter.setHideReminders();
    }

    protected void initHeader(MergeAdapter mergeAdapter) {
        //Add the header.
        final View header = getActivity().getLayoutInflater().inflate(R.layout.details_header, null, false);
        final String friendName = getArguments().getString("key_friend_name");
        final TextView nameTv = (TextView) header.findViewById(R.id.name);
        nameTv.setText(friendName);
        final ImageView thumb = (ImageView) header.findViewById(R.id.thumb);
        ImageUtil.populateImageView(
                getActivity(),
                thumb,
                ShareMySchedule.getFriendProfilePictureUrl(mFriendFacebookId),
                R.drawable.placeholder_generic_index,
                true);

        // Added as the merge adapter's first piece, so before any rows load the adapter count is
        // 1.
        mergeAdapter.addView(header);
    }

    protected SqlCursorLoader getCursorLoader() {
        final Integer[] friendFavoriteSerials = ShareMySchedule.getInstance(
                getActivity()).getFriendFavoriteSerials(mFriendFacebookId);
        // Rows are limited to the serials the friend has shared and sorted by event date.
        return Event.getEventsFromSerialsOrderByDateCursorLoader(getActivity(), friendFavoriteSerials);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        //show an empty message when the friend has no favorites
        if (data.getCount() <= 0) {
            MergeAdapter adapter = (MergeAdapter) getListAdapter();
            // A count of exactly 1 means only the header is present, so a second empty load does
            // not add a second message; a list that already has rows never reaches this branch.
            if (adapter.getCount() == 1) {

                TextView tv = ViewUtil.makeEmptyListTextView(
                        getActivity(),
                        getString(R.string.my_friend_sched_no_fav));

                adapter.addView(tv);
            }
        }
    }

    @Override
    protected void refresh() {
        //this is read only view we don't support refresh here.
    }
}
