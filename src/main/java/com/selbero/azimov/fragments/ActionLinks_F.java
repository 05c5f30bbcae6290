/*
 * Builds a sectioned list of action links for the current navigation page from the SQLite tables
 * action_links and action_sections, and routes taps to a handler for each action type. initDataset
 * reads the parent ref from the fragment arguments and the navigation page ref from the host. For
 * each section it adds a header and one cursor adapter of links, all joined into a single
 * MergeAdapter. Every cursor it opens is kept in mCursorSections or mCursors, so onDestroy, and
 * the rebuild that onResume runs when push messages are on, can close them. Each row is bound as a
 * banner image, the shared gallery thumbnails view, or a title with an icon and unread badge. A
 * tap reads the row's columns and goes through takeAction to an activity launch, a web or PDF
 * opener, or the parent-group callback captured in onAttach.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.About_Activity;
import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.GalleryPreview_Activity;
import com.selbero.azimov.GalleryUpload_Activity;
import com.selbero.azimov.PhotoTour_Activity;
import com.selbero.azimov.PushMessageList_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.RssFeed_Activity;
import com.selbero.azimov.interfaces.OnFileDownloadingListener;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.NavigationTabs;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.UrbanAirship;
import com.selbero.azimov.util.DataUtil;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.GalleryThumbsView;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays action links.
 * 
 */
public class ActionLinks_F extends AzimovList_F {

    /**
     * Log tag used when the email JSON cannot be parsed and when the host activity lacks the
     * parent-group callback.
     */
    protected static final String TAG = "ActionLinks_F";

    /**
     * Result of getSectionQuery, walked once per initDataset; it stays open until onDestroy or
     * until onResume rebuilds the list.
     */
    protected Cursor mCursorSections;
    /**
     * One cursor per addLinks call. The adapters read from these while the list is on screen, so
     * the fragment owns them and closes them with mCursorSections.
     */
    protected List<Cursor> mCursors;

    /* Parent group selection callback */
    private OnParentGroupSelected mOnParentGroupSelected;

    

    /**
     * Argument key whose string value is bound as parent_ref in both queries; when it is absent,
     * initDataset binds "0".
     */
    public static final String EXTRA_PARENT_REF = "com.selbero.azimov.fragments.ActionLinks_F.EXTRA_PARENT_REF";

    // Gallery thumbnails
    private GalleryThumbsView mGalleryThumbsView;

    // Nav index
    protected int mNavIndex;

