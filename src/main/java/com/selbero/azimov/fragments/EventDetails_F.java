/*
 * Shows the detail screen for either one event or one index (an event type), depending on which
 * serial key the fragment arguments carry. initDataset builds the model objects, then calls a
 * fixed chain of init methods. Each fills one section of the layout and makes it visible only when
 * it has content, most after clearing the section's container. mEventObj holds whichever object is
 * shown, so shared sections read from it, while mIsEvent selects event-only or index-only
 * branches. Row clicks go through listener fields to the host activity. refreshContent rebuilds
 * the registration, parent and schedule sections whenever an access-control or registration
 * callback finishes.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.EventFriendsList_Activity;
import com.selbero.azimov.FbPlacesFriendsList_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.interfaces.OnEventCategorySelectedListener;
import com.selbero.azimov.interfaces.OnEventSelectedListener;
import com.selbero.azimov.interfaces.OnEventTypeCategorySelectedListener;
import com.selbero.azimov.interfaces.OnFbPlacesResultListener;
import com.selbero.azimov.interfaces.OnFileDownloadingListener;
import com.selbero.azimov.interfaces.OnIndexSelectedListener;
import com.selbero.azimov.interfaces.OnVenueSelectedListener;
import com.selbero.azimov.location.AzimovLocationManager;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.Doc;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.IndexCategory;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.model.favorites.NoteFavorites;
import com.selbero.azimov.services.GetDocumentsRequest;
import com.selbero.azimov.services.GetSeatsRequest;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.ShareMySchedule;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ShareUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.FeedbackViewGroup;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event details fragment Note: we are passing either event serial or event type
 * serial depending on what are we trying to show.
 */
