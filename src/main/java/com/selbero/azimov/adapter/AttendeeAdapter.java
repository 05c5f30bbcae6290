/*
 * Binds attendee JSON objects to reusable two-line rows: the title is first and last name, the
 * subtitle joins position and affiliation, a favorite button appears when the attendee favorites
 * setting is on, and a thumbnail loads from the photo URL. Each row and its favorite button are
 * tagged with the item's JSONObject, so the listeners passed to the constructor can tell which
 * attendee was tapped. A missing JSON key is caught and logged, which leaves that part blank or
 * hidden. The handler shows a bitmap stored in an ImageView's tag when it gets an MSG_IMG message.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.favorites.AttendeeFavorites;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to display a list of attendees
 * 
 */
public class AttendeeAdapter extends ArrayAdapter<JSONObject> {

	/**
	 * Message code the handler below reacts to; any other code goes to the default Handler
	 * behavior.
	 */
	private static final int MSG_IMG = 11;

	private LayoutInflater mInflater;
	private View.OnClickListener mOnClickListener;
	private View.OnClickListener mFavListener;

	public AttendeeAdapter(Context context, List<JSONObject> objects, View.OnClickListener onClickListener,
			View.OnClickListener favListener) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
		mOnClickListener = onClickListener;
		mFavListener = favListener;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;

		// A recycled row still shows the previous attendee, so every field below is reset or
		// overwritten before the row is returned.
		if (convertView != null)
			v = convertView;
		else
			v = mInflater.inflate(R.layout.row_2lines, null, false);

		JSONObject item = this.getItem(position);

		((TextView) v.findViewById(R.id.title)).setText("");

		// The title is cleared just above, so a recycled row never keeps the previous name when
		// this block throws.
		try {
			// throws if the item has no serial, which skips the title
			item.getInt("serial");

			String firstName = item.getString("first_name");
			String lastName = item.getString("last_name");

			TextView title = (TextView) v.findViewById(R.id.title);
			title.setText(firstName + " " + lastName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ImageButton favorite = (ImageButton) v.findViewById(R.id.favorite);
		View favoriteSeparator = v.findViewById(R.id.favorite_separator);

		// The setting defaults to false, so the button and its separator stay hidden unless the
		// flag is on.
		if (Settings.getBoolean("CONFIG_enable_attendee_favorites", false) == true) {
			favorite.setVisibility(View.VISIBLE);
			favoriteSeparator.setVisibility(View.VISIBLE);
			favorite.setOnClickListener(mFavListener);
			favorite.setTag(item);

			// The background is set on every bind from the stored favorite state, because a
			// recycled button would otherwise keep the previous attendee's state.
			favorite.setBackgroundResource(Favorites.getDrawableResource(AttendeeFavorites.isAttendeeFavorite(
					this.getContext(), item)));
		} else {
			favorite.setVisibility(View.GONE);
			favoriteSeparator.setVisibility(View.GONE);
		}

		// Try to get the position
		String pos = null;
		try {
			pos = item.getString("position");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Try to get the affiliation
		String affiliation = null;
		try {
			affiliation = item.getString("affiliation");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Create array list that will hold the parts of our sub-title
		ArrayList<String> arr = new ArrayList<String>();

		// If we have the position, add it to the array list
		if (pos != null && pos.length() > 0)
			arr.add(pos);

		// If we have the affiliation, add it to the array list
		if (affiliation != null && affiliation.length() > 0)
			arr.add(affiliation);

		// Join the array list into string
		String combined = ArrayUtil.joinArrayList(arr, ", ");

		// Missing or empty parts are skipped: position "Engineer" with an empty affiliation gives
		// "Engineer", and both present give "Engineer, Research Lab".
		TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
		subtitle.setText(combined);

		// Load the image
		v.findViewById(R.id.thumbnail).setVisibility(View.GONE);
		try {
			// If the photo key is missing this throws before the thumbnail is made visible, so it
			// stays hidden as set just above.
			String photoUrl = item.getString("photo");
			ImageView thumbnailIV = (ImageView) v.findViewById(R.id.thumbnail);
			thumbnailIV.setVisibility(View.VISIBLE);
			ImageUtil.populateImageView(this.getContext(), thumbnailIV, photoUrl, R.drawable.placeholder_generic_index);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Add the entire object as the tag
		v.setTag(item);

		v.setOnClickListener(mOnClickListener);

		return v;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Created on the thread that constructs the adapter, so its messages are handled on that
	 * thread's looper.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_IMG) {
				try {
					ImageView v = (ImageView) msg.obj;
					// Expects the bitmap in the ImageView's tag; a null tag leaves the image as it
					// was, and a failed cast is swallowed.
					Bitmap b = (Bitmap) v.getTag();

					if (b != null)
						v.setImageBitmap(b);
				} catch (Exception e) {

				}
			} else {
				super.handleMessage(msg);
			}
		}
	};
}
