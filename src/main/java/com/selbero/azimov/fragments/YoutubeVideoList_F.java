package com.selbero.azimov.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnYoutubeVideoSelectedListener;
import com.selbero.azimov.interfaces.RssFeedStatusListener;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of videos loaded from the JSON feed whose URL arrives in the fragment arguments. Each row's
 * tag holds its player URL, and a click hands that URL to the activity.
 */
public class YoutubeVideoList_F extends AzimovList_F implements JsonUtil.OnJsonFeedListener {

	public static final String TAG = "YoutubeVideoList_F";

	private ListAdapter mAdapter;
	private String mYoutubeChannelUrl;
	// rss feed status listener
	private RssFeedStatusListener mRssStatusListener;
	// on Youtube video selected listener
	private OnYoutubeVideoSelectedListener mOnVideoSelectedListener;

	private View.OnClickListener mLinkOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			if (mOnVideoSelectedListener != null) {

				// get the youtube play url
				Object tag = view.getTag();
				// The tag is the String set in the adapter's getView, which replaces the
				// JSONObject tag set just before it. A row without a player URL keeps the
				// JSONObject tag and is ignored.
				if (!(tag instanceof String)) {
					return;
				}
				String url = (String) tag;
				mOnVideoSelectedListener.onYoutubeVideoSelected(url);
			}
		}

	};

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The hosting activity must implement both listener interfaces, otherwise these casts
		// throw ClassCastException.
		mOnVideoSelectedListener = (OnYoutubeVideoSelectedListener) getActivity();
		mRssStatusListener = (RssFeedStatusListener) getActivity();

		initAdapter();

		// get the params passed to this fragment
		final Bundle args = getArguments();

		// check if we have a channel url to load
		if ((args != null) && args.containsKey("com.selbero.azimov.model.Constants.KEY_URL")) {
			
			mYoutubeChannelUrl = args.getString("com.selbero.azimov.model.Constants.KEY_URL");
			
			// A null or empty URL starts no load, so no started or finished status is ever
			// reported.
			if(mYoutubeChannelUrl!=null && 0<mYoutubeChannelUrl.length()) {
				
				// load the Youtube channel data
				loadChannel(mYoutubeChannelUrl);	
			}
		}
	}

	protected void loadChannel(final String url) {

		final List<String> columns = new ArrayList<String>();
		JsonUtil.makeLoadJsonFeedAsyncTask(this).execute(url);
	}

	protected void initAdapter() {

	}

	@Override
	public void initDataset() {

	}

	@Override
	public void onJsonFeedLoadStarted() {
		
		if (mRssStatusListener != null) {
			mRssStatusListener.onRssFeedStartedLoading();
		}
	}

	@Override
	public void onJsonFeedLoadFinished(final JSONObject jsonFeed) {

		// only fill the list while we are attached to the activity
		if (getActivity() != null && jsonFeed != null) {

			final List<JSONObject> channelRows = new ArrayList<JSONObject>();
			try {

				// get the channel items
				JSONArray items = jsonFeed.getJSONObject("data")
						.getJSONArray("items");
				if (items != null) {

					for (int i = 0; i < items.length(); i++) {

						channelRows.add(items.getJSONObject(i));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Set the list adapter
			final ListAdapter adapter = new YoutubeVideoListAdapter(
					getActivity(), 0, channelRows, mLinkOnClickListener);
			// Each finished load builds a new adapter, replacing whatever list was shown before.
			setListAdapter(adapter);
		}

		// tell the activity that the rss feed ended loading
		if (mRssStatusListener != null) {
			// Finished is reported even when detached or given a null feed, so a started call is
			// always closed.
			mRssStatusListener.onRssFeedFinishedLoading();
		}
	}

	@Override
	public void onJsonFeedLoadFailed() {
		
		// tell the activity that the rss feed ended loading
		if (mRssStatusListener != null) {
			mRssStatusListener.onRssFeedFinishedLoading();
		}
		
	}

	/**
	 * Rows are indexed by thumbnail URL so that a finished download can find the row to update.
	 */
	private static class YoutubeVideoListAdapter extends
			ArrayAdapter<JSONObject> implements FileCache.Listener {

		private static final int MSG_UPDATE_THUMB = 1;
		private LayoutInflater mInflater;
		private View.OnClickListener mOnClickListener;
		protected Hashtable<String, View> mUriLookup = new Hashtable<String, View>();
		
		/**
		 * The no-argument Handler binds to the looper of the thread that builds the adapter.
		 * resourceLoaded posts here so that views are only touched on that thread.
		 */
		private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_UPDATE_THUMB:

					// get the uri string from the object
					String uri = ((String) msg.obj);
					if (uri != null) {

						// resolve the view matching this uri
						View viewToUpdate = mUriLookup.get(uri);
						if (viewToUpdate != null) {

							// update the imageview for this thumbnail
							ImageView thumbnail = (ImageView) viewToUpdate
									.findViewById(R.id.thumbnail);
							// Reads the bitmap again now that loading has finished. A null result
							// leaves the thumbnail unchanged.
							Bitmap b = ImageUtil.getBitmapFromUrl(uri, null);
							if (b != null) {

								// make the thumbnail visible
								thumbnail.setImageBitmap(b);
								thumbnail.setVisibility(View.VISIBLE);
							}
						}

					}

					break;
				}
			}
		};

		public YoutubeVideoListAdapter(final Context context,
				final int textViewResourceId, final List<JSONObject> objects,
				final View.OnClickListener onClickListener) {

			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			mOnClickListener = onClickListener;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			// inflate the layout for this data set
			if (row == null) {

				row = (View) mInflater.inflate(R.layout.row_1line, null);
			}

			// get the data for this element
			JSONObject item = getItem(position);

			// set the tag
			row.setTag(item);

			row.setOnClickListener(mOnClickListener);

			// resolve the thumbnail and title
			ImageView thumb = (ImageView) row.findViewById(R.id.thumbnail);
			TextView tv = (TextView) row.findViewById(R.id.title);

			// drop any thumbnail URL still mapped to this row from an earlier item
			mUriLookup.values().remove(row);

			try {

				// Keys are read in order. A missing one stops here and leaves the later views as
				// they were, which on a recycled row are the previous item's values.
				String videoUrl = item.getJSONObject("player").getString(
						"default");

				// tag the row with the video url
				row.setTag(videoUrl);

				tv.setText(item.getString("title"));

				final String thumbUrl = item.getJSONObject("thumbnail")
						.getString("sqDefault");

				// Registered before the fetch so that a callback fired during it can already find
				// the row.
				mUriLookup.put(thumbUrl, row);
				Bitmap b = ImageUtil.getBitmapFromUrl(thumbUrl, this);
				if (b != null) {

					// set the bitmap into the thumbnail view
					thumb.setImageBitmap(b);
					thumb.setVisibility(View.VISIBLE);
				} else {

					thumb.setImageDrawable(null);
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}

			return row;
		}

		/**
		 * The file and error are ignored. The update is posted either way, and the handler
		 * re-reads the bitmap itself.
		 */
		@Override
		public void resourceLoaded(final String uri,
				final File fileDownloaded, final String errorMsg,
				boolean newThread) {

			// post the thumbnail update to the handler's thread
			final Message msg = mHandler.obtainMessage();
			msg.what = MSG_UPDATE_THUMB;
			msg.obj = uri;
			mHandler.sendMessage(msg);
		}

	}

}