    /**
     * Runs on first creation and again from onResume when push messages are on. mGalleryThumbsView
     * is resolved before any adapter is built because bindView checks it to decide how
     * gallerypreview rows look.
     */
    @Override
    protected void initDataset() {

        // Init GA
        initGA();

        // Gallery thumbs
        if (hasGalleryPreview()) {
            // The first provider that has a matching action_links row wins, checked as
            // instagram_photo_gallery, then flickr_photo_gallery, then lxpgallery. For example, a
            // database with both instagram and lxpgallery rows gets the Instagram provider; each
            // check runs its own query.
            String providerClass = null;
            if (hasInstagram()) {
                providerClass = "com.selbero.instagram.connect.InstagramThumbnailsConnect";
            } else if (hasFlickr()) {
                providerClass = "com.selbero.flickr.connect.FlickrThumbsProvider";
            } else if (haslxpGallery()) {
                providerClass = "com.selbero.azimov.model.LxpThumbsProvider";
            }

            // When no provider matched, the field is not assigned here, so on a first build it
            // stays null and gallerypreview rows fall through to the plain title layout in
            // bindView.
            if (!TextUtils.isEmpty(providerClass)) {
                // A shared instance keyed by the application context, the host's top-level index
                // and the provider class name; bindView moves this one view between rows.
                mGalleryThumbsView = GalleryThumbsView.getInstance(getActivity().getApplicationContext(),
                        ((Azimov_Activity) getActivity()).getTopLevelIndex(), providerClass);
            }
        }

        // Concatenates header views and per-section cursor adapters into one list; getItem
        // delegates to the piece that owns a position, so link rows yield a Cursor and header rows
        // do not.
        MergeAdapter mergeAdapter = new MergeAdapter();

        String parentRef = "0";

        // Fragment arguments
        Bundle extras = getArguments();

        if (extras != null && extras.containsKey(EXTRA_PARENT_REF)) {
            parentRef = extras.getString(EXTRA_PARENT_REF);
        }

        // Stays "0" when the host is not an Azimov_Activity or its top-level index is negative;
        // mNavIndex is also forwarded to the gallery, Flickr, Instagram and RSS screens.
        String navigationPageRef = "0";
        if (getActivity() instanceof Azimov_Activity) {
            mNavIndex = ((Azimov_Activity) getActivity()).getTopLevelIndex();
            if (mNavIndex >= 0) {
                navigationPageRef = NavigationTabs
                        .getInstance(getActivity()).getOptions(mNavIndex).getPageRef();
            }
        }

        // Get the section
        SqliteDB db = Database.getDB(getActivity());
        String query = getSectionQuery();
        // Arguments bind in placeholder order, parent_ref first and then navigation_page_ref.
        mCursorSections = db.query(query, new String[] {
                parentRef, navigationPageRef
        });

        // Sized for one cursor per section row, which is the number of addLinks calls the loop
        // below makes.
        mCursors = new ArrayList<Cursor>(mCursorSections.getCount());
        // The section query requires an exact parent and page match, while the link query also
        // accepts NULL or 0 there. When no section row matches, a single call with section "0"
        // still lists those wildcard links.
        if (mCursorSections.getCount() > 0) {
            // For each section, add a header and the list of action items
            while (mCursorSections.moveToNext()) {

                // A link without a section comes back from the LEFT JOIN with a NULL ref and a
                // NULL name; it maps to "0", which gets no header. The link query then matches
                // action_sections_ref IS NULL or '0'.
                String sectionRef = mCursorSections.isNull(0) ? "0" : mCursorSections.getString(0);
                String sectionName = mCursorSections.getString(1);
                if (!sectionRef.equals("0")) {
                    mergeAdapter.addView(ViewUtil.makeListHeaderItem(getActivity(), sectionName));
                }
                // Links whose action_sections_ref is NULL satisfy every section's link query, so
                // they are listed under each section that is added.
                addLinks(mergeAdapter, parentRef, navigationPageRef, sectionRef);

            }
        } else {
            addLinks(mergeAdapter, parentRef, navigationPageRef, "0");
        }

        // Set only after every section has been added, so the merged adapter is complete when the
        // list first draws.
        getListView().setAdapter(mergeAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // For a cursor-backed row, the item is the adapter's cursor moved to that row, so
                // the columns read below belong to the tapped link; header items are not Cursors
                // and are ignored.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof Cursor) {
                    Cursor cursor = (Cursor) item;
                    // The names match the aliases in getQuery; _id is the link's serial and
                    // becomes the new parent ref when a subgroup is opened.
                    String actionRef = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    String actionTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String actionType = cursor.getString(cursor.getColumnIndexOrThrow("action_type"));
                    String actionValue = cursor.getString(cursor.getColumnIndexOrThrow("action_value"));

                    // track
                    GATrackEvent(actionTitle, actionValue, 0);

                    // Runs after the tracking event, so taps are tracked even when takeAction
                    // ignores the type or the value is empty.
                    takeAction(actionRef, actionType, actionValue, actionTitle);
                }

            }
        });
        // Reveals the list, replacing the progress indicator, once the adapter is attached.
        setListShown(true);
    }

    /**
     * Add the list of action link.
     */
    protected void addLinks(MergeAdapter mergeAdapter, String parentRef, String navigationPageRef, String sectionRef) {
        // The cursor is not closed here because the adapter keeps reading it while rows scroll;
        // adding it to mCursors hands its closing to onDestroy or the onResume rebuild. Arguments
        // bind in placeholder order: section, parent, navigation page.
        SqliteDB db = Database.getDB(getActivity());
        String query = getQuery();
        Cursor cursor = db.query(query, new String[] {
                sectionRef, parentRef, navigationPageRef
        });
        mergeAdapter.addAdapter(new ActionLinksAdapter(getActivity(), R.layout.row_action_links, cursor));
        mCursors.add(cursor);

    }

    /**
     * Return the query for getting the section
     */
    protected String getSectionQuery() {
        // DISTINCT pairs of section ref and section name among links with exactly this parent and
        // page. The LEFT JOIN keeps links without a section as a NULL row, which SQLite sorts
        // first in ascending sort_order.
        return "SELECT DISTINCT action_sections_ref, name FROM action_links a LEFT JOIN action_sections s ON s.serial = a.action_sections_ref WHERE parent_ref = ? AND navigation_page_ref = ? ORDER BY s.sort_order";
    }

    /**
     * Return the query used to populate the list
     */
    protected String getQuery() {
        // A NULL section, NULL parent, or NULL or 0 page acts as a wildcard. Because IS NOT
        // compares NULL as a value, rows with a NULL action_type are kept; only 'discover' is
        // dropped. The _id alias is the column CursorAdapter requires.
        return "SELECT serial as _id, title, picture_url_android, action_type, action_value FROM action_links WHERE (action_sections_ref IS NULL OR action_sections_ref = ?) AND (parent_ref IS NULL OR parent_ref = ?) AND (navigation_page_ref IS NULL OR navigation_page_ref = 0 OR navigation_page_ref = ?) AND action_type IS NOT 'discover' ORDER BY sort_order";
    }

    /**
     * Title keywords are tested before type checks, and the first match wins. For example, a
     * website link titled "Follow us on Twitter" is lowercased and gets the twitter icon. The
     * LinkedIn pattern must match the whole lowercased title, so "linkedin page" matches but "our
     * linkedin" does not. An empty title or an empty type gets visitwebsite.
     */
    protected void setIcon(ImageView image, String title, String actionType) {
        if (!DataUtil.isStringEmpty(title) && !TextUtils.isEmpty(actionType)) {
            title = title.toLowerCase();
            if (title.contains("youtube") || actionType.equalsIgnoreCase(ACTION_TYPE.YOUTUBE.toString())) {
                image.setImageResource(R.drawable.ic_social_youtube);
            } else if (title.contains("twitter") || title.contains("tweet")) {
                image.setImageResource(R.drawable.ic_social_twitter);
            } else if (title.contains("about") || actionType.equalsIgnoreCase(ACTION_TYPE.ABOUTUS.toString())) {
                image.setImageResource(R.drawable.ic_social_about);
            } else if (title.contains("facebook")) {
                image.setImageResource(R.drawable.ic_social_facebook);
            } else if (actionType.equalsIgnoreCase(ACTION_TYPE.LXPGALLERY.toString())
                    || actionType.equalsIgnoreCase(ACTION_TYPE.LXPPOSTPHOTO.toString())
                    || actionType.equalsIgnoreCase(ACTION_TYPE.FLICKR_PHOTO_GALLERY.toString())
                    || actionType.equalsIgnoreCase(ACTION_TYPE.FLICKR_POST_PHOTO.toString())
                    || actionType.equalsIgnoreCase(ACTION_TYPE.SLIDESHOW.toString())) {
                image.setImageResource(R.drawable.photos_icon);
            } else if (actionType.equalsIgnoreCase(ACTION_TYPE.EMAIL.toString())) {
                image.setImageResource(R.drawable.email_icon);
            } else if (actionType.equalsIgnoreCase(ACTION_TYPE.UAINBOX.toString())) {
                image.setImageResource(R.drawable.ic_social_notifications);
            } else if (actionType.equalsIgnoreCase(ACTION_TYPE.RSS.toString())) {
                image.setImageResource(R.drawable.ic_social_rss);
            } else if (actionType.equalsIgnoreCase(ACTION_TYPE.AURASMA.toString())) {
                image.setImageResource(R.drawable.aurasma_grey_icon);
            } else if (title.matches("(l|L)inked.*(i|I)n.*")) {
                image.setImageResource(R.drawable.ic_social_linkedin);
            } else if (title.matches("(?i).*Instagram.*")) {
                image.setImageResource(R.drawable.visitwebsite);
            } else {
                image.setImageResource(R.drawable.visitwebsite);
            }
        } else {
            image.setImageResource(R.drawable.visitwebsite);
        }

    }

    @Override
    public void onDestroy() {
        // Closes every cursor the list was built from before the fragment goes away; isClosed
        // guards against cursors already closed by an onResume rebuild.
        if (mCursorSections != null && !mCursorSections.isClosed()) {
            mCursorSections.close();
        }

        if (mCursors != null) {
            for (Cursor cursor : mCursors) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (needPushMessages()) {
            // When push messages are on, the whole list is rebuilt on each resume, so the inbox
            // row shows a fresh unread count. Cursors from the previous build are closed first.
            if (mCursorSections != null && !mCursorSections.isClosed()) {
                mCursorSections.close();
            }
            if (mCursors != null) {
                for (Cursor cursor : mCursors) {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
            // Rebuilding also reruns initGA and the provider queries and replaces the list
            // adapter, which resets the scroll position.
            initDataset();
        }

        // Thumbs provider
        if (mGalleryThumbsView != null) {
            // The thumbnails view is paused and resumed with the fragment, so it only works while
            // the fragment is in the foreground.
            mGalleryThumbsView.onResume();
        }

    }

    

    @Override
    public void onPause() {

        super.onPause();

        // Thumbs provider
        if (mGalleryThumbsView != null) {
            mGalleryThumbsView.onPause();
        }

    }

    /**
     * Decides whether onResume rebuilds the whole list; it is read on every resume, not cached.
     */
    protected boolean needPushMessages() {
        return UrbanAirship.isAirMailEnabled(getActivity());
    }

    /**
     * The type is matched case-insensitively against the ACTION_TYPE names. YOUTUBE, WEBSITE,
     * BANNER, HTML, PDF and RSS also need a non-empty value; without one they match no branch and
     * nothing happens, for example a "website" link with an empty value. PHOTOCREATION,
     * DESCRIPTION, GALLERYPREVIEW and unknown types are ignored.
     */
    protected void takeAction(String actionRef, String actionType, String actionValue, String actionTitle) {
        if (DataUtil.isStringEmpty(actionType)) {
            return;
        }

        
        // special case for youtube
        if (actionType.equalsIgnoreCase(ACTION_TYPE.YOUTUBE.toString()) && !DataUtil.isStringEmpty(actionValue)) {
            youtube(actionValue);
        } else

        if ((actionType.equalsIgnoreCase(ACTION_TYPE.WEBSITE.toString()) || actionType
                .equalsIgnoreCase(ACTION_TYPE.BANNER.toString())) && !DataUtil.isStringEmpty(actionValue)) {
            website(actionValue);
        } else if (actionType.equalsIgnoreCase(ACTION_TYPE.HTML.toString()) && !DataUtil.isStringEmpty(actionValue)) {
            html(actionValue);
        } else if (actionType.equalsIgnoreCase(ACTION_TYPE.PDF.toString()) && !DataUtil.isStringEmpty(actionValue)) {
            pdf(actionValue);
        } else if (actionType.equalsIgnoreCase(ACTION_TYPE.ABOUTUS.toString())) {
            aboutUs();
        } else if (actionType.equalsIgnoreCase(ACTION_TYPE.RSS.toString()) && !DataUtil.isStringEmpty(actionValue)) {
            rss(actionValue);
        } else if (actionType.equalsIgnoreCase(ACTION_TYPE.LXPGALLERY.toString())) {
            lxpGallery();
        } else if (actionType.equalsIgnoreCase(ACTION_TYPE.LXPPOSTPHOTO.toString())) {
            lxpPostPhoto();
        } else if (actionType.equalsIgnoreCase(ACTION_TYPE.SUBGROUP.toString())) {
            // Passes the tapped link's serial as parentRef, the value this fragment binds as
            // parent_ref to list that level's links.
            mOnParentGroupSelected.onParentGroupSelected(actionRef);
        } else if (actionType.equalsIgnoreCase(ACTION_TYPE.INSTAGRAM_PHOTO_GALLERY.toString())) {
            instagram();
        } else if (actionType.equalsIgnoreCase(ACTION_TYPE.FLICKR_PHOTO_GALLERY.toString())) {
            flickrGallery();
        } else if (actionType.equalsIgnoreCase(ACTION_TYPE.FLICKR_POST_PHOTO.toString())) {
            flickrPost();
        } else if (actionType.equalsIgnoreCase(ACTION_TYPE.EMAIL.toString())) {
            email(actionValue);
        } else if (actionType.equalsIgnoreCase(ACTION_TYPE.SLIDESHOW.toString())) {
            slideshow();
        } else if (actionType.equalsIgnoreCase(ACTION_TYPE.UAINBOX.toString())) {
            uaInbox();
        } else if (actionType.equalsIgnoreCase(ACTION_TYPE.AURASMA.toString())) {
            aurasma(actionValue);
        } else if (actionType.equalsIgnoreCase(ACTION_TYPE.GROUPME.toString())) {
            groupMe();
        }

    }

    protected void groupMe() {
        // Resolved by name; when that class cannot be loaded, the tap does nothing.
        Class<?> mGroupMeCls = Util.getClassFromString("com.selbero.groupmexomo.activity.XomoGroupMe_Activity");
        if (mGroupMeCls != null) {
            Intent intent = new Intent(getActivity(), mGroupMeCls);
            getActivity().startActivity(intent);
        }
    }

    protected void aurasma(String actionValue) {
        // Shows a short notice and returns without loading anything when there is no connection.
        if (!NetworkUtil.isInternetConnected(getActivity())) {
            Crouton.showText(getActivity(), R.string.internet_connection_required, Style.INFO);
            return;
        }

        // The Aurasma library is loaded by reflection
        try {

            // The factory's static method is looked up and invoked through reflection with a null
            // receiver and passed the context, the link value and a fixed version string; any
            // failure is only printed, and no screen opens.
            Class<?> cls = Util.getClassFromString("com.aurasma.aurasma.AurasmaIntentFactory");
            Method m = cls.getMethod("getAurasmaLaunchIntent", Context.class, String.class, String.class);
            Intent myIntent = (Intent) m.invoke(null, getActivity(), actionValue, "1.0.0");

            startActivity(myIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void uaInbox() {

        Intent intent = new Intent(getActivity(), PushMessageList_Activity.class);
        getActivity().startActivity(intent);

    }

    protected void slideshow() {
        Intent intent = new Intent(getActivity(), PhotoTour_Activity.class);
        getActivity().startActivity(intent);
    }

    protected void email(String actionValue) {
        String email, subject, body;
        // All three default to empty, so a missing or unparseable value still opens an email
        // composer with blank fields.
        email = subject = body = "";
        if (!TextUtils.isEmpty(actionValue)) {

            try {
                // Expects JSON with keys email, subject and body. getString throws on the first
                // missing key, so keys read before it keep their values; for example, a value with
                // only "email" keeps the address while subject and body stay "".
                JSONObject json = new JSONObject(actionValue);
                email = json.getString("email");
                subject = json.getString("subject");
                body = json.getString("body");
            } catch (JSONException e) {
                Logger.e(TAG, "Unable to parse email json");
            }
        }

        Util.email(getActivity(), new String[] {
                email
        }, subject, body, null, null);

    }

    protected void instagram() {
        // The target class is loaded by name and receives mNavIndex under the same top-level index
        // extra that the other gallery screens get.
        Intent intent = new Intent(getActivity(), Util
                .getClassFromString("com.selbero.instagram.view.InstagramPreview_Activity"));
        intent.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX", mNavIndex);
        getActivity().startActivity(intent);
    }

    protected void flickrGallery() {
        Intent intent = new Intent(getActivity(), Util
                .getClassFromString("com.selbero.flickr.view.FlickrPreview_Activity"));
        intent.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX", mNavIndex);
        getActivity().startActivity(intent);
    }

    protected void flickrPost() {
        // Flickr posting takes no link value; only the top-level index is passed along.
        Intent intent = new Intent(getActivity(), Util
                .getClassFromString("com.selbero.flickr.view.FlickrPostPhoto_Activity"));
        intent.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX", mNavIndex);

        getActivity().startActivity(intent);
    }

    protected void lxpPostPhoto() {
        // Uploading needs a connection; offline, only a short notice is shown.
        if (!NetworkUtil.isInternetConnected(getActivity())) {
            Crouton.showText(getActivity(), R.string.internet_connection_required, Style.INFO);
        } else {
            Intent intent = new Intent(getActivity(), GalleryUpload_Activity.class);

            intent.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX", mNavIndex);

            getActivity().startActivity(intent);
        }
    }

    protected void lxpGallery() {
        // The gallery preview also needs a connection; offline, only a short notice is shown.
        if (!NetworkUtil.isInternetConnected(getActivity())) {
            Crouton.showText(getActivity(), R.string.internet_connection_required, Style.INFO);
        } else {
            Intent intent = new Intent(getActivity(), GalleryPreview_Activity.class);
            intent.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX", mNavIndex);

            getActivity().startActivity(intent);
        }
    }

    protected void rss(String actionValue) {
        if (!NetworkUtil.isInternetConnected(getActivity())) {
            Crouton.showText(getActivity(), R.string.internet_connection_required, Style.INFO);
        } else {
            Intent i = new Intent(getActivity(), RssFeed_Activity.class);
            // The link value is the feed URL handed to the RSS screen.
            i.putExtra("com.selbero.azimov.RssFeed_Activity.EXTRA_FEED_URL", actionValue);
            i.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX", mNavIndex);
            getActivity().startActivity(i);
        }
    }

    protected void aboutUs() {

        // Started from the fragment rather than the activity, unlike most other handlers; no
        // extras are passed.
        Intent i = new Intent(getActivity(), About_Activity.class);
        startActivity(i);

    }

    /**
     * Shows activity dialog 0 as a loader, then lets FileCacher fetch or reuse the document. The
     * callback may arrive off the main thread, so dismissing the dialog and opening the file are
     * posted to the UI thread.
     */
    protected void pdf(String actionValue) {

        // show loader
        getActivity().showDialog(0);

        // Try to load the doc from the web/cache and show it
        FileCacher.loadPdf(getActivity(), actionValue, false, null, new FileCache.Listener() {

            @Override
            public void resourceLoaded(String url, final File fileLoaded, String error, boolean forceSync) {

                // The UI work is skipped when the fragment is detached or has no activity.
                if (!isDetached()) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // hide loader
                                activity.dismissDialog(0);

                                // The dialog is dismissed whether or not loading succeeded; with
                                // no file, nothing is opened.
                                if (fileLoaded != null) {
                                    Util.openPdf(activity, fileLoaded);
                                }
                            }
                        });
                    }
                }
            }
        }, new OnFileDownloadingListener() {

            @Override
            public void onFileDownloading(long size, long totalSize) {
                // update file loading
                if (FileCacher.sDIALOG_LOAD_DOC != null) {
                    // The percent is computed in long before the cast; for example, 512 of 2048
                    // bytes gives 512*100/2048 = 25.
                    FileCacher.sDIALOG_LOAD_DOC.setProgress((int) (size * 100 / totalSize));
                }

            }
        });
    }

    /**
     * Passes the link value after a null argument to the HTML overload of openWebsite; unlike
     * website, there is no connectivity check.
     */
    protected void html(String actionValue) {

        // open the HTML content
        Util.openWebsite(getActivity(), null, actionValue, getString(R.string.open_in_browser_title), false, false,
                null, true, false, false, false);
    }

    /**
     * Taps on BANNER rows also arrive here with the banner's value.
     */
    protected void website(String actionValue) {
        if (!NetworkUtil.isInternetConnected(getActivity())) {
            Crouton.showText(getActivity(), R.string.internet_connection_required, Style.INFO);
        } else {
            // open the website
            Util.openWebsite(getActivity(), actionValue, getString(R.string.open_in_browser_title), false, false);
        }
    }

    /**
     * Hands the link value to the YouTube intent helper without a connectivity check.
     */
    protected void youtube(String actionValue) {

        // open the video
        Util.youtube_intent(getActivity(), actionValue, getString(R.string.livexp_youtube));

    }

    /**
     * Inflates rows from row_action_links and rebuilds each row's visibility on every bind,
     * because recycled rows may have last shown a banner, the thumbnails view or a count badge.
     */
    protected class ActionLinksAdapter extends ResourceCursorAdapter {

        public ActionLinksAdapter(Context context, int layout, Cursor c) {
            super(context, layout, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            ViewGroup layout = (ViewGroup) view.findViewById(R.id.generic_layout);
            ViewGroup textLayout = (ViewGroup) view.findViewById(R.id.text_layout);
            ImageView imageContainer = (ImageView) view.findViewById(R.id.generic_image_item);
            ImageView image = (ImageView) view.findViewById(R.id.thumbnail);
            TextView title = (TextView) view.findViewById(R.id.title);

            // Clears any thumbnails view left from a previous use of this recycled row before
            // choosing a layout.
            layout.removeAllViews();
            layout.setVisibility(View.GONE);

            textLayout.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.GONE);

            String actionType = cursor.getString(cursor.getColumnIndexOrThrow("action_type"));
            String actionValue = cursor
                    .getString(cursor.getColumnIndexOrThrow("action_value"));

            // The banner's value names a drawable resource, and the extension is stripped first;
            // for example, "promo_banner.png" is looked up as drawable "promo_banner". An id of 0
            // or less leaves no image. An empty value uses the themed social_banner.
            if (!TextUtils.isEmpty(actionType) && actionType.equalsIgnoreCase(ACTION_TYPE.BANNER.toString())) {
                // Get banner
                Drawable banner = null;

                if (!TextUtils.isEmpty(actionValue)) {
                    // Remove file extension
                    int extensionIndex = actionValue.lastIndexOf(".");
                    if (extensionIndex >= 0) {
                        actionValue = actionValue.substring(0, extensionIndex);
                    }

                    int id = Util.getResourceId(getActivity(), "drawable", actionValue);
                    if (id > 0) {
                        banner = getResources().getDrawable(id);
                    }
                } else {
                    banner = Theme.getDrawable(context, "social_banner", R.drawable.social_banner);
                }

                if (banner != null) {
                    imageContainer.setImageDrawable(banner);
                    imageContainer.setVisibility(View.VISIBLE);
                }
                // Title and thumbnail become INVISIBLE and the text block GONE, so only the banner
                // image takes up the row.
                title.setVisibility(View.INVISIBLE);
                textLayout.setVisibility(View.GONE);
                image.setVisibility(View.INVISIBLE);
            } else

            if (!TextUtils.isEmpty(actionType) && actionType.equalsIgnoreCase(ACTION_TYPE.GALLERYPREVIEW.toString())
                    && mGalleryThumbsView != null) {
                // Only reached when a thumbnails view exists; otherwise gallerypreview rows take
                // the plain title layout.
                layout.setVisibility(View.VISIBLE);
                textLayout.setVisibility(View.GONE);

                layout.removeAllViews();

                // A single shared view instance is moved between rows. It must be removed from its
                // previous parent first, because Android rejects adding a view that already has a
                // parent.
                synchronized (mGalleryThumbsView) {
                    ViewGroup parent = (ViewGroup) mGalleryThumbsView.getParent();
                    if (parent != null) {
                        parent.removeView(mGalleryThumbsView);
                    }

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout.addView(mGalleryThumbsView, lp);
                }
            } else {

                // Plain link row: title, an icon from the URL or from setIcon, and a count badge
                // for the inbox.
                image.setVisibility(View.VISIBLE);

                String titleString = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                title.setText(titleString);
                title.setVisibility(View.VISIBLE);

                String imageThumbs = cursor.getString(cursor
                        .getColumnIndexOrThrow("picture_url_android"));
                // A non-empty picture URL is loaded with visitwebsite as the fallback; otherwise
                // the icon comes from setIcon.
                if (!TextUtils.isEmpty(imageThumbs)) {

                    ImageUtil.populateImageView(context, image, imageThumbs, R.drawable.visitwebsite);

                } else {
                    // Set default image by type
                    setIcon(image, titleString, actionType);
                }

                // ua box
                if (!TextUtils.isEmpty(actionType) && actionType.equalsIgnoreCase(ACTION_TYPE.UAINBOX.toString())) {
                    // Only inbox rows show the badge, and only when the count is above zero; every
                    // other row hides it, since the row view may have been an inbox row before.
                    TextView count = (TextView) view.findViewById(R.id.count);
                    int pushMessageCount = getUnreadPushMessageCount();
                    if (pushMessageCount > 0) {
                        count.setVisibility(View.VISIBLE);
                        count.setText(Integer.toString(pushMessageCount));
                    } else {
                        count.setVisibility(View.GONE);
                    }
                } else {
                    view.findViewById(R.id.count).setVisibility(View.GONE);
                }
            }

        }

    }

    /**
     * Opens storage, reads the count with a false argument, and closes it again; this runs on each
     * bind of an inbox row.
     */
    protected int getUnreadPushMessageCount() {
        PersistentStorage ps = new PersistentStorage();
        ps.open(getActivity());
        int nbMessages = ps.pushMessageCount(false);
        ps.close();
        return nbMessages;
    }

    @Override
    public void onAttach(Activity activity) {
        // A host that does not implement the callback is only logged; mOnParentGroupSelected stays
        // null, and subgroup taps depend on it.
        super.onAttach(activity);

        // We need to make sure that the Activity has implemented
        // OnParentGroupSelected
        try {
            mOnParentGroupSelected = (OnParentGroupSelected) activity;
        } catch (ClassCastException e) {
            Logger.e(TAG, "Hosting activity needs to implement OnParentGroupSelected");
            mOnParentGroupSelected = null;
        }
    }

    /**
     * An interface that must be implemented in the activity to manage top level
     * group selection
     */
    public interface OnParentGroupSelected {
        /**
         * Receives the tapped link's serial, which this fragment binds as parent_ref to list that
         * link's children.
         */
        void onParentGroupSelected(String parentRef);
    }

    protected boolean hasInstagram() {
        // True when at least one instagram_photo_gallery link exists; the cursor is closed before
        // returning.
        Cursor cursor = Database.getDB().query(
                "SELECT serial FROM action_links WHERE action_type = 'instagram_photo_gallery'");
        boolean rc = false;
        if (cursor.moveToFirst()) {
            rc = true;
        }
        cursor.close();
        return rc;

    }

    protected boolean hasFlickr() {
        // Same existence check, for flickr_photo_gallery links.
        Cursor cursor = Database.getDB().query(
                "SELECT serial FROM action_links WHERE action_type = 'flickr_photo_gallery'");
        boolean rc = false;
        if (cursor.moveToFirst()) {
            rc = true;
        }
        cursor.close();
        return rc;

    }

    protected boolean haslxpGallery() {
        // Same existence check, for lxpgallery links.
        Cursor cursor = Database.getDB().query("SELECT serial FROM action_links WHERE action_type = 'lxpgallery'");
        boolean rc = false;
        if (cursor.moveToFirst()) {
            rc = true;
        }
        cursor.close();
        return rc;

    }

    protected boolean hasGalleryPreview() {
        // Gates thumbnail provider setup in initDataset: no gallerypreview link means no
        // thumbnails view is created.
        Cursor cursor = Database.getDB().query(
                "SELECT serial FROM action_links WHERE action_type = 'gallerypreview'");
        boolean rc = false;
        if (cursor.moveToFirst()) {
            rc = true;
        }
        cursor.close();
        return rc;

    }

    protected enum ACTION_TYPE {
        /**
         * Stored action_type values are compared case-insensitively with these names, so
         * "instagram_photo_gallery" matches INSTAGRAM_PHOTO_GALLERY.
         */
        RSS, YOUTUBE, WEBSITE, HTML, PDF, ABOUTUS, BANNER, LXPGALLERY, LXPPOSTPHOTO, GALLERYPREVIEW, SUBGROUP, SLIDESHOW, EMAIL, INSTAGRAM_PHOTO_GALLERY, FLICKR_PHOTO_GALLERY, FLICKR_POST_PHOTO, PHOTOCREATION, DESCRIPTION, UAINBOX, AURASMA, GROUPME
    }

    /**
     * Page URI is the model pid, a slash, and the host's title; this cast assumes an
     * Azimov_Activity host. Setting mGATrackPage turns on page tracking.
     */
    @Override
    protected void initGA() {
        // GA
        mGAPageUri = Model.getPid(getActivity()) + "/" + ((Azimov_Activity) getActivity()).getAzimovTitle();
        mGATrackPage = true;
    }

}
