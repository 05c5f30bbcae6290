/*
 * Loads a gallery RSS feed and shows its items as a thumbnail grid; tapping an item opens
 * GalleryImage_Activity with that item's tags as extras. The feed URL comes from the
 * EXTRA_FEED_URL argument, or is built by XomoAPI for recent or popular images. RssUtil runs the
 * load as an async task and calls back onRssFeedLoadStarted, onRssFeedLoadFinished or
 * onRssFeedLoadFailed. These forward to the host activity's OnGalleryStatusListener. A successful
 * load replaces mRssItems and rebuilds the grid adapter.
 */
package com.selbero.azimov.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selbero.azimov.GalleryImage_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.GalleryPreviewImageAdapter;
import com.selbero.azimov.model.XomoAPI;
import com.selbero.azimov.util.RssUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.raltanix.rss.RSSFeed;
import org.raltanix.rss.RSSItem;

public class GalleryPreview_F extends Azimov_F implements RssUtil.LoadRssFeedListener {
    public interface OnGalleryStatusListener {
        void onGalleryLoadStarted();

        void onGalleryLoadFinished();
    }

    /**
     * When this argument is set, loadRecent, loadPopular and refresh all load this URL and the
     * recent/popular choice is ignored.
     */
    public static final String EXTRA_FEED_URL = "com.selbero.azimov.fragments.GalleryPreview_F.EXTRA_FEED_URL";

    private String mFeedUrl;
    private OnGalleryStatusListener mListener;
    private List<RSSItem> mRssItems;
    private GalleryPreviewImageAdapter mAdapter;
    private GridView mGridView;
    /**
     * True by default, so the first refresh loads the recent feed.
     */
    private boolean mLoadRecent = true;

    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        Bundle b = this.getArguments();
        if (b != null) {
            if (b.containsKey(EXTRA_FEED_URL)) {
                mFeedUrl = b.getString(EXTRA_FEED_URL);
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstances) {
        return inflater.inflate(R.layout.fragment_gallery_preview, container, false);
    }

    protected void initDataset(Bundle savedInstances) {
        // The cast throws ClassCastException if the host activity does not implement
        // OnGalleryStatusListener.
        mListener = (OnGalleryStatusListener) getActivity();
        refresh();
    }

    public void loadRecent() {
        // With mFeedUrl set, buildGalleryRssUrl is not called, so mLoadRecent keeps its old value.
        loadRssFeed(mFeedUrl == null ? buildGalleryRssUrl(true) : mFeedUrl);
    }

    public void loadPopular() {
        loadRssFeed(mFeedUrl == null ? buildGalleryRssUrl(false) : mFeedUrl);
    }

    public void refresh() {
        loadRssFeed(mFeedUrl == null ? buildGalleryRssUrl(mLoadRecent) : mFeedUrl);
    }

    /**
     * A new adapter is built on each successful load. The click listener reads mRssItems at click
     * time, so positions index the latest list.
     */
    private void initGrid() {
        if (this.getActivity() != null) {
            mAdapter = new GalleryPreviewImageAdapter(this.getActivity(),
                    mRssItems);
            mGridView = (GridView) GalleryPreview_F.this.getView().findViewById(
                    R.id.thumbsGridView);
            mGridView.setAdapter(mAdapter);

            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> l, View v, int position,
                        long id) {
                    RSSItem item = (RSSItem) mRssItems.get(position);
                    Intent intent = new Intent(GalleryPreview_F.this.getActivity(),
                            GalleryImage_Activity.class);
                    // These extra keys are the ones GalleryImage_F reads from its arguments; the
                    // rating tag is parsed there as an integer.
                    intent.putExtra("itemId", item.getCustomTag("id"));
                    intent.putExtra("itemDescription",
                            item.getCustomTag("description"));
                    intent.putExtra("itemAuthor", item.getCustomTag("author"));
                    intent.putExtra("itemRating", item.getCustomTag("rating"));
                    intent.putExtra("com.selbero.azimov.GalleryImage_Activity.KEY_ITEM_IMAGE_URL",
                            item.getCustomTag("image_url"));
                    GalleryPreview_F.this.getActivity().startActivity(intent);
                }
            });
            mGridView.postInvalidate();
        }
    }

    /**
     * This records the choice in mLoadRecent as a side effect, so refresh repeats the last of
     * loadRecent or loadPopular; e.g. loadPopular then refresh loads popular again.
     */
    private String buildGalleryRssUrl(boolean recent) {
        mLoadRecent = recent;
        return XomoAPI.buildLiveXpGalleryRssUrl(
                this.getActivity(), recent);
    }

    private void loadRssFeed(String feedUrl) {
        // The item tags the parser extracts. getCustomTag in initGrid reads these same names, so a
        // tag left out here cannot be passed on to the image screen.
        String[] rssTags = new String[] { "id", "description", "author", "count_comments",
                "rating", "image_url", "thumbnail_url" };
        // Every call starts a new async task with the given URL.
        RssUtil.makeLoadRssFeedAsyncTask(this,
                new ArrayList<String>(Arrays.asList(rssTags))).execute(feedUrl);
    }

    public void onRssFeedLoadStarted() {
        if (mListener != null) {
            mListener.onGalleryLoadStarted();
        }
    }

    public void onRssFeedLoadFinished(RSSFeed feed) {
        // A null feed or item list leaves the current grid as it is. The listener is still told
        // loading finished, so the load state ends either way.
        if (feed != null && feed.getItems() != null) {
            mRssItems = feed.getItems();
            initGrid();
        }

        if (mListener != null) {
            mListener.onGalleryLoadFinished();
        }
    }

    /**
     * A failure only ends the load state; the grid keeps its previous items.
     */
    public void onRssFeedLoadFailed() {
        if (mListener != null) {
            mListener.onGalleryLoadFinished();
        }
    }
}
