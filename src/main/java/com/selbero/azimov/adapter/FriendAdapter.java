/*
 * Binds cursor rows of friends to single-line rows: a Friend is built from the _id and name
 * columns, its name becomes the title, and its profile thumbnail URL is loaded into the image. The
 * Friend is stored as the row's tag, so the click listener, set again on every bind, can read it.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.services.ShareMySchedule;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.view.RowAdapter;

public class FriendAdapter extends RowAdapter {

	private View.OnClickListener mOnClickListener;

	public FriendAdapter(Context context, Cursor cursor, View.OnClickListener onClickListener) {
		super(context, cursor);
		mOnClickListener = onClickListener;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// No parent is given, so the layout root's layout_ attributes are not applied here.
		View view = LayoutInflater.from(mContext).inflate(R.layout.row_1line, null, false);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Column indexes are looked up by name on every bind, not cached.
		ShareMySchedule.Friend friend = new ShareMySchedule.Friend(cursor.getLong(cursor.getColumnIndex("_id")),
				cursor.getString(cursor.getColumnIndex("name")));
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(friend.name);
		String pictureUrl = ShareMySchedule.getFriendProfileThumbnailUrl(friend.facebookId);
		ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		ImageUtil.populateImageView(context, thumbnail, pictureUrl,
				R.drawable.placeholder_generic_index, true);
		view.setTag(friend);
		view.setOnClickListener(mOnClickListener);
	}
}
