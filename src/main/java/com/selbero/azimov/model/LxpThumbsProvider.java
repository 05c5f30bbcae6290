/*
 * Supplies gallery header thumbnails one at a time from an RSS feed, cycling through the items and
 * reloading the feed when the end is reached. One shared instance starts an asynchronous feed load
 * when it is built, and the load listener swaps in the new item list and resets the index.
 * getNextPhotoUrl hands the current item's thumbnail URL and numeric id to the caller's listener
 * and then advances the index. launchDetailView opens the image screen for the item with a
 * matching id. mRequesting keeps feed loads from overlapping.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.Intent;

import com.selbero.azimov.GalleryImage_Activity;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.GalleryHeaderThumbsListener;
import com.selbero.azimov.interfaces.GalleryHeaderThumbsProvider;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.RssUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.raltanix.rss.RSSFeed;
import org.raltanix.rss.RSSItem;

public class LxpThumbsProvider implements GalleryHeaderThumbsProvider {

    private Context mContext;

    private List<RSSItem> mRssItems;
    private int mIndex;
    private boolean mRequesting;

    /**
     * Created once by getInstance and kept for the life of the process, holding the context from
     * the first call.
     */
    private static LxpThumbsProvider sInstance;

    public static synchronized LxpThumbsProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LxpThumbsProvider(context);
            return sInstance;
        } else {
            return sInstance;
        }
    }

    private LxpThumbsProvider(Context context) {
        this.mContext = context;
        updateFeed();
    }

    private synchronized void updateFeed() {
        // Does nothing while a load is running or the device is offline, so repeated calls are
        // cheap until the earlier request ends.
        if (mRequesting || !NetworkUtil.isInternetConnected(mContext)) {
            return;
        }
        mRequesting = true;
        loadRssFeed(new RssUtil.LoadRssFeedListener() {

            @Override
            public void onRssFeedLoadStarted() {
            }

            @Override
            public void onRssFeedLoadFinished(RSSFeed modelRssFeed) {

                if (modelRssFeed != null && modelRssFeed.getItems() != null) {
                    synchronized (this) {
                        // Replacing the list restarts the cycle at the first item of the new feed.
                        mRssItems = modelRssFeed.getItems();
                        mIndex = 0;
                        mRequesting = false;
                    }
                }
            }

            @Override
            public void onRssFeedLoadFailed() {
                // Clearing the flag lets the next updateFeed call try again.
                mRequesting = false;
            }
        });
    }

    private void loadRssFeed(RssUtil.LoadRssFeedListener feedListener) {
        // A gallery URL set in Settings takes precedence; XomoAPI builds one only when that
        // setting is absent.
        String galleryUrl = Settings.getString("INFO_livexp_gallery_clubzone_city");
        if (galleryUrl == null) {
            galleryUrl = XomoAPI.buildLiveXpGalleryRssUrl(mContext, true);
        }
        // Custom tags the parser is asked to keep; id, thumbnail_url, description, author, rating
        // and image_url are read back from each item later in this class.
        String[] optionalCustomTagList = new String[]{"id", "description", "author", "count_comments", "rating", "image_url", "thumbnail_url"};
        RssUtil.makeLoadRssFeedAsyncTask(feedListener, new ArrayList<String>(Arrays.asList(optionalCustomTagList)))
                .execute(new String[]{galleryUrl});
    }

    @Override
    public synchronized void getNextPhotoUrl(GalleryHeaderThumbsListener listener) {
        if (mRssItems != null && mRssItems.size() > 0) {
            // Prefers the feed's thumbnail URL; for example, an item with no thumbnail_url and id
            // 42 gets a URL built from "42".
            String url = mRssItems.get(mIndex).getCustomTag("thumbnail_url");
            if (url == null) {
                url = GalleryImage_Activity.buildGalleryImageUrl(mContext, mRssItems.get(mIndex).getCustomTag("id"), false);
            }
            // The id tag must parse as an int, or Integer.parseInt throws.
            listener.onPhotoUrl(url, Integer.parseInt(mRssItems.get(mIndex).getCustomTag("id")));
            increIndex();
        } else if (NetworkUtil.isInternetConnected(mContext)) {
            // With no items yet, the listener gets no callback on this call, and a feed load is
            // started instead.
            updateFeed();
        }
    }

    private synchronized void increIndex() {
        if (mRssItems != null) {
            mIndex += 1;
            // Wraps to the first item and also requests a fresh feed: with 5 items, the call after
            // index 4 resets to 0 while the reload runs in the background.
            if (mIndex >= mRssItems.size()) {
                mIndex = 0;
                updateFeed();
            }
        }
    }

    @Override
    public synchronized void launchDetailView(int position, int parentActivityIndex) {

        if (mRssItems != null) {
            for (RSSItem item : mRssItems) {
                // position is compared with the item's id, not its list index, and each matching
                // item starts its own activity.
                if (Integer.parseInt(item.getCustomTag("id")) == position) {
                    Intent i = new Intent(mContext, GalleryImage_Activity.class);
                    i.putExtra("itemId", item.getCustomTag("id")); //$NON-NLS-1$
                    i.putExtra("itemDescription", item.getCustomTag("description")); //$NON-NLS-1$
                    i.putExtra("itemAuthor", item.getCustomTag("author")); //$NON-NLS-1$
                    i.putExtra("itemRating", item.getCustomTag("rating")); //$NON-NLS-1$
                    i.putExtra("com.selbero.azimov.GalleryImage_Activity.KEY_ITEM_IMAGE_URL", item.getCustomTag("image_url")); //$NON-NLS-1$
                    // Needed because mContext need not be an Activity, and Android requires a new
                    // task to start an activity from a non-Activity context.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                }
            }
        }
    }

    @Override
    public void reset() {
    }
}