public class EventDetails_F extends Details_F implements AzimovLocationManager.OnLocationChangedListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id for the friends cursor. initFriends starts it, onCreateLoader and onLoadFinished
     * switch on it, and it is the only id this fragment registers with the LoaderManager.
     */
    private static final int LOADER_FRIENDS_ADAPTER = 0;
    /**
     * Line limit for the collapsed description. initDescription applies it only after layout
     * reports more lines than this, and mContractDescriptionClickListener restores it when the
     * user collapses the text again.
     */
    public static final int MAX_DESCR_LINES = 4;
    protected OnEventSelectedListener mOnEventSelectedListener;
    protected OnIndexSelectedListener mOnIndexSelectedListener;
    /**
     * Set only in event mode; index mode leaves it null. Event-only sections (documents,
     * registration, subevents, parent event) check mIsEvent before reading it.
     */
    protected Event mEvent;
    /**
     * The object on screen: the same instance as mEvent in event mode, or as mIndex in index mode.
     * Sections common to both modes read names, links, types and semantics keys from it.
     * initDataset finishes the activity when it is still null.
     */
    protected EventObj mEventObj;
    /**
     * Assigned only by the event branch of initDataset. getSerial returns it in event mode, and
     * initFriends and initFeedbacks read it.
     */
    protected int mEventSerial;
    /**
     * Event serial whose friends are listed. initFriends sets it before starting the loader,
     * because onCreateLoader and the popularity row's click handler both read it later.
     */
    private int mSerialForFriends;
    /**
     * True when the arguments carried an event serial and false when they carried an index serial.
     * Almost every init method branches on it.
     */
    protected boolean mIsEvent;
    /**
     * Row limit for the related and subevent lists, read from an integer resource by initSchedule
     * and initSubevents. initRelated runs after initSchedule in initDataset, so the limit is
     * already loaded when it is used there.
     */
    private int mMaxEvents;
    /**
     * Cursor over the schedule rows. It is created on first use and kept open across refreshes so
     * updateSchedule can page through it a few rows at a time. onDestroy closes it.
     */
    protected Cursor mScheduleCursor;
    protected Index mIndex;
    /**
     * Serial of the event an index screen was opened from, read from an optional argument. It is
     * greater than 0 only when that argument was present. It steers sharing, note export, friends
     * loading and schedule-row highlighting toward that event.
     */
    protected int mEventSerialComeFrom;
    /**
     * makeScheduleListItemView sets this to true. initSchedule runs before initVenue in
     * initDataset, so once any schedule row has been built the separate venue section is skipped.
     */
    protected boolean mHideVenue;
    protected OnVenueSelectedListener mOnVenueSelectedListener;
    protected OnEventCategorySelectedListener mOnEventCategorySelectedListener;
    protected OnEventTypeCategorySelectedListener mOnEventTypeCategorySelectedListener;
    protected AzimovLocationManager mLocManager;
    protected Location mUserLocation;
    protected ViewGroup mCheckinsDetails;
    /**
     * -1 means the count has not arrived yet. getTotalCheckins replaces it from the Facebook
     * response, and updateTotalCheckins shows a loading text while it is still -1.
     */
    protected int mTotalCheckins = -1;
    protected int mFriendsCheckins = -1;
    /**
     * Number of schedule rows updateSchedule adds per call. The first fill and each tap on "show
     * more" add at most this many.
     */
    protected int mScheduleItemsIncrement = 3;
    /**
     * -1 means the header has no custom colour. initHeader parses the object's header colour into
     * it. Because initHeader runs before initFavoriteIndex, the favourite row can tint its
     * background with a faint version of the same colour.
     */
    private int mDynamicHeaderBgColor = -1;
    /**
     * Created by initSchedule, so venue rows built afterwards (initVenue, and schedule rows for
     * the current event) receive a listener that shows a notice when the venue is missing.
     */
    protected View.OnClickListener mVenueOnClickListener;
    /**
     * Event rows store their event serial as an Integer tag. Rows without a tag, or a null
     * listener, make the click do nothing; otherwise the host activity opens that event.
     */
    protected View.OnClickListener mEventOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Integer serial = (Integer) view.getTag();
            if (serial != null) {
                if (mOnEventSelectedListener != null) {
                    mOnEventSelectedListener.onEventSelected(serial.intValue());
                }
            }
        }
    };
    /**
     * Index rows built by makeIndexListItemView carry the index serial as an Integer tag. This
     * handler forwards it to the host activity's index listener.
     */
    private View.OnClickListener mEventTypeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Integer serial = (Integer) view.getTag();
            if (serial != null) {
                if (mOnIndexSelectedListener != null) {
                    mOnIndexSelectedListener.onIndexSelected(serial.intValue());
                }
            }
        }
    };
    /**
     * "Show more / show less" button under the description. It is looked up in initDescription and
     * shown only when the text is longer than MAX_DESCR_LINES.
     */
    protected View mExpandDescrView;
    protected TextView mDescriptionTV;
    /**
     * Expands the description to unlimited lines, switches the arrow and label to their "less"
     * state, and swaps in the contract listener so the same button toggles back on the next tap.
     */
    protected View.OnClickListener mExpandDescriptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mDescriptionTV.setMaxLines(Integer.MAX_VALUE);

            ImageView collapseIv = (ImageView) mExpandDescrView.findViewById(R.id.image);
            collapseIv.setImageResource(R.drawable.showall_uparrow);

            TextView showLabelTv = (TextView) mExpandDescrView.findViewById(R.id.label);
            showLabelTv.setText(R.string.show_less);

            mExpandDescrView.setOnClickListener(mContractDescriptionClickListener);
        }
    };
    /**
     * Collapses the description to MAX_DESCR_LINES, restores the down arrow and "show more" label,
     * and hands the button back to the expand listener.
     */
    protected View.OnClickListener mContractDescriptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDescriptionTV.setMaxLines(MAX_DESCR_LINES);

            ImageView collapseIv = (ImageView) mExpandDescrView.findViewById(R.id.image);
            collapseIv.setImageResource(R.drawable.showall_downarrow);

            TextView showLabelTv = (TextView) mExpandDescrView.findViewById(R.id.label);
            showLabelTv.setText(R.string.show_more);

            mExpandDescrView.setOnClickListener(mExpandDescriptionClickListener);
        }
    };
    /**
     * The share row's tag is its label string, set in initShareButtons, and it is compared with
     * the localized channel names to pick a channel. When CONFIG_share_event_instead_of_index is
     * on, an index screen shares an event instead: the event it was opened from when
     * mEventSerialComeFrom > 0, otherwise the index's first event. Each channel then logs an
     * analytics event named after it.
     */
    protected View.OnClickListener mShareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String share = (String) view.getTag();
            if (share.equals(getString(R.string.Facebook))) {
                // Facebook has separate event and index share calls. Event mode always shares
                // mEvent, and the setting only matters for an index screen.
                if (mIsEvent) {
                    ShareUtil.shareEventViaFacebook(getActivity(), mEvent);
                } else {
                    boolean shareEventComeFrom = Settings.getBoolean("CONFIG_share_event_instead_of_index", Boolean.FALSE);
                    if (shareEventComeFrom) {
                        if (mEventSerialComeFrom > 0) {
                            Event eventComeFrom = new Event(mEventSerialComeFrom);
                            ShareUtil.shareEventViaFacebook(getActivity(), eventComeFrom);
                        } else {
                            Event firstEvent = new Event(mIndex.firstEventSerial());
                            if (firstEvent != null) {
                                ShareUtil.shareEventViaFacebook(getActivity(), firstEvent);
                            } else {
                                ShareUtil.shareIndexViaFacebook(getActivity(), mIndex);
                            }
                        }
                    } else {
                        ShareUtil.shareIndexViaFacebook(getActivity(), mIndex);
                    }
                }
                GATrackEvent("Share", "Facebook", 0);
            } else if (share.equals(getString(R.string.Twitter))) {
                boolean shareEventComeFrom = Settings.getBoolean("CONFIG_share_event_instead_of_index", Boolean.FALSE);
                if (shareEventComeFrom) {
                    if (mEventSerialComeFrom > 0) {
                        Event eventComeFrom = new Event(mEventSerialComeFrom);
                        ShareUtil.shareViaTwitter(getActivity(), eventComeFrom.getTwitterMessage(getActivity()), null);
                    } else {
                        Event firstEvent = new Event(mIndex.firstEventSerial());
                        if (firstEvent != null) {
                            ShareUtil.shareViaTwitter(getActivity(), firstEvent.getTwitterMessage(getActivity()), null);
                        } else {
                            ShareUtil.shareViaTwitter(getActivity(), mEventObj.getTwitterMessage(getActivity()), null);
                        }
                    }
                } else {
                    ShareUtil.shareViaTwitter(getActivity(), mEventObj.getTwitterMessage(getActivity()), null);
                }
                GATrackEvent("Share", "Twitter", 0);
            } else if (share.equals(getString(R.string.email))) {
                // eventObj stays null unless the setting is on. The null check then falls back to
                // mEventObj, meaning the event or index being shown. The same pattern repeats for
                // SMS and group texts.
                boolean shareEventComeFrom = Settings.getBoolean("CONFIG_share_event_instead_of_index", Boolean.FALSE);
                EventObj eventObj = null;
                if (shareEventComeFrom) {
                    if (mEventSerialComeFrom > 0) {
                        eventObj = new Event(mEventSerialComeFrom);
                    } else {
                        eventObj = new Event(mIndex.firstEventSerial());
                    }
                }
                if (eventObj == null) {
                    eventObj = mEventObj;
                }
                ShareUtil.shareViaEmail(getActivity(), eventObj.getEmailSubject(getActivity()), eventObj.getEmailMessage(getActivity()), null);
                GATrackEvent("Share", "Email", 0);
            } else if (share.equals(getString(R.string.Sms))) {
                // SMS uses the same choice of object as email, only with the SMS message text.
                boolean shareEventComeFrom = Settings.getBoolean("CONFIG_share_event_instead_of_index", Boolean.FALSE);
                EventObj eventObj = null;
                if (shareEventComeFrom) {
                    if (mEventSerialComeFrom > 0) {
                        eventObj = new Event(mEventSerialComeFrom);
                    } else {
                        eventObj = new Event(mIndex.firstEventSerial());
                    }
                }
                if (eventObj == null) {
                    eventObj = mEventObj;
                }
                ShareUtil.shareViaSms(getActivity(), eventObj.getSmsMessage(getActivity()));
                GATrackEvent("Share", "SMS", 0);
            } else if (share.equals(getString(R.string.group_text_message))) {
                // Group text message uses the same object choice and sends the object's GroupMe
                // message text.
                boolean shareEventComeFrom = Settings.getBoolean("CONFIG_share_event_instead_of_index", Boolean.FALSE);
                EventObj eventObj = null;
                if (shareEventComeFrom) {
                    if (mEventSerialComeFrom > 0) {
                        eventObj = new Event(mEventSerialComeFrom);
                    } else {
                        eventObj = new Event(mIndex.firstEventSerial());
                    }
                }
                if (eventObj == null) {
                    eventObj = mEventObj;
                }
                ShareUtil.shareViaGroupMe(getActivity(), eventObj.getGroupMeMessage(getActivity()));
                GATrackEvent("Share", "GroupMe", 0);
            }
        }
    };
    /**
     * Parent layout of all detail sections. The fullscreen picture preview hides it, and
     * exitImagePreview shows it again.
     */
    protected LinearLayout mDetailsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initDataset and every init method look their views up through getView(), so they depend
        // on this layout having been created first.
        return inflater.inflate(R.layout.fragment_event_details, container, false);
    }

    @Override
    protected void initDataset(Bundle savedInstanceState) {
        // Picks the mode from the argument keys. An event serial key wins over an index serial
        // key, and with neither key (or no arguments) nothing is built.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("com.selbero.azimov.model.Event.KEY_SERIAL")) {
                mEventSerial = args.getInt("com.selbero.azimov.model.Event.KEY_SERIAL");
                // Event mode also builds the venue and the Index of the event's type, so code that
                // needs an index (share fallbacks, mEventTypeSerial) has one.
                mEvent = new Event(mEventSerial);
                mEventObj = mEvent;
                mIsEvent = true;
                mVenue = new Venue(mEvent.venue_serial());
                mEventTypeSerial = mEvent.event_type_serial();
                mIndex = new Index(mEventTypeSerial);
            } else if (args.containsKey("com.selbero.azimov.model.Index.KEY_SERIAL")) {
                // Index mode takes the venue from the index's next or first event when there is
                // one, signalled by a serial above -1. Otherwise the venue stays unset here.
                mEventTypeSerial = args.getInt("com.selbero.azimov.model.Index.KEY_SERIAL");
                // serial of the event this index was opened from, if any
                if (args.containsKey("com.selbero.azimov.model.Index.KEY_EVENT_SERIAL_COME_FROM")) {
                    mEventSerialComeFrom = args.getInt("com.selbero.azimov.model.Index.KEY_EVENT_SERIAL_COME_FROM");
                }
                mIndex = new Index(mEventTypeSerial);
                mEventObj = mIndex;
                int nextEventSerial = mIndex.nextOrFirstEvent();
                if (nextEventSerial > -1) {
                    Event nextEvent = new Event(nextEventSerial);
                    mVenue = new Venue(nextEvent.venue_serial());
                }
                mIsEvent = false;
            }
        }

        // mEventObj is still null only when no serial argument was found. The activity is then
        // finished and no section is built.
        if (mEventObj == null) {
            getActivity().finish();
        } else {

            // create listeners
            mOnEventSelectedListener = ((OnEventSelectedListener) getActivity());
            // The host activity must implement all five listener interfaces. If it does not, these
            // casts throw ClassCastException before any section is built.
            mOnVenueSelectedListener = ((OnVenueSelectedListener) getActivity());
            mOnIndexSelectedListener = ((OnIndexSelectedListener) getActivity());
            mOnEventCategorySelectedListener = ((OnEventCategorySelectedListener) getActivity());
            mOnEventTypeCategorySelectedListener = ((OnEventTypeCategorySelectedListener) getActivity());

            // details layout
            mDetailsLayout = (LinearLayout) getView().findViewById(R.id.details);

            // init sections
            initGA();
            // initGA has just set mGAPageUri, which every row reads for its analytics tag.
            // initHeader must come before initFavoriteIndex, which uses its header colour.
            // initSchedule must come before initVenue and initRelated, because it creates
            // mVenueOnClickListener, loads mMaxEvents and can set mHideVenue.
            initHeader();
            initCategoryHeader();
            initPartOfList(); // show before schedule items
            initFavoriteIndex();
            refreshSeatsRegisterBtn();
            initSchedule();
            initMap();
            initFilmStatusBoard();
            initDescription();
            initVenue();
            initContextButtons();
            initFriends();
            initIndexesByCategory();
            initShareButtons();
            initCheckinButtons();
            initSponsors();
            initSubevents();
            initCategories();
            initRelated(false);
            initSimilar();
            initDocs();
            initNotes();
            initFeedbacks();
        }
    }

    /**
     * Returns the serial of whatever is on screen: the event serial in event mode, the index
     * serial otherwise.
     */
    public int getSerial() {
        return mIsEvent ? mEventSerial : mEventTypeSerial;
    }

    @Override
    public void onPause() {
        // Notes are saved on every pause, whether or not the notes section is visible. The
        // location listener is removed so no updates arrive while paused. Header bitmaps are
        // recycled here and rebuilt by initBitmaps in onResume.
        saveNotes();
        if (mLocManager != null) {
            mLocManager.removeOnLocationChangedListener(this);
        }
        recycleBitmaps();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location is gathered only when Facebook Places check-in is configured, because only
        // checkIntoFbPlaces reads mUserLocation. initBitmaps reloads the header picture that
        // onPause recycled.
        if (Settings.getBoolean("CONFIG_share_facebook_places", false)) {
            initLocation();
        }
        initBitmaps();
    }

    /**
     * initFriends registers this receiver. When the share-my-schedule feature is switched off
     * elsewhere, it hides both the friends label and its container.
     */
    private BroadcastReceiver mShareMySchedDisabledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Share my schedule got disabled
            getView().findViewById(R.id.friendsLabel).setVisibility(View.GONE);
            getView().findViewById(R.id.friendsContainer).setVisibility(View.GONE);
        }
    };

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            try {
                // The receiver is registered only when initFriends reaches that point.
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, which is caught here.
                getActivity().unregisterReceiver(mShareMySchedDisabledReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
        // The schedule cursor stays open for the fragment's whole life so updateSchedule can keep
        // paging. It is closed only here.
        if (mScheduleCursor != null && !mScheduleCursor.isClosed()) {
            mScheduleCursor.close();
        }
    }

    protected void saveNotes() {
        // Reads the current text, trimmed, and the star rating, then stores them under the shown
        // object's type and serial. This is the same key initNotes uses to load the note back.
        EditText edit = (EditText) getView().findViewById(R.id.notesEditText);
        RatingBar ratingBar = (RatingBar) getView().findViewById(R.id.notesRatingBar);
        float rating = ratingBar.getRating();
        String noteText = edit.getText().toString().trim();
        NoteFavorites.saveNote(getActivity(), mEventObj.getType(), mEventObj.serial(), noteText, rating);
    }

    protected void initDocs() {
        // Documents are listed only for events, and only when a documents API URL is configured.
        // The event's documents string is parsed into Doc entries. An empty string yields a single
        // "unavailable" row instead. Each Doc row downloads its file on tap and opens it as a PDF.
        if (mIsEvent && !TextUtils.isEmpty(Settings.getString("API_get_docs_url"))) {
            final TextView docLabel = (TextView) getView().findViewById(R.id.documentsLabel);
            docLabel.setVisibility(View.VISIBLE);
            docLabel.setText(Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_header_documents", R.string.eventdetail_documents).toUpperCase());
            final LinearLayout docContainer = (LinearLayout) getView().findViewById(R.id.documentsContainer);
            docContainer.setVisibility(View.VISIBLE);
            docContainer.removeAllViews(); // remove prev views in case of back/forward nav
            // No documents string gives one row with the "unavailable" text, padded by addMargin
            // and followed by a separator. The subtitle and thumbnail are hidden.
            if (TextUtils.isEmpty(mEvent.getDocuments())) {
                View docRow = getActivity().getLayoutInflater().inflate(R.layout.row_2lines, null, false);
                ViewUtil.setTvTextRes((TextView) docRow.findViewById(R.id.title), R.string.eventdetail_doc_unavailable, getActivity());
                docRow.findViewById(R.id.subtitle).setVisibility(View.GONE);
                docRow.findViewById(R.id.thumbnail).setVisibility(View.GONE);
                View docMargin = ViewUtil.addMargin(getActivity(), docRow, 15, 35, 15, 35);
                docContainer.addView(docMargin);
                View separator = ViewUtil.makeListSeparatorItem(getActivity());
                docContainer.addView(separator);
            } else {
                // A null or empty parse result adds no rows, but the label and container were
                // already made visible above.
                ArrayList<Doc> docs = GetDocumentsRequest.getDocs(mEvent.getDocuments());
                if (docs != null && docs.size() > 0) {
                    for (final Doc doc : docs) {
                        View docRow = getActivity().getLayoutInflater().inflate(R.layout.row_2lines, null, false);
                        ((TextView) docRow.findViewById(R.id.title)).setText(doc.getName());
                        String size = doc.getSize();
                        if (!TextUtils.isEmpty(size)) {
                            ((TextView) docRow.findViewById(R.id.subtitle)).setText(size);
                        } else {
                            docRow.findViewById(R.id.subtitle).setVisibility(View.GONE);
                        }
                        docRow.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
                        docRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // The row is made unclickable while its download runs so repeated
                                // taps cannot start parallel downloads. Both outcomes of the
                                // download callback make it clickable again.
                                v.setClickable(false);
                                // download doc in cache
                                final ProgressDialog dialog = new ProgressDialog(getActivity()) {
                                    // The dialog cannot be cancelled, and returning false here
                                    // keeps the search key from interrupting it. It closes only
                                    // through the download callback.
                                    @Override
                                    public boolean onSearchRequested() {
                                        return false;
                                    }
                                };
                                dialog.setTitle(R.string.eventdetail_doc_loading);
                                dialog.setCancelable(false);
                                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                dialog.show();
                                // The download is keyed by the original code of the current pid,
                                // the event's original serial and the Doc.
                                // GetDocumentsRequest.exists below uses the same triple to choose
                                // the row's icon.
                                GetDocumentsRequest.run(getActivity(), CachePidTable.getInstance(getActivity()).getOriginalCodeFromPid(Model.getPid(getActivity())), mEvent.original_serial(), doc, new FileCache.Listener() {
                                    @Override
                                    public void resourceLoaded(String uri, final File fileDownloaded, final String errorMsg, boolean newThread) {
                                        // The callback may run off the UI thread. The dialog and
                                        // row are updated on the UI thread, and only while the
                                        // fragment is attached and has an activity.
                                        if (!isDetached() && getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    v.setClickable(true);
                                                    // A null file means the download failed, and its
                                                    // error message goes to onResourceLoadError. On
                                                    // success the PDF is opened and the row icon
                                                    // switches to "downloaded".
                                                    if (fileDownloaded != null) {
                                                        GATrackEvent("Open Doc", doc.getName(), 0);
                                                        Util.openPdf(getActivity(), fileDownloaded);
                                                        ((ImageView) v.findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_download_completed);
                                                    } else {
                                                        GetDocumentsRequest.onResourceLoadError(getActivity(), errorMsg);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }, new OnFileDownloadingListener() {
                                    @Override
                                    public void onFileDownloading(final long contentDownloaded, final long contentLength) {
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Progress is a percentage computed in long
                                                    // arithmetic before narrowing to int. For example
                                                    // 250000 of 1000000 bytes gives 100 * 250000 /
                                                    // 1000000 = 25.
                                                    dialog.setMax(100);
                                                    dialog.setProgress((int) (100 * contentDownloaded / contentLength));
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                        // The icon is chosen when the row is built: "downloaded" when the file is
                        // already cached for this pid, event and document, otherwise the plain
                        // download icon.
                        if (GetDocumentsRequest.exists(getActivity(), CachePidTable.getInstance(getActivity()).getOriginalCodeFromPid(Model.getPid(getActivity())), mEvent.original_serial(), doc)) {
                            ((ImageView) docRow.findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_download_completed);
                        } else {
                            ((ImageView) docRow.findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_download);
                        }
                        docContainer.addView(docRow);
                        View separator = ViewUtil.makeListSeparatorItem(getActivity());
                        docContainer.addView(separator);
                    }
                }
            }
        }
    }

    protected void initNotes() {
        // Notes are shown only when the NOTE type appears in the comma-separated
        // CONFIG_favorites_tabs value. A saved note restores the text and, unless star ratings are
        // disabled, the rating.
        if (Settings.hasItemInValue("CONFIG_favorites_tabs", Favorites.TYPES.NOTE.toString(), ",")) {
            TextView notesLabel = (TextView) getView().findViewById(R.id.notesLabel);
            notesLabel.setVisibility(View.VISIBLE);
            notesLabel.setText(Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_header_notes").toUpperCase());

            EditText edit = (EditText) getView().findViewById(R.id.notesEditText);
            edit.setVisibility(View.VISIBLE);
            NoteFavorites.Note note = NoteFavorites.loadNote(getActivity(), mEventObj.getType(), mEventObj.serial());
            if (note != null) {
                edit.setText(note.text);
            }

            if (!Settings.getBoolean("CONFIG_disable_notes_star_rating", false)) {
                RatingBar ratingBar = (RatingBar) getView().findViewById(R.id.notesRatingBar);
                ratingBar.setVisibility(View.VISIBLE);
                if (note != null) {
                    ratingBar.setRating(note.rating);
                }
            }

            Button exportBtn = (Button) getView().findViewById(R.id.notesExportBtn);
            // Export is on unless CONFIG_enable_export_note_detail is set to false. The dialog
            // offers two choices: export this note only, or save this note and then export all
            // notes.
            if (Settings.getBoolean("CONFIG_enable_export_note_detail", true)) {
                exportBtn.setVisibility(View.VISIBLE);
                exportBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle(R.string.export_notes);
                        alert.setCancelable(true);
                        alert.create();
                        alert.setPositiveButton(R.string.export_this_note, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                GATrackEvent("Export Notes", "", 0);
                                exportNote();
                            }
                        });
                        alert.setNeutralButton(R.string.export_all_notes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                GATrackEvent("Export Notes", "", 0);
                                // The current note is saved first so that the export of all notes
                                // includes edits that onPause has not stored yet.
                                saveNotes();
                                NoteFavorites.exportAllNotes(getActivity());
                            }
                        });
                        alert.show();
                    }
                });
            } else {
                exportBtn.setVisibility(View.GONE);
            }
        }
    }

    protected void exportNote() {
        // Builds the note from the screen instead of from storage, so unsaved edits are exported.
        // The rating is -1 when the rating bar is hidden.
        NoteFavorites.Note note = new NoteFavorites.Note();
        RatingBar ratingBar = (RatingBar) getView().findViewById(R.id.notesRatingBar);
        if (ratingBar.getVisibility() == View.VISIBLE) {
            note.rating = ratingBar.getRating();
        } else {
            note.rating = -1;
        }
        EditText edit = (EditText) getView().findViewById(R.id.notesEditText);
        note.text = edit.getText().toString();
        note.serial = mEventObj.serial();
        if (mIsEvent) {
            note.type = "event";
        } else {
            // An index opened from an event exports its note as that event's note, using the
            // come-from serial with type "event". An index with no source event exports as
            // "event_type" under its own serial.
            if (mEventSerialComeFrom > 0) {
                note.serial = mEventSerialComeFrom;
                note.type = "event";
            } else {
                note.type = "event_type";
            }
        }
        NoteFavorites.exportNotes(getActivity(), note);
    }

    protected void initVenue() {
        // Skipped when a schedule row has already been built, since makeScheduleListItemView sets
        // mHideVenue. The label text is always set, but the label and container become visible
        // only when a row is added.
        if (!mHideVenue) {

            // hide or show view
            LinearLayout container;
            TextView label = (TextView) getView().findViewById(R.id.venueLabel);
            label.setText(Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_header_venue").toUpperCase());
            container = (LinearLayout) getView().findViewById(R.id.venueContainer);
            container.removeAllViews(); // remove prev views in case of back/forward nav

            int venueSerial;
            if (mIsEvent) {
                venueSerial = mEvent.venue_serial();
            } else {
                venueSerial = mIndex.venue();
            }

            // A row is added only for a positive venue serial whose venue exists. Otherwise the
            // section stays as the layout left it.
            if (venueSerial > 0) {
                Venue venue = new Venue(venueSerial);
                if (venue.exist()) {
                    container.addView(makeVenueListItemView(venue));
                    label.setVisibility(View.VISIBLE);
                    container.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected void initIndexesByCategory() {
        Cursor indexesCursor = null;

        // related indexes
        if (mIsEvent) {
            // Event mode lists the event types attached to the event, and index mode lists the
            // index's children. Column 0 is the index serial and column 1 its group name.
            indexesCursor = mEvent.eventTypes();
        } else {
            indexesCursor = mIndex.indexChildren();
        }

        LinearLayout container = (LinearLayout) getView().findViewById(R.id.indexesList);
        TextView label = (TextView) getView().findViewById(R.id.indexesLabel);

        if (indexesCursor != null && indexesCursor.getCount() > 0) {
            container.removeAllViews(); // remove prev views in case of back/forward nav or orientation change
            container.setVisibility(View.VISIBLE);

            // add items
            String previousGroupName = "";
            // Rows are expected in group order. A header is added each time the group name differs
            // from the previous one, so groups A, A, B give headers A and B. An empty group name
            // never adds a header.
            while (indexesCursor.moveToNext()) {
                int serial = indexesCursor.getInt(0);
                String groupName = indexesCursor.getString(1);
                if (!TextUtils.isEmpty(groupName) && !previousGroupName.equals(groupName)) {
                    View sectionView = ViewUtil.makeSectionHeaderItem(getActivity(), groupName.toUpperCase());
                    // improve the style
                    sectionView.findViewById(R.id.detail_item_title).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    container.addView(sectionView);
                    previousGroupName = groupName;
                }
                Index type = new Index(serial);
                container.addView(makeIndexListItemView(type));
                View separator = ViewUtil.makeListSeparatorItem(getActivity());
                container.addView(separator);

            }
            indexesCursor.close();
            // show the section label only when no group headers were added
            if (previousGroupName.equals("")) {
                // The "indexitem" semantics string is the label. When it is empty, the "subindex"
                // string is used instead.
                String labelSemantics = Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_header_indexitem");
                if (TextUtils.isEmpty(labelSemantics)) {
                    labelSemantics = Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_header_subindex");
                }
                label.setText(labelSemantics.toUpperCase());
                label.setVisibility(View.VISIBLE);
            }

            // hide container
        } else {
            container.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
            if (indexesCursor != null) {
                indexesCursor.close();
            }
        }
    }

    protected void initPartOfList() {
        // Event mode shows the parent event unless its restriction status is HIDDEN. The row
        // carries the parent's serial for mEventOnClickListener. Its access-control callback calls
        // refreshContent so the section redraws when access changes.
        if (mIsEvent) {
            // parent event: master event, or parent ref as fallback
            int masterRef = mEvent.masterEventRef();
            if (masterRef <= 0) {
                masterRef = mEvent.parentRef();
            }
            if (masterRef > 0) {
                Event event = new Event(masterRef);
                Restrictions.EventRestrictionStatus eventRestriction = event.getRestrictionStatus(getActivity());
                if (eventRestriction != Restrictions.EventRestrictionStatus.HIDDEN) {
                    TextView label = (TextView) getView().findViewById(R.id.partOfLabel);
                    label.setText(Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_header_subevent_parent", "").toUpperCase());
                    LinearLayout partOfContainer = (LinearLayout) getView().findViewById(R.id.partOfContainer);
                    partOfContainer.removeAllViews(); // remove prev views in case of back/forward nav
                    label.setVisibility(View.VISIBLE);
                    partOfContainer.setVisibility(View.VISIBLE);
                    View view = makeEventItemView(event);
                    view.setTag(Integer.valueOf(event.serial()));
                    view.setOnClickListener(mEventOnClickListener);
                    view.setTag(R.id.tag_GA_page_uri, mGAPageUri);
                    // applyEventRowAccessControl adjusts the row for the user's access. Once it
                    // finishes, refreshContent rebuilds registration, parent and schedule
                    // sections.
                    event.applyEventRowAccessControl(getActivity(), view, new IOnFinishListener() {
                        @Override
                        public void onFinish(boolean success) {
                            refreshContent();
                        }
                    });
                    partOfContainer.addView(view);
                }
            }
        } else {
            int parentRef = mIndex.parentRef();
            // An index treats -1 as "no parent", whereas the event branch above requires a
            // reference above 0.
            if (parentRef != -1) {
                TextView label = (TextView) getView().findViewById(R.id.partOfLabel);
                label.setText(Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_header_subevent_parent", "").toUpperCase());
                LinearLayout partOfList = (LinearLayout) getView().findViewById(R.id.partOfContainer);
                partOfList.removeAllViews(); // remove prev views in case of back/forward nav
                label.setVisibility(View.VISIBLE);
                partOfList.setVisibility(View.VISIBLE);
                Index parent = new Index(parentRef);
                partOfList.addView(makeIndexListItemView(parent));
            }
        }
    }

    protected void initLocation() {
        // The location manager is shared through getInstance and fetched once. A listener is
        // registered only when no last location exists. onLocationChanged removes it after the
        // first non-null location, and onPause removes it too.
        if (mLocManager == null) {
            mLocManager = AzimovLocationManager.getInstance(getActivity());
        }
        if (mLocManager != null) {
            mUserLocation = mLocManager.getLastLocation();
            if (mUserLocation == null) {
                mLocManager.addOnLocationChangedListener(this);
            }
        }
    }

    protected void initCategories() {
        // categories can be disabled for event types
        if (mEventObj.getType().equals("event_type") && Settings.getBoolean("CONFIG_event_type_disable_categories", false)) {
            // Index screens skip categories when CONFIG_event_type_disable_categories is set.
            return;
        }
        // categories
        Cursor c = mEventObj.categories();
        // A null or empty cursor leaves the section hidden. The empty cursor is closed before
        // returning.
        if (c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            return;
        }
        // label
        TextView label = (TextView) getView().findViewById(R.id.categoriesLabel);
        label.setText(Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_header_categories").toUpperCase());
        label.setVisibility(View.VISIBLE);
        LinearLayout container = (LinearLayout) getView().findViewById(R.id.categoriesContainer);
        container.removeAllViews(); // remove prev views in case of
        // back/forward nav
        container.setVisibility(View.VISIBLE);

        while (c.moveToNext()) {
            // Column 0 is the category serial in the table named by the shown object, so events
            // and indexes build categories from different tables.
            Category cat = new Category(mEventObj.getCategoryTableName(), c.getInt(0));
            container.addView(makeCategoryListItemView(cat));
            View separator = ViewUtil.makeListSeparatorItem(getActivity());
            container.addView(separator);
        }
        c.close();
    }

    protected void initRelated(boolean showAll) {
        // related items can be disabled for events
        if (mEventObj.getType().equals("event") && Settings.getBoolean("CONFIG_event_type_disable_related_sessions", false)) {
            // Event screens skip related items when CONFIG_event_type_disable_related_sessions is
            // set. Index screens ignore that setting.
            return;
        }
        // do we have related event ?
        String eventRelatedSTR = mEventObj.related();
        // The related string only decides whether to query at all. The rows come from
        // relatedCursor, and a null cursor leaves the section hidden.
        if (TextUtils.isEmpty(eventRelatedSTR)) {
            return;
        }

        // this query gets all events related with this event
        Cursor events = mEventObj.relatedCursor();
        if (events != null) {
            int numEvents = events.getCount();

            if (numEvents > 0) {
                // label
                TextView label = (TextView) getView().findViewById(R.id.relatedLabel);
                label.setText(Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_header_related", "Related Sessions").toUpperCase());
                label.setVisibility(View.VISIBLE);

                // container
                LinearLayout relatedContainer = (LinearLayout) getView().findViewById(R.id.relatedContainer);
                relatedContainer.removeAllViews();
                relatedContainer.setVisibility(View.VISIBLE);

                int serial;
                // With limit M the loop adds at most M rows. Rows 0 to M-2 are events. Row M-1 is
                // the last event when exactly M exist, otherwise a "show all" row. For example M =
                // 5 with 8 events gives 4 events plus "show all"; 5 events show all 5; 3 events
                // show 3. A null view (missing or hidden event) hits continue before the counter
                // increments, so it does not use up a slot.
                int maxEventsMinusOne = mMaxEvents - 1;
                int eventCounter = 0;
                while (events.moveToNext() && (showAll || eventCounter <= maxEventsMinusOne)) {
                    if (eventCounter < maxEventsMinusOne || (numEvents == mMaxEvents) || showAll) {
                        serial = events.getInt(0);
                        View view = getEventView(serial);
                        if (view == null) {
                            continue;
                        }
                        relatedContainer.addView(view);
                    } else {
                        // The "show all" row rebuilds the whole section with showAll true. The
                        // container is cleared first, so the list is rebuilt rather than appended
                        // to.
                        View showAllView = getActivity().getLayoutInflater().inflate(R.layout.row_showall, null, false);
                        showAllView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                initRelated(true);
                            }
                        });
                        relatedContainer.addView(showAllView);
                    }
                    ++eventCounter;
                }
            }

            // close cursor
            events.close();
        } // of if (events != null)
    }

    protected void initSimilar() {
        // we are not displaying similar items for events
        if (mIsEvent) {
            // Similar items appear only on index screens, and only when
            // CONFIG_event_type_disable_similar is not set. The label always uses the event_type
            // semantics key.
            return;
        }
        if (Settings.getBoolean("CONFIG_event_type_disable_similar", false)) {
            return;
        }

        // is there any similar items
        Cursor c = mIndex.similar();
        // An empty or missing cursor leaves the section hidden. Column 0 of each row is the
        // similar index's serial.
        if (c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            return;
        }

        // label
        TextView label = (TextView) getView().findViewById(R.id.similarLabel);
        label.setText(Settings.getString("SEMANTICS_detail_event_type_header_suggest").toUpperCase());
        label.setVisibility(View.VISIBLE);

        // container
        LinearLayout container = (LinearLayout) getView().findViewById(R.id.similarContainer);
        container.removeAllViews(); // remove prev views in case of
        // back/forward nav
        container.setVisibility(View.VISIBLE);

        while (c.moveToNext()) {
            Index similar = new Index(c.getInt(0));
            container.addView(makeIndexListItemView(similar));
            View separator = ViewUtil.makeListSeparatorItem(getActivity());
            container.addView(separator);
        }
        c.close();
    }

    protected void initFavoriteIndex() {
        if (mIsEvent) {
            return;
        }

        // Shown only for indexes, and only when the INDEX type is among the favourites tabs.
        if (!Settings.hasItemInValue("CONFIG_favorites_tabs", Favorites.TYPES.INDEX.toString(), ",")) {
            return;
        }
        final LinearLayout container = (LinearLayout) getView().findViewById(R.id.favoriteIndex);

        String labelAdd = Settings.getString("SEMANTICS_detail_event_type_favorite_add", getString(R.string.add_to_my_favorites)).toUpperCase();
        String labelAdded = Settings.getString("SEMANTICS_detail_event_type_favorite_added", getString(R.string.added_to_my_favorites)).toUpperCase();

        String label;
        // The label states whether the index is already a favourite. The click callback passed to
        // configureFavButton re-reads the favourite state after each toggle and switches between
        // the two labels.
        if (mIndex.isFavorite(getActivity())) {
            label = labelAdded;
        } else {
            label = labelAdd;
        }

        final String p_labelAdd = labelAdd;
        final String p_labelAdded = labelAdded;
        final View view = ViewUtil.makeRow1LineItem(getActivity(), null, label, mIndex.serial(), null);
        view.setTag(R.id.tag_GA_page_uri, mGAPageUri);
        ViewUtil.configureFavButton(view, mIndex, getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView titleTv = (TextView) view.findViewById(R.id.title);
                if (mIndex.isFavorite(getActivity())) {
                    titleTv.setText(p_labelAdded);
                } else {
                    titleTv.setText(p_labelAdd);
                }
            }
        });
        // A tap anywhere in the container is forwarded to the row's favourite button, so the whole
        // strip toggles the favourite.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.findViewById(R.id.favorite).performClick();
            }
        });

        view.findViewById(R.id.favorite_separator).setVisibility(View.GONE);

        // When initHeader found a header colour, the strip is tinted with that colour at 10% alpha
        // so it matches the header.
        if (mDynamicHeaderBgColor != -1) {
            int bgColorAlpha = ViewUtil.changeColorAlpha(mDynamicHeaderBgColor, .10f);
            container.setBackgroundColor(bgColorAlpha);
        }

        container.removeAllViews(); // remove prev views in case of back/forward nav
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    protected void refreshSeatsRegisterBtn() {

        // only for events
        if (!mIsEvent) {
            // Registration applies to events only. The row appears when the event's registration
            // requirement string is exactly "1".
            return;
        }

        LinearLayout container = (LinearLayout) getView().findViewById(R.id.register_layout);
        String registrationRequired = mEvent.getRegistrationRequirement();
        if (registrationRequired != null && registrationRequired.equals("1")) { // register required

            final RegistrationSession.RegistrationStatus registrationSessionStatus = RegistrationSession.getRegistrationStatus(getActivity(), mEvent.original_serial());
            // A null registration status leaves the container untouched. When registration is not
            // required, the container is hidden instead (final else).
            if (registrationSessionStatus != null) {

                container.removeAllViews(); // remove prev views in case of back/forward nav

                // wraps this row
                container.addView(ViewUtil.makeListSeparatorItem(getActivity()));

                // register row
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View view = inflater.inflate(R.layout.event_detail_register_row, null, false);
                final TextView registTv = (TextView) view.findViewById(R.id.registration_status);
                final Button registerBtn = (Button) view.findViewById(R.id.register_btn);
                registerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog gets the current registration state. When it finishes,
                        // refreshContent runs on the UI thread and rebuilds this row with the new
                        // state.
                        ViewUtil.showRegisterSessionDialog(registerBtn, mEvent, registrationSessionStatus.registrationState, getActivity(), mEvent.serial(), new IOnFinishListener() {
                            @Override
                            public void onFinish(boolean success) {
                                // The dialog callback may arrive off the UI thread. The refresh is
                                // posted there unless the fragment is detached or has no activity.
                                FragmentActivity activity = getActivity();
                                if (!isDetached() && activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshContent();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });

                final TextView seatsTv = (TextView) view.findViewById(R.id.seats);
                // The seats text starts hidden. Only the default state (neither pending nor
                // registered) shows it, because seat counts matter only before registering.
                seatsTv.setVisibility(View.GONE);
                container.addView(view);

                // wraps this row
                container.addView(ViewUtil.makeListSeparatorItem(getActivity()));

                // update labels
                switch (registrationSessionStatus.registrationState) {
                    // Pending and registered both show a selected "cancel" button. Any other state
                    // shows "register required" and an unselected "register" button.
                    case PENDING:
                        registTv.setText(getString(R.string.eventdetail_register_pending));
                        seatsTv.setVisibility(View.GONE);
                        registerBtn.setSelected(true);
                        registerBtn.setText(getString(R.string.cancel));
                        break;
                    case REGISTERED:
                        registTv.setText(getString(R.string.eventdetail_registered));
                        seatsTv.setVisibility(View.GONE);
                        registerBtn.setSelected(true);
                        registerBtn.setText(getString(R.string.cancel));
                        break;
                    default:
                        registTv.setText(getString(R.string.eventdetail_register_required));
                        seatsTv.setVisibility(View.VISIBLE);
                        registerBtn.setSelected(false);
                        registerBtn.setText(getString(R.string.register));
                        break;
                }
                container.setVisibility(View.VISIBLE);

                // update seats
                if (!TextUtils.isEmpty(Settings.getString("API_get_seats_url"))) {
                    // Seats are fetched only when a seats API URL is configured. The result
                    // arrives asynchronously and is applied on the UI thread while the fragment is
                    // attached.
                    GetSeatsRequest.run(getActivity(), CachePidTable.getInstance(getActivity()).getOriginalCodeFromPid(Model.getPid(getActivity())), mEvent.original_serial(), new GetSeatsRequest.OnSeatsResultsListener() {
                        @Override
                        public void OnResult(final int seats) {
                            FragmentActivity activity = getActivity();
                            if (!isDetached() && activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        seatsTv.setText(String.format(getString(R.string.eventdetail_seats_available), seats));
                                        // For example 0 seats shows a count of 0 and disables the
                                        // register button. A positive count leaves the button as
                                        // built.
                                        if (seats <= 0) {
                                            registerBtn.setEnabled(false);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Index serial: read from the arguments in index mode, or from the event's type in event mode.
     * getSerial returns it for index screens.
     */
    protected int mEventTypeSerial;

    protected void initSchedule() {
        // Rebuilt on every call, including through refreshContent. A row with no venue tag, or
        // whose venue no longer exists, shows an information notice instead of navigating.
        mVenueOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer serial = (Integer) view.getTag();
                if (serial == null) {
                    Crouton.showText(getActivity(), R.string.event_detail_time_place_alert_venue_unavailable, Style.INFO);
                } else {
                    Venue venue = new Venue(serial.intValue());
                    if (!venue.exist()) {
                        Crouton.showText(getActivity(), R.string.event_detail_time_place_alert_venue_unavailable, Style.INFO);
                    } else if (mOnVenueSelectedListener != null) {
                        mOnVenueSelectedListener.onVenueSelected(serial.intValue());
                    }
                }
            }
        };
        // The schedule's initial fill size comes from mScheduleItemsIncrement. This limit feeds
        // initRelated, which runs later and reuses it.
        mMaxEvents = getResources().getInteger(R.integer.eventtype_max_event_lines);
        loadSchedule(false);
    }

    @Override
    protected void initMap() {
        boolean showMap = false;
        // Events always qualify for the map. An index qualifies only when it has a positive venue
        // reference whose venue has coordinates, and in that case mVenue is replaced by that
        // venue.
        if (mIsEvent) {
            showMap = true;
        } else {
            if (mIndex.venueRef() > 0) {
                mVenue = new Venue(mIndex.venueRef());
                if (mVenue.latLng() != null) {
                    showMap = true;
                }
            }
        }

        // Even a qualifying screen shows the map only when CONFIG_event_enable_map is true. Its
        // default is false.
        if (showMap && Settings.getBoolean("CONFIG_event_enable_map", false)) {
            super.initMap();
        }
    }

    protected void initFilmStatusBoard() {
        // film status board is shown for indexes only
        if (mIsEvent) {
            // Index screens only. The section appears when the index has a status board URL, and
            // tapping the text opens that URL.
            return;
        }

        final String filmStatusBoardUrl = mIndex.filmStatusBoardUrl();

        if (!TextUtils.isEmpty(filmStatusBoardUrl)) {
            LinearLayout ll = (LinearLayout) getView().findViewById(R.id.filmStatusBoard);
            final String semantics = Settings.getString("SEMANTICS_detail_event_type_film_status_board", "Check film venue status board");

            TextView filmStatusBoardText = (TextView) ll.findViewById(R.id.filmStatusBoardText);
            filmStatusBoardText.setText(semantics);
            filmStatusBoardText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The semantics string is passed along as the page title, so the opened page
                    // is labelled with the same text as the link.
                    Util.openWebsite(getActivity(), filmStatusBoardUrl, semantics, true, false);
                }
            });

            ll.addView(ViewUtil.makeListSeparatorItem(getActivity()));
            ll.setVisibility(View.VISIBLE);
        }
    }

    protected void initSponsors() {
        Cursor c;
        // Event screens use the event's own sponsors. Index screens borrow them from the first
        // event, or from the next or first event when there is no first event. -1 means no event,
        // so there is no cursor.
        if (mIsEvent) {
            c = mEvent.sponsors();
        } else {
            int serial;
            serial = mIndex.firstEventSerial();
            if (serial == -1) {
                serial = mIndex.nextOrFirstEvent();
            }

            if (serial == -1) {
                c = null;
            } else {
                Event event = new Event(serial);
                c = event.sponsors();
            }

        }

        // Columns 1 to 3 are the sponsor title, logo URL and link URL, in the order
        // makeSponsorListitemView expects. The label and container are shown only when the cursor
        // has rows.
        if (c != null) {
            LinearLayout container = (LinearLayout) getView().findViewById(R.id.sponsorsList);
            container.removeAllViews(); // remove prev views in case of
            // back/forward nav

            if (c.getCount() > 0) {
                TextView label = (TextView) getView().findViewById(R.id.sponsorsLabel);
                label.setText(Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_header_sponsor").toUpperCase());
                label.setVisibility(View.VISIBLE);

                // container
                container.setVisibility(View.VISIBLE);
            }

            // add to scrollview
            while (c.moveToNext()) {
                container.addView(makeSponsorListitemView(c.getString(1), c.getString(2), c.getString(3)));
                View separator = ViewUtil.makeListSeparatorItem(getActivity());
                container.addView(separator);
            }
            c.close();
        }

    }

    protected void initFbCheckinButton() {
        LinearLayout checkinLayout = (LinearLayout) getView().findViewById(R.id.fbCheckinContainer);
        checkinLayout.removeAllViews();
        // Needs a venue with a Facebook Places reference. The check-in row calls
        // checkIntoFbPlaces. The "friends here" row is kept in mCheckinsDetails so
        // updateTotalCheckins can write the count into its subtitle.
        if (mVenue != null && !TextUtils.isEmpty(mVenue.facebook_places_ref())) {
            View itemCheckPlaces = ViewUtil.makeContextActionItem2Lines(getActivity().getLayoutInflater(), R.drawable.facebook_icon, mVenue.name(), getString(R.string.with_fb_places), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GATrackEvent("Check In", "Facebook", 0);
                    checkIntoFbPlaces();
                }
            });
            checkinLayout.addView(itemCheckPlaces);

            mCheckinsDetails = (ViewGroup) ViewUtil.makeContextActionItem2Lines(getActivity().getLayoutInflater(), R.drawable.facebook_icon, R.string.view_friends_here, "", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GATrackEvent("Clicked", "Facebook Friends", 0);
                    showFbFriends();
                }
            });
            checkinLayout.setVisibility(View.VISIBLE);
            TextView friendsLabel = (TextView) getView().findViewById(R.id.fbCheckinLabel);
            friendsLabel.setVisibility(View.VISIBLE);

            // Starts the asynchronous total check-in request. Its result comes back through
            // mHandler to updateTotalCheckins.
            getTotalCheckins();
        }
    }

    protected String mFsVenueId;

    protected void initFsCheckinButton() {
        LinearLayout checkinLayout = (LinearLayout) getView().findViewById(R.id.fsCheckinContainer);
        checkinLayout.removeAllViews();
        if (mVenue != null) {
            // The Foursquare id is kept in a field because checkIntoFsPlaces reads it later. The
            // section appears only when the venue has an id.
            mFsVenueId = mVenue.foursquarePlaceId();
            if (!TextUtils.isEmpty(mFsVenueId)) {
                View itemCheckPlaces = ViewUtil.makeContextActionItem2Lines(getActivity().getLayoutInflater(), R.drawable.foursquare_icon_grey, R.string.check_in, getString(R.string.with_fs_places), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GATrackEvent("Check In", "Foursquare", 0);
                        checkIntoFsPlaces();
                    }
                });
                checkinLayout.addView(itemCheckPlaces);

                checkinLayout.setVisibility(View.VISIBLE);
                TextView friendsLabel = (TextView) getView().findViewById(R.id.fsCheckinLabel);
                friendsLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void initCheckinButtons() {
        // Both check-in sections are rebuilt from mVenue. Each clears its own container first.
        initFbCheckinButton();
        initFsCheckinButton();
    }

    private void checkIntoFsPlaces() {
        // Sends the Foursquare venue id and the venue name to ShareUtil under the keys "venueId"
        // and "venueName".
        Bundle params = new Bundle();
        params.putString("venueId", mFsVenueId);
        params.putString("venueName", mVenue.name());
        ShareUtil.checkIntoFsPlace(getActivity(), params);
    }

    protected void initShareButtons() {
        // first check if should be visible
        if ((mIsEvent && !Settings.getBoolean("CONFIG_event_detail_share", false)) || (!mIsEvent && !Settings.getBoolean("CONFIG_index_detail_share", false))) {
            // Event screens need CONFIG_event_detail_share and index screens need
            // CONFIG_index_detail_share. Both default to false, so sharing is off unless
            // configured.
            return;
        }

        LinearLayout shareLayout = (LinearLayout) getView().findViewById(R.id.shareActions);
        TextView label = (TextView) getView().findViewById(R.id.shareLabel);
        label.setText(Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_header_share").toUpperCase());

        // build the list of actions by getting the label and the icons
        ShareUtil.ShareItem[] shareItems = ShareUtil.getShareItemsAndIcons(getActivity());

        // Each item's label becomes its tag, which mShareOnClickListener compares to localized
        // channel names. A null or empty list leaves the section hidden.
        if (shareItems != null && shareItems.length > 0) {
            label.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            for (ShareUtil.ShareItem item : shareItems) {
                View shareItem = ViewUtil.makeContextActionItem(getActivity().getLayoutInflater(), item.iconResId, item.label, mShareOnClickListener);
                shareItem.setTag(item.label);
                shareLayout.addView(shareItem);
                View separator = ViewUtil.makeListSeparatorItem(getActivity());
                shareLayout.addView(separator);
            }
        }
    }

    protected void initContextButtons() {

        // get layout
        LinearLayout contextLayout = (LinearLayout) getView().findViewById(R.id.contextActions);

        // get title of the section
        TextView label = (TextView) getView().findViewById(R.id.actionsLabel);
        label.setText(Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_header_actions").toUpperCase());

        // Every action added below except the address row sets this flag. The label and layout
        // become visible only when it is true.
        boolean showSection = false;

        // get display address
        if (mEventObj instanceof Index) {
            // Address, emails, phone, music and Google Play actions exist only on Index objects.
            // Website, video, Twitter and Facebook links come from mEventObj and appear in both
            // modes.
            final String address = ((Index) mEventObj).getAddress();
            if (!TextUtils.isEmpty(address)) {
                final String labelVenue = Settings.getString("SEMANTICS_detail_event_type_action_get_directions", "Company Address");
                contextLayout.addView(ViewUtil.makeContextActionItem2Lines(getActivity().getLayoutInflater(), R.drawable.ic_foldedmap2, labelVenue, address, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GATrackEvent("Clicked", labelVenue, 0);
                        Util.gmapsCenter_intent(getActivity(), address, mEventObj.name(), mEventObj.name());
                    }
                }));
                View separator;
                separator = ViewUtil.makeListSeparatorItem(getActivity());
                contextLayout.addView(separator);
            }
        }

        // get email
        if (mEventObj instanceof Index) {
            final String email = ((Index) mEventObj).email_link();
            if (!TextUtils.isEmpty(email)) {
                showSection = true;

                final String labelEmail = Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_action_exchange_email", R.string.email);
                contextLayout.addView(ViewUtil.makeContextActionItem(getActivity().getLayoutInflater(), R.drawable.email_icon, labelEmail, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GATrackEvent("Clicked", labelEmail, 0);
                        Util.email(getActivity(), new String[]{email}, null, null, null, getString(R.string.email));
                    }
                }));

                // add separator
                View separator;
                separator = ViewUtil.makeListSeparatorItem(getActivity());
                contextLayout.addView(separator);
            }
        }

        // get contact email
        if (mEventObj instanceof Index) {
            final String email = ((Index) mEventObj).contact_email_link();
            if (!TextUtils.isEmpty(email)) {
                showSection = true;

                final String labelEmail = Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_action_contact_email", R.string.email);
                contextLayout.addView(ViewUtil.makeContextActionItem(getActivity().getLayoutInflater(), R.drawable.email_icon, labelEmail, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GATrackEvent("Clicked", labelEmail, 0);
                        Util.email(getActivity(), new String[]{email}, Settings.getString("SEMANTICS_detail_index_contact_email_msg_title"), Settings.getString("SEMANTICS_detail_index_contact_email_msg_body"), null, getString(R.string.email));
                    }
                }));

                // add separator
                View separator;
                separator = ViewUtil.makeListSeparatorItem(getActivity());
                contextLayout.addView(separator);
            }
        }

        // get phone
        if (mEventObj instanceof Index) {
            final String phone = ((Index) mEventObj).phone();
            if (!TextUtils.isEmpty(phone)) {
                showSection = true;

                final String labelPhone = Settings.getString("SEMANTICS_detail_event_type_action_call", R.string.Call);
                contextLayout.addView(ViewUtil.makeContextActionItem(getActivity().getLayoutInflater(), R.drawable.ic_menu_call, labelPhone, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GATrackEvent("Clicked", labelPhone, 0);
                        Util.dial_intent(getActivity(), phone, null);
                    }
                }));

                // add separator
                View separator;
                separator = ViewUtil.makeListSeparatorItem(getActivity());
                contextLayout.addView(separator);
            }
        }

        // get website;
        final String website_link = mEventObj.website_link();
        if (!TextUtils.isEmpty(website_link)) {
            showSection = true;
            final String labelWebsite = Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_action_visit_website", R.string.visit_website);
            contextLayout.addView(ViewUtil.makeContextActionItem(getActivity().getLayoutInflater(), R.drawable.visitwebsite, labelWebsite, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GATrackEvent("Clicked", labelWebsite, 0);
                    Util.browser_intent(getActivity(), website_link, getString(R.string.visit_website) + "...");
                }
            }));

            // add separator
            View separator;
            separator = ViewUtil.makeListSeparatorItem(getActivity());
            contextLayout.addView(separator);
        }

        // youtube video
        final String youtube_link = mEventObj.youtube_link();
        if (!TextUtils.isEmpty(youtube_link)) {
            showSection = true;
            final String labelVideo = Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_action_watch_video");
            contextLayout.addView(ViewUtil.makeContextActionItem(getActivity().getLayoutInflater(), R.drawable.ic_play, labelVideo, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GATrackEvent("Clicked", youtube_link, 0);
                    EventObj.playYoutubeLink(getActivity(), youtube_link);
                }
            }));

            // add separator
            View separator;
            separator = ViewUtil.makeListSeparatorItem(getActivity());
            contextLayout.addView(separator);
        }

        // does this have an audio file to play ?
        if (mEventObj instanceof Index) {
            final String music_link = ((Index) mEventObj).music_link();
            if (!TextUtils.isEmpty(music_link)) {
                showSection = true;
                final String labelMusic = Settings.getString("SEMANTICS_detail_event_action_play_music");
                contextLayout.addView(ViewUtil.makeContextActionItem(getActivity().getLayoutInflater(), R.drawable.ic_play, labelMusic, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GATrackEvent("Clicked", music_link, 0);
                        EventObj.playMusicLink(getActivity(), music_link);
                    }
                }));

                // add separator
                View separator;
                separator = ViewUtil.makeListSeparatorItem(getActivity());
                contextLayout.addView(separator);
            }
        }

        // google play link
        if (mEventObj instanceof Index) {
            final String googleplay_link = ((Index) mEventObj).googleplay_link();
            if (!TextUtils.isEmpty(googleplay_link)) {
                showSection = true;
                final String labelMusic = Settings.getString("SEMANTICS_detail_event_type_action_google_play");
                contextLayout.addView(ViewUtil.makeContextActionItem(getActivity().getLayoutInflater(), R.drawable.ic_play, labelMusic, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GATrackEvent("Clicked", googleplay_link, 0);
                        EventObj.playGooglePlayLink(getActivity(), googleplay_link);
                    }
                }));

                // add separator
                View separator;
                separator = ViewUtil.makeListSeparatorItem(getActivity());
                contextLayout.addView(separator);
            }
        }

        // twitter feed
        final String twitter_feed = mEventObj.twitter_link();
        if (!TextUtils.isEmpty(twitter_feed)) {
            showSection = true;
            final String labelTwitter = Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_action_view_twitter");
            contextLayout.addView(ViewUtil.makeContextActionItem(getActivity().getLayoutInflater(), R.drawable.twitter_icon, labelTwitter, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GATrackEvent("Clicked", labelTwitter, 0);
                    Util.openWebsite(getActivity(), twitter_feed, null, false, false);
                }
            }));

            // add separator
            View separator;
            separator = ViewUtil.makeListSeparatorItem(getActivity());
            contextLayout.addView(separator);


        }

        // facebook link
        final String facebook_link = mEventObj.facebook_link();
        if (!TextUtils.isEmpty(facebook_link)) {
            showSection = true;
            contextLayout.addView(ViewUtil.makeContextActionItem(getActivity().getLayoutInflater(), R.drawable.facebook_icon, "Visit Facebook", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GATrackEvent("Clicked", "Visit Facebook", 0);
                    Util.openWebsite(getActivity(), facebook_link, null, false, false);
                }
            }));

            // add separator
            View separator;
            separator = ViewUtil.makeListSeparatorItem(getActivity());
            contextLayout.addView(separator);

        }

        // show layout
        if (showSection) {
            // The section title and action list are revealed together, only after at least one
            // flag-setting action was added.
            label.setVisibility(View.VISIBLE);
            contextLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void initFriends() {
        if (ShareMySchedule.isEnabled(getActivity())) {
            // an index opened from an event shows the friends of that event
            if (mIsEvent) {
                // Event screens load the event's own friends, and an index uses the event it was
                // opened from. An index without a source event returns here, so no loader starts
                // and no receiver is registered.
                mSerialForFriends = mEventSerial;
            } else {
                if (mEventSerialComeFrom > 0) {
                    mSerialForFriends = mEventSerialComeFrom;
                } else {
                    // Event type comes from index
                    return;
                }
            }
            // Starts the loader with the local data first. The sync below refreshes the same
            // loader once the server data has been fetched.
            getLoaderManager().initLoader(LOADER_FRIENDS_ADAPTER, null, this);

            ShareMySchedule.getInstance(getActivity()).sync(getActivity(), new ShareMySchedule.OnFriendsScheduleSynced() {

                @Override
                public void onSuccess() {
                    FragmentActivity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The sync callback may arrive off the UI thread, so the loader
                                // restart is posted there. It is skipped when the activity is gone
                                // or finishing.
                                getLoaderManager().restartLoader(LOADER_FRIENDS_ADAPTER, null, EventDetails_F.this);
                            }
                        });
                    }
                }

                @Override
                public void onFail(String message) {
                }
            });
            // Listens for the broadcast sent when share-my-schedule is disabled. onDestroy
            // unregisters it and ignores the error when it was never registered.
            getActivity().registerReceiver(mShareMySchedDisabledReceiver, new IntentFilter("com.selbero.azimov.FriendsList_F.INTENT_SHARE_MY_SCHEDULE_DISABLED"));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SqlCursorLoader loader = null;
        switch (id) {
            case LOADER_FRIENDS_ADAPTER:
                // Builds the friends-by-event loader for mSerialForFriends. Any other id returns
                // null.
                loader = ShareMySchedule.getInstance(getActivity()).getFriendsByEventCursorLoader(getActivity(), mSerialForFriends);
                break;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        switch (cursorLoader.getId()) {
            case LOADER_FRIENDS_ADAPTER:
                TextView label = (TextView) getView().findViewById(R.id.friendsLabel);
                // The label text is replaced only when friends exist. populatePopularity then
                // shows or hides both the label and the container.
                if (data.getCount() > 0) {
                    label.setText(Settings.getString("SEMANTICS_detail_header_sharing_friends", getString(R.string.eventdetail_friends)).toUpperCase());
                }
                FrameLayout container = (FrameLayout) getView().findViewById(R.id.friendsContainer);
                populatePopularity(data, label, container);
                break;
        }

    }

    private void populatePopularity(Cursor friendsByEventCursor, TextView label, FrameLayout container) {
        // Shows at most three avatars, then "..." when there are more, plus a plural count. For
        // example 5 friends gives 3 avatars, dots and the plural text for 5. Column 0 is the
        // Facebook id and column 1 the name.
        int count = friendsByEventCursor.getCount();
        if (friendsByEventCursor.getCount() > 0) {
            label.setVisibility(View.VISIBLE);
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            RelativeLayout popularity = (RelativeLayout) layoutInflater.inflate(R.layout.popularity, null);
            LinearLayout avatars = (LinearLayout) popularity.findViewById(R.id.popularity_avatars);
            for (int i = 0; friendsByEventCursor.moveToNext() && i < 3; i++) {
                View avatar = layoutInflater.inflate(R.layout.popularity_avatar, null);
                ImageView image = (ImageView) avatar.findViewById(R.id.popularity_avatar);
                avatars.addView(avatar);
                // Each avatar loads the friend's Facebook profile thumbnail by id, with a generic
                // index placeholder until the image arrives.
                ShareMySchedule.Friend friend = new ShareMySchedule.Friend(friendsByEventCursor.getLong(0), friendsByEventCursor.getString(1));
                String url = ShareMySchedule.getFriendProfileThumbnailUrl(friend.facebookId);
                ImageUtil.populateImageView(getActivity(), image, url, R.drawable.placeholder_generic_index, true);
            }
            // The dots are aligned to the bottom of the avatar row.
            if (count > 3) {
                AzimovTextView dots = new AzimovTextView(getActivity());
                dots.setText("...");
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM;
                avatars.addView(dots, lp);
            }
            TextView showAllUsers = (TextView) popularity.findViewById(R.id.popularity_show_all_users);
            // getQuantityString picks the plural form for count and also substitutes count into
            // the text.
            showAllUsers.setText(getResources().getQuantityString(R.plurals.friends_title, count, count));
            showAllUsers.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            popularity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventFriendsList_Activity.launchActivity(getActivity(), mSerialForFriends);
                }
            });
            container.removeAllViews();
            container.addView(popularity);
            container.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        }
    }

    protected LinearLayout mHeaderLayout;

    protected void initHeader() {
        ImageView thumbIv;
        TextView name, subtitle;

        // The header type picks the wide or small layout. Either way mThumbnailView, mZoomThumbBtn
        // and mHeaderLayout are set, and the bitmap and fullscreen preview code later relies on
        // them.
        if (mEventObj.tblHeaderType() == EventObj.HeaderType.WIDE) {
            // header
            getView().findViewById(R.id.header).setVisibility(View.GONE);
            mHeaderLayout = (LinearLayout) getView().findViewById(R.id.header_wide);
            mHeaderLayout.setVisibility(View.VISIBLE);
            thumbIv = (ImageView) getView().findViewById(R.id.detail_wide_picture);
            mThumbnailView = thumbIv;

            // zoom thumbnail btn
            mZoomThumbBtn = (ImageView) getView().findViewById(R.id.header_wide_thumb_zoom);

            // init video btn
            ImageView playBtn = (ImageView) getView().findViewById(R.id.header_wide_play);
            // Only the wide header has a play button, shown when the object has media.
            if (mEventObj.hasMedia()) {
                playBtn.setVisibility(View.VISIBLE);

                // quickplay
                playBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A YouTube link takes priority. Otherwise an index plays its music link,
                        // and only with an internet connection. The button then switches to its
                        // playing image.
                        String youtubeLink = mEventObj.youtube_link();
                        if (!TextUtils.isEmpty(youtubeLink)) {
                            GATrackEvent("Quickplay Video", youtubeLink, 0);
                            EventObj.quickPlayVideo(getActivity(), youtubeLink);
                        } else if (!mIsEvent) {
                            String musicLink = mIndex.music_link();
                            if (NetworkUtil.internetConnected(getActivity()) && !TextUtils.isEmpty(musicLink)) {
                                GATrackEvent("Quickplay Audio", musicLink, 0);
                                quickPlayMusic(musicLink);
                                ((ImageView) view).setImageResource(R.drawable.playing_music_btn);
                            }
                        }
                    }
                });
            } else {
                playBtn.setVisibility(View.GONE);
            }

            // more views
            name = (TextView) getView().findViewById(R.id.header_wide_name);
            subtitle = (TextView) getView().findViewById(R.id.header_wide_subtitle);

        } else { // small header

            // header
            thumbIv = (ImageView) getView().findViewById(R.id.thumb);
            mThumbnailView = thumbIv;
            mHeaderLayout = (LinearLayout) getView().findViewById(R.id.header);

            // zoom thumbnail btn
            mZoomThumbBtn = (ImageView) getView().findViewById(R.id.thumb_zoom);

            // more views
            name = (TextView) getView().findViewById(R.id.name);
            subtitle = (TextView) getView().findViewById(R.id.subtitle);
        }

        // change bg color
        final String bgColorStr = mEventObj.detailHeaderBgColor();
        // An empty colour string keeps the layout's background and leaves mDynamicHeaderBgColor at
        // -1, so initFavoriteIndex does not tint its strip.
        if (!TextUtils.isEmpty(bgColorStr)) {
            mDynamicHeaderBgColor = ViewUtil.parseHexaColor(bgColorStr);
            mHeaderLayout.setBackgroundColor(mDynamicHeaderBgColor);
        }

        // name
        name.setText(mEventObj.name());

        // subtitle
        final String subtitleText = mEventObj.getSubtitle();
        if (!TextUtils.isEmpty(subtitleText)) {
            subtitle.setText(subtitleText);
        } else {
            subtitle.setVisibility(View.GONE);
        }

        // highlights logo
        if (mIsEvent && mEvent.isStyled()) {
            // Only styled events show the highlighted label. Indexes never do.
            getView().findViewById(R.id.detail_ishighlighted_label).setVisibility(View.VISIBLE);
        }
    }

    private void quickPlayMusic(String musikLink) {
        ((Azimov_Activity) getActivity()).quickPlayMusic(musikLink, mEventObj.name(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeDetailScreenBottomPadding(false);
                ImageView playBtn = (ImageView) getView().findViewById(R.id.header_wide_play);
                if (playBtn != null && playBtn.isShown()) {
                    playBtn.setImageResource(R.drawable.play_btn);
                }
            }
        });
        changeDetailScreenBottomPadding(true);
    }

    private void changeDetailScreenBottomPadding(boolean addNowPlayingHeight) {
        // The bottom padding is 8 dp, plus the now-playing bar height while music plays. For
        // example 16 px (8 dp at density 2) plus a 120 px bar gives 136 px. Only the bottom
        // padding changes.
        int bottomPadding = Util.dpToPixel(getActivity(), 8);
        if (addNowPlayingHeight) {
            bottomPadding += ((Azimov_Activity) getActivity()).getNowPlayingHeight();
        }
        View detailScreen = getView().findViewById(R.id.event);
        detailScreen.setPadding(detailScreen.getPaddingLeft(), detailScreen.getPaddingTop(), detailScreen.getPaddingRight(), bottomPadding);
    }

    protected void initCategoryHeader() {
        // get category overlay if there is any
        // category
        if (mIsEvent) {
            // The coloured category banner is for events only. It appears only when the category
            // has both a background and a text colour.
            EventCategory category = mEvent.getCategoryWithColor();
            if (category != null) {
                String bgColor = category.backgroundColor();
                String textColor = category.textColor();
                if (!TextUtils.isEmpty(bgColor) && !TextUtils.isEmpty(textColor)) {
                    TextView categoryTV = (TextView) getView().findViewById(R.id.category_header);
                    categoryTV.setBackgroundColor(ViewUtil.parseHexaColor(bgColor));
                    categoryTV.setTextColor(ViewUtil.parseHexaColor(textColor));
                    categoryTV.setText(category.name());
                    categoryTV.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    protected void initSubevents() {
        // sub events are displayed for events only
        if (mIsEvent) {
            // Subevents are events-only, and their limit is the same resource value initSchedule
            // loads.
            mMaxEvents = getResources().getInteger(R.integer.eventtype_max_event_lines);
            loadSubevents(false);
        }
    }

    protected void initDescription() {
        String descr = mEventObj.description();
        // A null or empty description leaves the whole section hidden.
        if (descr != null && descr.length() != 0) {
            mExpandDescrView = getView().findViewById(R.id.expandDescriptionBtn);
            mDescriptionTV = (TextView) getView().findViewById(R.id.descriptionText);

            // displays the label
            TextView descrSectionLabel = (TextView) getView().findViewById(R.id.descriptionLabel);
            descrSectionLabel.setText(Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_header_description").toUpperCase());
            descrSectionLabel.setVisibility(View.VISIBLE);

            // enable visibility of the description text
            mDescriptionTV.setVisibility(View.VISIBLE);

            // show more label, we don't know yet if we need to display this
            TextView expandLabel = (TextView) mExpandDescrView.findViewById(R.id.label);
            expandLabel.setText(R.string.show_more);
            // Text containing "<html>" is rendered as HTML with clickable links. Tabs are turned
            // into spaces first. Anything else is shown as plain text.
            if (descr.contains("<html>")) {
                descr = descr.replaceAll("\t", " ");
                mDescriptionTV.setText(Html.fromHtml(descr));
                mDescriptionTV.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                mDescriptionTV.setText(descr);
            }

            // the expand button stays hidden unless the text exceeds MAX_DESCR_LINES
            mExpandDescrView.setVisibility(View.GONE);

            // we have more ?
            ViewTreeObserver vto = mDescriptionTV.getViewTreeObserver();
            // Line count is known only after layout, so the check waits for the first global
            // layout. For example a 7-line text is clamped to 4 lines and gets the expand button,
            // while a 3-line text is left unchanged. The listener removes itself, so it runs once.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (mDescriptionTV.getLineCount() > MAX_DESCR_LINES) {
                        mDescriptionTV.setMaxLines(MAX_DESCR_LINES);
                        mExpandDescrView.setVisibility(View.VISIBLE);
                        mExpandDescrView.setOnClickListener(mExpandDescriptionClickListener);
                    }
                    // remove this obs
                    ViewTreeObserver obs = mDescriptionTV.getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    private void loadSubevents(boolean showAll) {
        // Subevents are tried first. When there are none, the child events are used instead, and
        // the first cursor is closed before it is replaced.
        Cursor subEvents = mEvent.subevents();
        if (subEvents == null || subEvents.getCount() <= 0) {
            if (subEvents != null) {
                subEvents.close();
            }
            subEvents = mEvent.childevents();
        }

        if (subEvents != null) {
            int numEvents = subEvents.getCount();

            TextView scheduleLabel = (TextView) getView().findViewById(R.id.subeventsLabel);
            scheduleLabel.setText(Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_header_subevents").toUpperCase());

            LinearLayout scheduleList = (LinearLayout) getView().findViewById(R.id.subeventsList);
            scheduleList.removeAllViews(); // remove prev views in case of
            // back/forward nav
            if (numEvents > 0) {
                scheduleLabel.setVisibility(View.VISIBLE);
                scheduleList.setVisibility(View.VISIBLE);
                View view;

                int serial;

                // Same limit rule as initRelated: at most mMaxEvents rows, the last one being
                // "show all" unless exactly mMaxEvents subevents exist. Missing or hidden events
                // do not use up a slot.
                int maxEventsMinusOne = mMaxEvents - 1;
                int eventCounter = 0;
                while (subEvents.moveToNext() && (showAll || eventCounter <= maxEventsMinusOne)) {
                    if (eventCounter < maxEventsMinusOne || (numEvents == mMaxEvents) || showAll) {
                        serial = subEvents.getInt(0);

                        view = getEventView(serial);
                        if (view == null) {
                            continue;
                        }
                        scheduleList.addView(view);
                    } else {
                        // The "show all" row reloads this section with no limit. The list is
                        // cleared first, so the full list replaces the partial one.
                        view = makeShowAllSubeventsView(numEvents);
                        scheduleList.addView(view);
                    }
                    ++eventCounter;
                }
            } else {
                scheduleLabel.setVisibility(View.GONE);
                scheduleList.setVisibility(View.GONE);
            }

            subEvents.close();
        }
    }

    private View getEventView(int serial) {
        Event event = new Event(serial);
        View view = null;
        // Returns null for events that do not exist or are HIDDEN, and callers skip those. Other
        // rows carry the serial for mEventOnClickListener and the analytics page tag, and refresh
        // the screen when access control finishes.
        if (event.exist()) {
            Restrictions.EventRestrictionStatus eventRestriction = event.getRestrictionStatus(getActivity());
            if (eventRestriction != Restrictions.EventRestrictionStatus.HIDDEN) {
                view = makeEventItemView(event);
                view.setTag(Integer.valueOf(serial));
                view.setOnClickListener(mEventOnClickListener);
                view.setTag(R.id.tag_GA_page_uri, mGAPageUri);
                event.applyEventRowAccessControl(getActivity(), view, new IOnFinishListener() {
                    @Override
                    public void onFinish(boolean success) {
                        refreshContent();
                    }
                });
            }
        }
        return view;
    }

    private void loadSchedule(boolean showAll) {
        if (mIsEvent) {
            // Event screens page their group's events, or show a single row. Index screens page
            // through all of the index's events.
            loadScheduleForEvent(mEvent, showAll);
        } else {
            loadScheduleForEventType(mIndex, showAll);
        }
    }

    protected void loadScheduleForEvent(Event event, boolean showAll) {
        // An event without a group event shows one row for itself, unless it is HIDDEN. The
        // schedule cursor stays null in that case, so the row is not highlighted.
        TextView scheduleLabel = (TextView) getView().findViewById(R.id.scheduleLabel);
        scheduleLabel.setText(Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_header_schedule").toUpperCase());

        LinearLayout scheduleList = (LinearLayout) getView().findViewById(R.id.scheduleList);

        scheduleList.removeAllViews(); // remove prev views in case of
        // back/forward nav

        if (TextUtils.isEmpty(event.groupEvent())) {
            // hidden events are not shown
            Restrictions.EventRestrictionStatus eventRestriction = event.getRestrictionStatus(getActivity());
            // A HIDDEN event leaves the schedule label and list hidden. The list was already
            // cleared above.
            if (eventRestriction == Restrictions.EventRestrictionStatus.HIDDEN) {
                return;
            }
            // makeScheduleListItemView also sets mHideVenue, so initVenue will skip the venue
            // section.
            View view = makeScheduleListItemView(event);
            event.applyEventRowAccessControl(getActivity(), view, new IOnFinishListener() {
                @Override
                public void onFinish(boolean success) {
                    refreshContent();
                }
            });
            scheduleList.addView(view);
            scheduleLabel.setVisibility(View.VISIBLE);
            scheduleList.setVisibility(View.VISIBLE);
        } else {
            // loading the Schedule view if there is one
            if (mScheduleCursor == null) {
                // The cursor is created once and reused by later refreshes, which rewind it
                // because the list above was cleared.
                mScheduleCursor = event.eventsByGroupEvent();
            } else {
                mScheduleCursor.moveToPosition(-1);
            }
            if (mScheduleCursor != null) {
                if (updateSchedule(scheduleList)) {
                    scheduleLabel.setVisibility(View.VISIBLE);
                    scheduleList.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected boolean updateSchedule(final ViewGroup list) {
        boolean ret = false;
        // view
        int pos = mScheduleCursor.getPosition();
        int numItems = mScheduleCursor.getCount();

        int delta = 0;
        // Pages forward from the cursor's current position. For example with 7 rows and an
        // increment of 3, calls add rows 0-2, 3-5 and then 6, and "show more" disappears once the
        // cursor reaches row 6. A HIDDEN event stops the current page. The next page starts after
        // it.
        if (numItems > 0 && pos < (numItems - 1)) {
            // show only mScheduleItemsIncrement items each time
            while (delta++ < mScheduleItemsIncrement && mScheduleCursor.moveToNext()) {
                // Column 0 of the schedule cursor is the event serial.
                Event e = new Event(mScheduleCursor.getInt(0));

                // stop at the first hidden event
                Restrictions.EventRestrictionStatus eventRestriction = e.getRestrictionStatus(getActivity());
                if (eventRestriction == Restrictions.EventRestrictionStatus.HIDDEN) {
                    break;
                }

                View view = makeScheduleListItemView(e);
                view.setTag(R.id.tag_GA_page_uri, mGAPageUri);
                e.applyEventRowAccessControl(getActivity(), view, new IOnFinishListener() {
                    @Override
                    public void onFinish(boolean success) {
                        refreshContent();
                    }
                });
                list.addView(view);
            }
        }
        View v = getView().findViewById(R.id.scheduleShowMoreButton);
        TextView label = (TextView) v.findViewById(R.id.label);
        label.setText(R.string.show_more);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSchedule(list);
            }
        });

        // "Show more" stays visible while the cursor is before the last row. Each tap calls this
        // method again with the same list.
        if (mScheduleCursor.getPosition() < (numItems - 1)) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
        // delta is incremented before moveToNext runs, so the result is true whenever the loop was
        // entered. It is false only for an empty cursor or one already on its last row. Callers
        // use it to reveal the label and list.
        if (delta > 0) {
            ret = true;
        }
        return ret;
    }

    protected void loadScheduleForEventType(final Index index, boolean showAll) {
        TextView scheduleLabel = (TextView) getView().findViewById(R.id.scheduleLabel);
        // The label falls back to the built-in "schedule" string when no semantics value is set.
        scheduleLabel.setText(Settings.getString("SEMANTICS_detail_" + mEventObj.getType() + "_header_schedule", R.string.schedule).toUpperCase());

        LinearLayout scheduleList = (LinearLayout) getView().findViewById(R.id.scheduleList);

        if (mScheduleCursor == null) {
            // The index's events cursor is opened on the first call and kept. Later calls keep
            // paging from where the cursor stands.
            mScheduleCursor = index.events();
        }

        if (mScheduleCursor != null) {
            if (updateSchedule(scheduleList)) {
                scheduleLabel.setVisibility(View.VISIBLE);
                scheduleList.setVisibility(View.VISIBLE);
            }
        }
    }

    protected View makeCategoryListItemView(final Category cat) {
        View view;
        TextView titleTV;
        TextView subtitleTV;
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        view = layoutInflater.inflate(R.layout.row_2lines, null, false);

        // The category serial tag is read by mEventCategoryClickListener or
        // mEventTypeCategoryClickListener.
        view.setTag(Integer.valueOf(cat.serial()));
        titleTV = (TextView) view.findViewById(R.id.title);
        subtitleTV = (TextView) view.findViewById(R.id.subtitle);

        // Edge case: when has a parent category
        String parentTitle = cat.getParentCategoryName();
        // With a parent category, the title shows the parent name and the subtitle the category
        // name. Their text sizes and colours are swapped, so the category name keeps the title's
        // prominent style. Otherwise the subtitle shows a generic "view category" text.
        if (!TextUtils.isEmpty(parentTitle)) {
            float textSizeTitle = titleTV.getTextSize();
            float textSizeSubtitle = subtitleTV.getTextSize();
            int textColorTitle = titleTV.getCurrentTextColor();
            int textColorSubtitle = subtitleTV.getCurrentTextColor();

            titleTV.setTextColor(textColorSubtitle);
            titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSubtitle);

            subtitleTV.setTextColor(textColorTitle);
            subtitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTitle);

            titleTV.setText(parentTitle);
            subtitleTV.setText(cat.name());
        } else {
            titleTV.setText(cat.name());
            subtitleTV.setText(R.string.view_category);
        }

        // Event screens route category taps to the event-category listener, and index screens to
        // the event-type-category listener.
        if (mIsEvent) {
            view.setOnClickListener(mEventCategoryClickListener);
        } else {
            view.setOnClickListener(mEventTypeCategoryClickListener);
        }

        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        thumbnail.setVisibility(View.VISIBLE);
        String thumbnailUrl = cat.picture_url();
        ImageUtil.populateImageView(getActivity(), thumbnail, thumbnailUrl, R.drawable.placeholder_generic);

        return view;

    }

    protected View.OnClickListener mEventCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the category serial tag and opens the category through the host activity.
            Integer serial = (Integer) view.getTag();
            if (serial != null) {
                if (mOnEventCategorySelectedListener != null) {
                    mOnEventCategorySelectedListener.onEventCategorySelected(serial.intValue());
                }
            }
        }
    };
    protected View.OnClickListener mEventTypeCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same as above for index screens, forwarding to the event-type-category listener.
            Integer serial = (Integer) view.getTag();
            if (serial != null) {
                if (mOnEventTypeCategorySelectedListener != null) {
                    mOnEventTypeCategorySelectedListener.onEventTypeCategorySelected(serial.intValue());
                }
            }
        }
    };

    private View makeShowAllSubeventsView(int numEvents) {
        // The "show all" row calls loadSubevents with showAll true, which clears the list and
        // lists every subevent.
        View view = getActivity().getLayoutInflater().inflate(R.layout.row_showall, null, false);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadSubevents(true);
            }
        });
        return view;
    }

    private View makeShowAllScheduleView(int numEvents) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The "show all" row reloads the schedule through loadSchedule with showAll true.
        View view = inflater.inflate(R.layout.row_showall, null, false);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadSchedule(true);
            }
        });
        return view;
    }

    protected View makeEventItemView(final Event event) {
        View view;
        // Fills name, date/time and venue name. The price and ticket lines appear only when the
        // event has values. Clicks and tags are left to the caller.
        view = getActivity().getLayoutInflater().inflate(R.layout.event_row, null, false);

        // set the title
        TextView titleTv = (TextView) view.findViewById(R.id.name);
        TextView subtitleTv = (TextView) view.findViewById(R.id.date);
        TextView subtitle2Tv = (TextView) view.findViewById(R.id.subtitle);
        TextView subtitle3Tv = (TextView) view.findViewById(R.id.price);
        ViewUtil.setTvText(titleTv, event.name());

        // set subtitle
        ViewUtil.setTvText(subtitleTv, event.getDateTimeString(getActivity()));
        ViewUtil.setTvText(subtitle2Tv, event.getVenueName(getActivity()));

        String price = event.price();
        if (!TextUtils.isEmpty(price)) {
            subtitle3Tv.setVisibility(View.VISIBLE);
            subtitle3Tv.setText(getString(R.string.price) + ": " + price);
        }

        final String tickets_url = event.tickets_url();
        // The ticket button opens the tickets URL in the browser intent and logs the URL to
        // analytics.
        if (!TextUtils.isEmpty(tickets_url)) { // enabled button for tickets
            Button ticketBtn = (Button) view.findViewById(R.id.ticket);
            ticketBtn.setVisibility(View.VISIBLE);
            ticketBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!TextUtils.isEmpty(tickets_url)) {
                        GATrackEvent("Get Ticket", tickets_url, 0);
                        Util.browser_intent(getActivity(), tickets_url, getString(R.string.get_tickets) + "...");
                    }
                }
            });
        }

        // set thumbnail
        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        thumbnail.setVisibility(View.VISIBLE);
        String thumbnailUrl = event.picture_url();
        ImageUtil.populateImageView(getActivity(), thumbnail, thumbnailUrl, R.drawable.placeholder_generic_event);

        return view;
    }

    protected View makeIndexListItemView(final Index index) {
        View view;
        TextView title;
        TextView subtitle;
        TextView subtitle2;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.row_3lines, null, false);

        title = (TextView) view.findViewById(R.id.title);
        title.setText(index.name());

        subtitle = (TextView) view.findViewById(R.id.subtitle);
        // Subtitle priority is the role, then the index's own subtitle, then a category name, and
        // if none applies the subtitle is hidden.
        String role = index.getRole();
        if (!TextUtils.isEmpty(role)) {
            subtitle.setText(role);
        } else {
            final String indexSubtitle = index.getSubtitle();
            if (TextUtils.isEmpty(indexSubtitle)) {
                boolean hide = true;
                // A positive category reference is used directly. Otherwise the index's categories
                // are used only when there is exactly one, since two or more give no single name.
                int catSerial = index.event_type_category_ref();

                // We look if there is a single category for this index, and use this category
                if (catSerial <= 0) {
                    SQLiteCursor categories = index.categories();
                    if (categories.getCount() == 1) {
                        categories.moveToFirst();
                        catSerial = categories.getInt(0);
                    }
                    categories.close();
                }

                // Show category name and hide only if no cat available
                if (catSerial > 0) {
                    String catName = IndexCategory.getName(catSerial);
                    if (!TextUtils.isEmpty(catName)) {
                        subtitle.setText(catName);
                        hide = false;
                    }
                }
                if (hide) {
                    subtitle.setVisibility(View.GONE);
                }
            } else {
                subtitle.setText(indexSubtitle);
            }
        }

        subtitle2 = (TextView) view.findViewById(R.id.subtitle2);
        int eventCount = index.eventCount();
        // One event shows that event's date/time. More than one shows the count, for example "4
        // events". Zero leaves the second subtitle as the layout defines it.
        if (eventCount == 1) {
            Cursor eventCursor = index.events();
            if (eventCursor != null) {
                if (eventCursor.moveToFirst()) {
                    Event e = new Event(eventCursor.getInt(0));
                    subtitle2.setText(e.getDateTimeString(getActivity()));
                    subtitle2.setVisibility(View.VISIBLE);
                }
                eventCursor.close();
            }
        } else if (eventCount > 1) {
            subtitle2.setText(eventCount + " events");
            subtitle2.setVisibility(View.VISIBLE);
        }

        view.setTag(R.id.tag_GA_page_uri, mGAPageUri);
        // The favourite button is set up after the analytics tag is set, and with no extra
        // callback.
        ViewUtil.configureFavButton(view, index, getActivity(), null);

        // The index serial tag drives mEventTypeOnClickListener.
        view.setTag(Integer.valueOf(index.serial()));
        view.setOnClickListener(mEventTypeOnClickListener);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        thumbnail.setVisibility(View.VISIBLE);

        ImageUtil.populateImageView(getActivity(), thumbnail, index.picture_url(), R.drawable.placeholder_generic_index);

        return view;

    }

    protected View makeSponsorListitemView(String title, final String logo, final String url) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.row_sponsors, null, false);
        TextView titletv = (TextView) view.findViewById(R.id.title);
        titletv.setText(title);

        final ImageView iv = (ImageView) view.findViewById(R.id.thumbnail);

        // Returns whatever bitmap is available now, possibly none. When the download finishes, the
        // listener re-reads the logo from cache and sets it on the UI thread, provided the
        // fragment still has an activity.
        Bitmap logoBmp = ImageUtil.getBitmapFromUrl(logo, new FileCache.Listener() {
            @Override
            public void resourceLoaded(String uri, File fileDownloaded, String errorMsg, boolean newThread) {
                // reload logo
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv.setImageBitmap(ImageUtil.getBitmapFromUrl(logo, null));
                        }
                    });
                }
            }
        });
        iv.setImageBitmap(logoBmp);

        // can click on this image ?
        if (!TextUtils.isEmpty(url)) {
            // The logo is clickable only when the sponsor has a link URL, which opens in the
            // browser intent.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.browser_intent(getActivity(), url, getString(R.string.sponsors) + "...");
                }
            });
        }

        return view;
    }

    protected View makeScheduleListItemView(final Event event) {
        // Side effect: building any schedule row sets mHideVenue, so the separate venue section is
        // skipped.
        mHideVenue = true;
        View view = makeEventItemView(event);

        boolean launchEvent = true;
        // On an event screen, the row for the event itself opens its venue instead of reopening
        // the same event. All other rows open their event.
        if (mIsEvent && (event.serial() == mEvent.serial())) {
            launchEvent = false;
        }

        if (launchEvent) {
            view.setOnClickListener(mEventOnClickListener);
            view.setTag(Integer.valueOf(event.serial()));
        } else {
            view.setOnClickListener(mVenueOnClickListener);
            view.setTag(Integer.valueOf(event.venue_serial()));
        }

        // highlight event unless coming from the event menu
        if (mScheduleCursor != null && mScheduleCursor.getCount() > 1) {
            // Highlighting is applied only when the schedule has more than one row. On an event
            // screen the current event is highlighted; on an index screen, the event it was opened
            // from.
            if (mIsEvent) {
                if (event.serial() == mEvent.serial()) {
                    view.setBackgroundResource(R.color.highlighted_line);
                }
            } else if (mEventSerialComeFrom > 0) { // only if EventType comes
                // from a particular event
                if (mEventSerialComeFrom == event.serial()) {
                    view.setBackgroundResource(R.color.highlighted_line);
                }
            }
        }

        return view;
    }

    private View makeVenueListItemView(Venue venue) {
        // Venue row whose tag is the venue serial, read by mVenueOnClickListener. It has a
        // favourite button and a thumbnail with a venue placeholder.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.row_1line, null, false);
        view.setOnClickListener(mVenueOnClickListener);
        view.setTag(Integer.valueOf(venue.serial()));
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(venue.name());

        // fav bt
        view.setTag(R.id.tag_GA_page_uri, mGAPageUri);
        ViewUtil.configureFavButton(view, venue, getActivity(), null);

        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        thumbnail.setVisibility(View.VISIBLE);
        String thumbnailUrl = venue.picture_url();
        ImageUtil.populateImageView(getActivity(), thumbnail, thumbnailUrl, R.drawable.placeholder_generic_venue);

        return view;
    }

    private View makeVenueListItemView(Event event) {
        // Builds a venue row from an event's venue serial. It has no thumbnail, and a tap goes
        // through the same venue listener.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.row_1line, null, false);
        view.setOnClickListener(mVenueOnClickListener);
        int venueSerial = event.venue_serial();
        Venue venue = new Venue(venueSerial);
        view.setTag(Integer.valueOf(venueSerial));

        // fav btn
        view.setTag(R.id.tag_GA_page_uri, mGAPageUri);
        ViewUtil.configureFavButton(view, venue, getActivity(), null);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(venue.name());
        return view;
    }

    private void checkIntoFbPlaces() {
        // Check-in needs a location. Until one arrives through initLocation or onLocationChanged,
        // a "waiting for GPS" notice is shown instead.
        if (mUserLocation == null) {
            Crouton.showText(getActivity(), R.string.waiting_for_gps_location, Style.INFO);
        } else {
            String placeId = mVenue.facebook_places_ref();
            // Sends the place id and the user's latitude and longitude as strings. Results may
            // arrive off the UI thread and are posted to it while an activity exists.
            ShareUtil.checkIntoFbPlaces(getActivity(), placeId, String.valueOf(mUserLocation.getLatitude()), String.valueOf(mUserLocation.getLongitude()), new OnFbPlacesResultListener() {
                @Override
                public void onFbPlacesResultLoad(final String jsonString) {
                    Activity ac = getActivity();
                    if (ac != null) {
                        ac.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(jsonString);
                                    JSONObject errorObject = json.optJSONObject("error");
                                    // A JSON "error" object means failure, and its message is
                                    // shown as an alert. Anything else counts as success.
                                    // Unparseable responses are only printed.
                                    if (errorObject != null) {
                                        Crouton.showText(getActivity(), errorObject.getString("message"), Style.ALERT);
                                    } else {
                                        Crouton.showText(getActivity(), R.string.checked_in_success, Style.INFO);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFbPlacesResultFail(String message) {
                    Activity ac = getActivity();
                    if (ac != null) {
                        ac.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Crouton.showText(getActivity(), R.string.could_not_check_in, Style.ALERT);
                            }
                        });
                    }
                }

                @Override
                public void onFbPlacesResultCancel() {
                }
            });

        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.mUserLocation = location;
        // A null location keeps the listener registered, so a later fix can still arrive.
        if (location != null) {
            mLocManager.removeOnLocationChangedListener(this);
        }
    }

    private static final int MSG_UPDATE_COUNT = 1;

    /**
     * Bound to the looper of the thread that constructs the fragment. The check-in callback posts
     * here instead of touching views from its own thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_COUNT:
                    updateTotalCheckins();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    private void getTotalCheckins() {
        // Reads the "checkins" integer from the response into mTotalCheckins and asks mHandler to
        // redraw. A failure, a cancel or bad JSON leaves it at -1.
        String placeId = mVenue.facebook_places_ref();
        ShareUtil.getFbTotalCheckins(getActivity(), placeId, new OnFbPlacesResultListener() {
            @Override
            public void onFbPlacesResultLoad(String jsonString) {
                try {
                    JSONObject json2 = new JSONObject(jsonString);
                    mTotalCheckins = json2.getInt("checkins");
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_UPDATE_COUNT;
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFbPlacesResultFail(String message) {
            }

            @Override
            public void onFbPlacesResultCancel() {
            }
        });
    }

    private void updateTotalCheckins() {
        TextView checkins = (TextView) mCheckinsDetails.findViewById(R.id.subtitle);
        String str = "";
        // Fills the total template with the count, or with the loading text while the count is
        // still -1. For example 42 check-ins are shown through total_x with "42".
        str += getString(R.string.total_x, mTotalCheckins > -1 ? String.valueOf(mTotalCheckins) : getString(R.string._loading_));
        checkins.setText(str);
    }

    private void showFbFriends() {
        // Opens the friends-at-place screen, passing the Facebook place id and venue name as
        // extras.
        String placeId = mVenue.facebook_places_ref();
        Intent fbFriendsPlacesIntent = new Intent(getActivity(), FbPlacesFriendsList_Activity.class);
        fbFriendsPlacesIntent.putExtra("keyFbPlaceId", placeId);
        fbFriendsPlacesIntent.putExtra("keyFbPlaceName", mVenue.name());
        getActivity().startActivity(fbFriendsPlacesIntent);
    }

    /**
     * Decoded header picture shared by the header thumbnail and the fullscreen preview.
     * recycleBitmaps frees it on pause.
     */
    protected Bitmap mHeaderBitmap;
    protected ImageView mThumbnailView;
    protected ImageView mZoomThumbBtn;
    protected ImageView mImgFullscreenView;

    private void initBitmaps() {

        // get fullscreen view
        mImgFullscreenView = (ImageView) getView().findViewById(R.id.image_fullscreen);

        // can show large pic
        if (!TextUtils.isEmpty(mEventObj.picture_big_url())) {
            // The large picture is preferred. The call returns a cached bitmap or null, and once
            // the download ends the listener re-reads it, displays it on the UI thread and enables
            // fullscreen. Only the large picture supports fullscreen preview.
            mHeaderBitmap = mEventObj.picture_big(new FileCache.Listener() {
                @Override
                public void resourceLoaded(final String uri, final File fileDownloaded, final String errorMsg, boolean newThread) {
                    // show
                    mHeaderBitmap = mEventObj.picture_big(null);
                    displayHeaderBitmap(true);
                    initFullscreenPicture();
                }
            });
            // Tapping the fullscreen image closes the preview.
            mImgFullscreenView.setBackgroundColor(Color.BLACK);
            mImgFullscreenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitImagePreview();
                }
            });

            // A large picture already in cache enables fullscreen right away instead of waiting
            // for the listener.
            if (mHeaderBitmap != null) {
                initFullscreenPicture();
            }

        } else if (!TextUtils.isEmpty(mEventObj.picture_url())) {
            // Without a large picture the normal one is used, loaded the same way but without
            // fullscreen support.
            mHeaderBitmap = mEventObj.picture(new FileCache.Listener() {
                @Override
                public void resourceLoaded(String uri, File fileDownloaded, String errorMsg, boolean newThread) {
                    // show
                    mHeaderBitmap = mEventObj.picture(null);
                    displayHeaderBitmap(true);

                }
            });
        }
        // Shows whatever is available now. A missing bitmap becomes a placeholder.
        displayHeaderBitmap(false);
    }

    private void displayHeaderBitmap(boolean runOnUiThread) {

        // A missing picture is replaced by the event or index placeholder. It is decoded into
        // mHeaderBitmap, so recycleBitmaps frees it like any other header bitmap.
        if (mHeaderBitmap == null) {
            if (mIsEvent) {
                mHeaderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_generic_event);
            } else {
                mHeaderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_generic_index);
            }
        }

        // Download callbacks pass true so the image view is updated on the UI thread. Direct calls
        // from initBitmaps set it immediately. OutOfMemoryError is caught in both paths.
        if (runOnUiThread) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mThumbnailView.setImageBitmap(mHeaderBitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            try {
                mThumbnailView.setImageBitmap(mHeaderBitmap);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

    }

    private void initFullscreenPicture() {
        // on click, display header bitmap fullscreen
        mZoomThumbBtn.setVisibility(View.VISIBLE);
        // Shows the zoom badge and makes the thumbnail open the fullscreen preview, which hides
        // the header and all detail sections.
        mThumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mImgFullscreenView.setImageBitmap(mHeaderBitmap);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                mImgFullscreenView.setVisibility(View.VISIBLE);
                mHeaderLayout.setVisibility(View.GONE);

                mDetailsLayout.setVisibility(View.GONE);
            }
        });
    }

    private void recycleBitmaps() {
        // Both image views are cleared before recycling so neither tries to draw a recycled
        // bitmap.
        mThumbnailView.setImageBitmap(null);
        mImgFullscreenView.setImageBitmap(null);
        if (mHeaderBitmap != null) {
            mHeaderBitmap.recycle();
            mHeaderBitmap = null;
        }
    }

    public boolean isInImagePreview() {
        // Any visibility other than GONE counts as previewing, INVISIBLE included.
        return (mImgFullscreenView.getVisibility() != View.GONE);
    }

    public void exitImagePreview() {
        // Reverses initFullscreenPicture's click: hides the preview and shows the header and
        // detail sections again.
        mImgFullscreenView.setVisibility(View.GONE);
        mHeaderLayout.setVisibility(View.VISIBLE);
        mDetailsLayout.setVisibility(View.VISIBLE);
    }

    protected void initFeedbacks() {
        // Feedback question sets are looked up by mEventSerial, which only the event branch of
        // initDataset assigns.
        if (FeedbackViewGroup.hasQuestionSets(mEventSerial)) {
            LinearLayout feedbackLayout = (LinearLayout) getView().findViewById(R.id.feedback_layout);
            feedbackLayout.setVisibility(View.VISIBLE);
            TextView label = (TextView) getView().findViewById(R.id.feedbacksLabel);
            label.setVisibility(View.VISIBLE);
            label.setText(getResources().getString(R.string.feedback).toUpperCase());
            feedbackLayout.addView(new FeedbackViewGroup(getActivity(), mEventSerial));
        }
    }

    protected void refreshContent() {
        // Rebuilds the three sections that depend on access rights and registration.
        // Access-control and registration callbacks call it after they finish.
        refreshSeatsRegisterBtn();
        initPartOfList();
        initSchedule();
    }

    @Override
    protected void initGA() {
        // The page URI joins the pid, the host activity's title and the object name with "/". For
        // example pid "p1", title "Agenda" and name "Keynote" give "p1/Agenda/Keynote". Rows built
        // later copy it into their analytics tag.
        mGAPageUri = Model.getPid(getActivity()) + "/" + (((Azimov_Activity) getActivity()).getAzimovTitle() + "/" + mEventObj.name());
        mGATrackPage = true;
    }
}
