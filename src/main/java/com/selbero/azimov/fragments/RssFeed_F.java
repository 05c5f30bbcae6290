/*
 * Shows an RSS feed as a list. The feed URL comes from the fragment arguments in `initDataset`.
 * `onActivityCreated` starts an asynchronous load through `RssUtil` when a URL is present, and the
 * listener callbacks replace the list adapter with the parsed items. Tapping a row opens the
 * item's link, or its "pageUrl" custom tag, in `WebView_Activity`. The host activity must
 * implement `RssFeedStatusListener` and be an `Azimov_Activity`, because both are cast from
 * `getActivity()`.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.WebView_Activity;
import com.selbero.azimov.interfaces.RssFeedStatusListener;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.RssUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.raltanix.rss.RSSFeed;
import org.raltanix.rss.RSSItem;

/**
 * A simple RSS feed viewer
 */
public class RssFeed_F extends AzimovList_F implements RssUtil.LoadRssFeedListener {

    /**
     * Current RSS feed URL
     */
    String mRssUrl;

    /**
     * A listener for status updates
     */
    private RssFeedStatusListener mRssStatusListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set the listener
        mRssStatusListener = (RssFeedStatusListener) getActivity();
        
        // A null or empty URL starts no load and reports nothing to the status listener.
        if(mRssUrl != null && mRssUrl.length() > 0){
            loadRssFeed(mRssUrl);
        }
    }

    /**
     * When initiating data, read the RSS feed URL from the arguments
     */
    @Override
    protected void initDataset() {
        Bundle args = getArguments();
        // Without the key, `mRssUrl` keeps its previous value and the GA fields are not set.
        if (args != null && args.containsKey("com.selbero.azimov.RssFeed_Activity.EXTRA_FEED_URL")) {

            // set the URL
            mRssUrl = args.getString("com.selbero.azimov.RssFeed_Activity.EXTRA_FEED_URL");
            
            // set GA
            initGA();

        }
    }

    /**
     * Goes to URI
     * 
     * @param link
     *            URI that will be opened
     */
    private void openUri(final String link) {
        // A null link, meaning the item had neither a link nor a pageUrl, makes the click do
        // nothing.
        if (link != null) {
            Intent intent = new Intent(getActivity(), WebView_Activity.class);
            intent.putExtra("com.selbero.azimov.fragments.WebView_F.EXTRA_URL", link);
            // The top-level index is forwarded to the web view activity, which requires the host
            // to be an `Azimov_Activity`.
            intent.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX",
                    ((Azimov_Activity) getActivity()).getTopLevelIndex());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Called when a list item is clicked on
     */
    private final View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the `RSSItem` stored by `getView`, so it is always set for rows built by
            // this adapter.
            RSSItem item = (RSSItem) v.getTag();
            if (item != null) {
                Uri uri = item.getLink();
                String pageUrl = item.getCustomTag("pageUrl");

                String link = null;
                // The item's own link wins; for example, an empty link with a pageUrl of "p" opens
                // "p".
                if (uri != null && uri.toString().length() > 0) {
                    link = uri.toString();
                } else if (pageUrl != null && pageUrl.length() > 0) {
                    link = pageUrl;
                }

                openUri(link);
            }
        }
    };

    // Array adapter
    private class RSSItemListAdapter extends ArrayAdapter<RSSItem> {

        public RSSItemListAdapter(Context context, int textViewResourceId, List<RSSItem> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row;
            // Recycled rows are reused, so every view below is set again to avoid showing the
            // previous item's data.
            if (convertView == null) {
                // inflate
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(R.layout.row_2lines, null);

            } else {
                // reuse
                row = convertView;
            }

            // get item
            RSSItem item = getItem(position);

            // set item as a tag for later use
            row.setTag(item);
            // Clicks are handled on the row view itself, not through the list's item click
            // listener.
            row.setOnClickListener(mItemClickListener);

            // set title
            TextView titleTv = (TextView) row.findViewById(R.id.title);
            titleTv.setText(item.getTitle());

            // set date
            TextView subtitleTv = (TextView) row.findViewById(R.id.subtitle);

            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy, HH:mm:ss");
            // Publication times are shown in the festival time zone, not the device's zone.
            dateFormat.setTimeZone(DateUtil.getFestivalTimeZone());
            if (item.getPubDate() != null) {

                subtitleTv.setText(dateFormat.format(item.getPubDate()));
                subtitleTv.setVisibility(View.VISIBLE);

            } else {

                // hide date
                subtitleTv.setVisibility(View.GONE);
            }

            // set the thumbnail icon
            ImageView imageView = (ImageView) row.findViewById(R.id.thumbnail);
            // Every row gets the same RSS icon, because items carry no image here.
            imageView.setImageResource(R.drawable.ic_social_rss);
            imageView.setVisibility(View.VISIBLE);

            return row;
        }
    }

    /**
     * Load the rss feed and parse it
     */
    private void loadRssFeed(String url) {

        // load the custom tags
        ArrayList<String> customTags = new ArrayList<String>();
        // Requesting "pageUrl" is what lets `getCustomTag("pageUrl")` in the click listener return
        // a value.
        customTags.add("pageUrl");

        // create the task
        RssUtil.makeLoadRssFeedAsyncTask(this, customTags).execute(url);
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.util.RssUtil.LoadRssFeedListener#onRssFeedLoadStarted()
     */
    @Override
    public void onRssFeedLoadStarted() {

        if (mRssStatusListener != null) {
            mRssStatusListener.onRssFeedStartedLoading();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.util.RssUtil.LoadRssFeedListener#onRssFeedLoadFinished(org.raltanix.rss.RSSFeed)
     */
    @Override
    public void onRssFeedLoadFinished(RSSFeed feed) {

        // If the fragment is detached (null activity) or the feed has no item list, the list is
        // left unchanged.
        if (getActivity() != null && feed != null && feed.getItems() != null) {

            RSSItemListAdapter adapter = new RSSItemListAdapter(getActivity(), 0, feed.getItems());
            // The adapter is set on the `ListView` directly rather than through `setListAdapter`.
            getListView().setAdapter(adapter);
            getListView().invalidate();
            setListShown(true);
        }

        if (mRssStatusListener != null) {
            // The finished callback fires even when the feed was not displayed.
            mRssStatusListener.onRssFeedFinishedLoading();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.util.RssUtil.LoadRssFeedListener#onRssFeedLoadFailed()
     */
    @Override
    public void onRssFeedLoadFailed() {
        if (mRssStatusListener != null) {
            // Failure uses the same finished callback as success, so the listener cannot tell the
            // two apart.
            mRssStatusListener.onRssFeedFinishedLoading();
        }
    }
    
    @Override
    protected void initGA() {
        // With no URL, the GA page fields keep their previous values.
        if(!TextUtils.isEmpty(mRssUrl))
        {
            mGAPageUri = Model.getPid(getActivity()) + "/RSS/" + mRssUrl;
            mGATrackPage = true;    
        }
    }
};
