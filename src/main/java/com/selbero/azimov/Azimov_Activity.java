package com.selbero.azimov;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.commonsware.cwac.merge.MergeAdapter;
import com.urbanairship.UAirship;
import com.selbero.azimov.adapter.SpinnerAdapterWithIcons;
import com.selbero.azimov.fragments.FooterAds_F;
import com.selbero.azimov.fragments.FooterTabbar_F;
import com.selbero.azimov.fragments.TopFilter_F;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.location.AzimovLocationManager;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.NavigationTab;
import com.selbero.azimov.model.NavigationTabs;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.services.ShareMySchedule;
import com.selbero.azimov.services.UrbanAirship;
import com.selbero.azimov.util.CustomFont;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.QuickMusicPlayer;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.simonvt.widget.MenuDrawer;
import net.simonvt.widget.MenuDrawerManager;

/**
 * #Azimov Custom Activity class.
 * Extend your Activity from here instead of the default Activity.
 */
public abstract class Azimov_Activity extends AzimovBase_Activity implements Database.OnModelInitializeListener {

    /**
     * Private Constants
     */
    static final String TAG = "Azimov_Activity";
    private static final String SAVE_MENUDRAWER_STATE = "save_menudrawer_state";
    private static final String SAVE_TOP_LEVEL_INDEX = "save_top_level_index";
    private static final String SAVE_LAUNCH_AS_TOP_LEVEL = "save_launch_as_top_level";
    private static final String SAVE_TITLE = "save_title";
    private static final String SAVE_PARENT_CLASS_NAME = "save_parent_class_name";
    /**
     * Menu Constants
     */
    private static final int MENU_PREFS = 999;
    private static final int MENU_ABOUT = 998;

    /**
     * Request Constants
     */
    private static final int REQUEST_EVENT_PICKER = 1;
    public static final int REQUEST_CALENDAR_PICKER = 2;

    /**
     * Extras
     */
    public static final String EXTRA_HIDEFOOTER = "com.selbero.azimov.Azimov_Activity.EXTRA_HIDEFOOTER";
    public static final String EXTRA_INTENT_LAUNCH_AS_TOP_LEVEL = "com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_LAUNCH_AS_TOP_LEVEL";
    public static final String EXTRA_INTENT_TOP_LEVEL_INDEX = "com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX";
    public static final String EXTRA_INTENT_ACTION_KILL_NEW_PAGE_CLASS = "com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_ACTION_KILL_NEW_PAGE_CLASS";
    public static final String EXTRA_INTENT_ACTION_KILL_INCLUDE_FIRST_CLASS = "com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_ACTION_KILL_INCLUDE_FIRST_CLASS";
    public static final String EXTRA_INTENT_ACTION_KILL_NEW_PAGE_ID = "com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_ACTION_KILL_NEW_PAGE_ID";
    public static final String EXTRA_INTENT_CLOSE_MENU = "com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_CLOSE_MENU";
    public static final String INTENT_ACTION_KILL = "com.selbero.azimov.Azimov_Activity.ACTIVITY_KILL";
    /**
     * Preference key deciding whether the menu drawer should peek
     */
    public static final String PREF_MENU_DRAWER_PEEK = "com.selbero.azimov.Azimov_Activity.PREF_MENU_DRAWER_PEEK";

    /**
     * Private instance variables below
     */

    // State
    final String simpleName = getClass().getSimpleName();
    /**
     * When this is set, onCreateActivity skips the action bar setup and onSaveInstanceState stores
     * nothing.
     */
    protected boolean requiresInit = false;

    // Music player
    private View mNowPlayingView;
    private QuickMusicPlayer mQuickMusicPlayer;

    // Navigation
    protected int mTopLevelIndex;
    protected String mNavType;
    protected boolean mIsTopLevel;
    protected String mParentClassName;
    protected String mTitle;
    protected boolean mUseFooterTabs;

    // menu drawer
    protected MenuDrawerManager mMenuDrawer;
    private com.selbero.azimov.Azimov_Activity.MenuListView mMenuDrawerListView;
    protected boolean mCloseMenuDrawer = false;
    private boolean mOptionsMenuEnabled = true;

    /**
     * Called when a database is changed
     *
     * @see BroadcastReceiver
     */
    protected void onDatabaseChange() {
        // Any database change rebuilds the whole activity from its class.
        Util.recreateActivity(this, getClass());
    }

    /**
     * Listens for database changes
     */
    private BroadcastReceiver mReceiverDatabaseChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDatabaseChange();
        }
    };

    /**
     * Called when activities must be destroyed.
     *
     * @see #killOtherActivities()
     * @see #hashCode()
     * @see #simpleName
     */
    private BroadcastReceiver mReceiverActivityFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compare the id's to ensure we're not destroying ourself
            int id = intent.getIntExtra(EXTRA_INTENT_ACTION_KILL_NEW_PAGE_ID, -1);
            // Every Azimov_Activity gets this broadcast, including the one that sent it, so the
            // sender's hashCode() is the only thing that keeps it alive. An intent without the id
            // reads as -1.
            if (Azimov_Activity.this.hashCode() != id) {

                // destroy all activities except the first class if the
                // intent doesn't specify to kill "Include First Class"
                String firstClass = NavigationTabs.getInstance(Azimov_Activity.this).getFirstClassName(Azimov_Activity.this);

                // The first tab's class name is matched by suffix against the simple name. For
                // example, "com.example.Home_Activity" matches an activity whose simpleName is
                // "Home_Activity".
                if (firstClass.endsWith(simpleName)) {

                    // Read the class name of the newly launched page
                    String newPage = intent.getStringExtra(EXTRA_INTENT_ACTION_KILL_NEW_PAGE_CLASS);
                    newPage = (newPage == null) ? "" : newPage;

                    // The first page survives a kill broadcast unless the new page is this same
                    // class or the sender set EXTRA_INTENT_ACTION_KILL_INCLUDE_FIRST_CLASS. A
                    // missing page class counts as "" here, so it never matches simpleName.
                    boolean keepFirst = !newPage.equals(simpleName) && !intent.getBooleanExtra(
                            EXTRA_INTENT_ACTION_KILL_INCLUDE_FIRST_CLASS, false);

                    if (keepFirst) {
                        return;
                    }
                }

                // Every other receiving activity finishes, whatever its class.
                finish();
            }
        }
    };

    /**
     * TopFilter Variables below
     */

    /**
     * Flag to enable/disable switching of top filters by swiping
     */
    @Deprecated
    protected boolean useSwipingTopFilters = true;

    /**
     * Handles the top filter changing
     */
    protected BroadcastReceiver mReceiverTopFilterChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Invalidate the options menu
            invalidateOptionsMenu();

            // Check is swiping is turned on and switch pages
            if (useSwipingTopFilters) {
                // Swiping is only checked when the broadcast arrives, so turning it off later
                // takes effect for the next filter change.
                Bundle bundle = intent.getExtras();

                // Only accept the intent if it wasn't sent from this class
                String senderClassName = bundle.getString("com.selbero.azimov.model.TopFilter.SENDER_CLASSNAME");
                // Broadcasts sent by this class are ignored, so a page does not react to its own
                // filter change.
                if (!simpleName.equals(senderClassName)) {

                    // Set the serial
                    int tabId = TopFilter_F.getTabIdFromSerial(bundle.getInt("com.selbero.azimov.model.TopFilter.KEY_SERIAL")) - 1;
                    // TopFilter tab ids start at 1 while pager pages start at 0, so the id is
                    // reduced by 1 on the line above. Tab id 1 selects page 0.
                    ViewPager pager = (ViewPager) findViewById(R.id.pager);

                    // Make sure a pager is defined
                    if (pager != null) {

                        // Switch the pages over
                        pager.setCurrentItem(tabId);
                    }
                }
            }
        }
    };

    /**
     * Create a new activity
     *
     * @param savedInstanceState
     * @see BroadcastReceiver
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // listener to pickup database updates
        registerReceiver(mReceiverDatabaseChange, new IntentFilter("com.selbero.azimov.model.Database.INTENT_ACTION_URI"));

        // listener for kill activity intents
        registerReceiver(mReceiverActivityFinish, new IntentFilter(INTENT_ACTION_KILL));

        // capture the data from a deep link
        deepLinkData = getIntent().getData();

        // onCreateActivity runs only in the last branch. In the other two, requiresInit stays true
        // and the page is set up later or not at all.
        if (Model.requireInit()) {

            // App is just loaded so do all of this
            requiresInit = true;
            initApplication();

        } else if (Database.isNewDatabaseAvailable(this)) {
            // The change broadcast below also reaches this activity's own receiver, which was
            // registered first, so this instance is recreated instead of building its UI now. This
            // is also why onCreateActivity is not called in this branch.
            requiresInit = true;

            // There is a new DB available, load it
            Database.openAvailableDatabase(this);

            Theme.downloadThemeFiles(this, new OnFinishListener() {

                @Override
                public void onFinish(boolean bool) {
                }
            });

            // notify about the database change
            sendBroadcast(new Intent("com.selbero.azimov.model.Database.INTENT_ACTION_URI"));
        } else {
            // deepLinkData must already be set, because onCreateActivity reads it.
            onCreateActivity(savedInstanceState);
        }
    }

    protected void onCreateActivity(Bundle savedInstanceState) {

        // check the database
        checkDatabaseUpdate();

        // ---------------------------------------
        // Deep linking
        if (deepLinkData != null && deepLinkData.getHost() != null) {

            // This is a deep link so check the host
            if (deepLinkData.getHost().equals(getString(R.string.app_url_host))) {

                List<String> pathSegments = deepLinkData.getPathSegments();

                // A deep link must have exactly two path segments, a type and a numeric serial,
                // for example ".../event/42". The type is tested against the regex resources in
                // order, and the first match decides the bundle key. A link whose host does not
                // match app_url_host is ignored and the page opens normally.
                if (pathSegments != null && pathSegments.size() == 2) {

                    // get the type and serial
                    String type = pathSegments.get(0);
                    Integer serial = null;
                    try {
                        serial = Integer.parseInt(pathSegments.get(1));
                    } catch (NumberFormatException err) {
                        //could not find serial
                        Logger.e("Deep Linking: no serial found", err);
                    }
                    // An unparsable serial falls through to the loader just like an unknown type.
                    // launchLoader finishes this activity, but the rest of onCreateActivity still
                    // runs.
                    if (serial != null) {

                        // find out what type of URL it is
                        if (type.matches(getString(R.string.app_regexp_event))) {
                            // check the serial for an event
                            deepLinkBundle = new Bundle();
                            deepLinkBundle.putInt("com.selbero.azimov.model.Event.KEY_SERIAL", serial);

                        } else if (type.matches(getString(R.string.app_regexp_index))) {
                            // check the serial for an index
                            deepLinkBundle = new Bundle();
                            deepLinkBundle.putInt("com.selbero.azimov.model.Index.KEY_SERIAL", serial);

                        } else if (type.matches(getString(R.string.app_regexp_venue))) {
                            // check the serial for a venue
                            deepLinkBundle = new Bundle();
                            deepLinkBundle.putInt("serial", serial);

                        } else {
                            // unrecognised deep link, just launch
                            launchLoader();
                        }
                    } else {
                        // unrecognised deep link, just launch
                        launchLoader();
                    }
                } else {
                    // unrecognised deep link, just launch
                    launchLoader();
                }
            }
        }
        // ---------------------------------------

        // Enable progress indicators (progress, then indeterminate progress)
        if (hasProgressIndicator()) {
            // Window features must be requested before setContentView, which is called at the end
            // of this method.
            requestWindowFeature(2L);
            requestWindowFeature(5L);
        }

        // Setup the navigation type...
        mNavType = NavigationTabs.getNavigationStyle();

        // ... and if it is tabs
        if (mNavType.equalsIgnoreCase(NavigationTabs.NavType.FOOTER.toString())) {
            mUseFooterTabs = true;
        }

        // Restored keys missing from the bundle read as 0/false/null. onSaveInstanceState skips
        // them while requiresInit is set.
        if (savedInstanceState == null) {
            mTopLevelIndex = getIntent().getIntExtra(EXTRA_INTENT_TOP_LEVEL_INDEX, -1);
            mIsTopLevel = getIntent().getBooleanExtra(EXTRA_INTENT_LAUNCH_AS_TOP_LEVEL, false);
            mCloseMenuDrawer = getIntent().getBooleanExtra(EXTRA_INTENT_CLOSE_MENU, false);

            // setup the other vars
            initParentClassName(getIntent());
            initActionBarTitle(getIntent());
        } else {
            mTopLevelIndex = savedInstanceState.getInt(SAVE_TOP_LEVEL_INDEX);
            mIsTopLevel = savedInstanceState.getBoolean(SAVE_LAUNCH_AS_TOP_LEVEL);
            // A restored activity never re-runs the close-drawer animation. The drawer state is
            // restored from the bundle instead.
            mCloseMenuDrawer = false;

            // setup the other vars
            mTitle = savedInstanceState.getString(SAVE_TITLE);
            mParentClassName = savedInstanceState.getString(SAVE_PARENT_CLASS_NAME);
        }

        // broadcast activity destroy, this activity is the new "top-level"
        if (mIsTopLevel) {
            // This runs after mIsTopLevel is known, so only pages launched as top level clear the
            // others.
            killOtherActivities();
        }

        // Enable and setup the menu drawer if defined
        initMenuDrawer(savedInstanceState);

        // peek at the navigation menu drawer
        peekMenuDrawer();

        // After launchLoader or initApplication the navigation data may not be ready, so the
        // action bar is left alone. The content view is still set.
        if (!requiresInit) {
            // Inflate the menu
            setupNavigationMenu();
            // Sort out the title stuff
            setupTitle();
        }

        // Setup the content
        setContentView();
        styleActionBarTitle();
    }

    /**
     * Styles the action bar title with the custom font and the theme color.
     */
    private void styleActionBarTitle() {

        // The platform title id is tried first, then the ActionBarSherlock one. getIdentifier
        // returns 0 when the id does not exist.
        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (titleId == 0) {
            titleId = Util.getResourceId(Azimov_Activity.this, "id", "abs__action_bar_title");
        }

        // The title view may not be in the layout yet, so nothing is styled when it is missing.
        if (titleId > 0) {
            TextView title = (TextView) findViewById(titleId);
            if (title != null) {

                // set font
                CustomFont customFont = CustomFont.getInstance(Azimov_Activity.this);
                customFont.applyfont((TextView) title);

                // use the theme text color
                title.setTextColor(Theme.getColor(this, "actionbar_textColor", R.color.actionbar_textColor));
            }
        }
    }

    public void setContentView() {

        // call super setContent view
        super.setContentView(R.layout.fragments_activity);
    }

    /**
     * Override to customize the footer ads fragment
     *
     * @return the transaction with the footer fragments added
     */
    @Override
    protected FragmentTransaction getFragmentTransaction() {

        // add the ads only
        FragmentTransaction ft = super.getFragmentTransaction();
        // Footer ads are always added. The tab bar is added only for footer navigation when
        // EXTRA_HIDEFOOTER is not true.
        ft.add(R.id.layout_footer_ads, new FooterAds_F());

        // Hide the footer
        boolean hidden = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_HIDEFOOTER)) {
                hidden = bundle.getBoolean(EXTRA_HIDEFOOTER);
            }
        }

        // add the footer tabs if enabled...
        if (!hidden && mUseFooterTabs) {

            // create a new footer tabbar fragment
            FooterTabbar_F mFooterTabbarFragment = new FooterTabbar_F();
            // The tab bar receives this activity's extras, which may be null.
            mFooterTabbarFragment.setArguments(getIntent().getExtras());
            ft.add(R.id.layout_footer_tabbar, mFooterTabbarFragment);
        }

        return ft;
    }


    /**
     * Initialize the menu drawer. Override this if you want to customize the menu drawer.
     *
     * @param savedInstanceState
     */
    protected void initMenuDrawer(Bundle savedInstanceState) {
        // Enable and setup the menu drawer if defined
        if (mNavType.equalsIgnoreCase(NavigationTabs.NavType.DRAWER.toString())) {
            // drag mode 1: drag the window
            mMenuDrawer = new MenuDrawerManager(this, 1);
            mMenuDrawer.getMenuDrawer().setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

                @Override
                public void onDrawerStateChange(int oldState, int newState) {
                    // Any real state change counts as using the drawer, and the peek pref is then
                    // switched off for good. It is stored in PrefsGlobal, so this applies to every
                    // page.
                    if (oldState != newState) {

                        // hide the peek
                        PrefsGlobal.getInstance(Azimov_Activity.this).put(PREF_MENU_DRAWER_PEEK, false);
                        OnDrawerStateChanged();
                    }
                }
            });

            mMenuDrawerListView = new com.selbero.azimov.Azimov_Activity.MenuListView(this);
            refreshMenuDrawer(savedInstanceState);
        }
    }

    protected void OnDrawerStateChanged() {
        // Override to add custom stuff...
    }

    /**
     * Refresh the menu drawer
     */
    protected void refreshMenuDrawer(Bundle savedInstanceState) {
        if (mNavType.equalsIgnoreCase(NavigationTabs.NavType.DRAWER.toString())) {

            // create and build user menu drawer
            MergeAdapter mergeAdapter = new MergeAdapter();

            // add MENU_HOME
            View row = getLayoutInflater().inflate(R.layout.row_menudrawer_home, null);
            if (getResources().getBoolean(R.bool.CONFIG_multi_db_picker)) {
                // add logo if it's enabled
                row.findViewById(R.id.menudrawer_home).setVisibility(View.VISIBLE);
                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Azimov_Activity.this, MultiEventPickerMain_Activity.class);
                        startActivity(i);
                    }
                });
            }
            mergeAdapter.addView(row);

            // Header rows are added before the tab adapter, so merged positions of tabs are offset
            // by these rows. That is why clicks look up the item through the parent instead of
            // indexing the tab list.
            if (getResources().getBoolean(R.bool.CONFIG_multi_db_picker)) {
                // add MENU_PID
                row = getLayoutInflater().inflate(R.layout.row_menudrawer_pid, null);
                // get the pid icon if possible
                ImageUtil.populateImageView(this, (ImageView) row.findViewById(R.id.menudrawer_pid_icon),
                        CachePidTable.getInstance(this).getStringFromPid(Model.getPid(this), "picture_thumb"), R.drawable.app_icon);

                ((TextView) row.findViewById(R.id.menudrawer_pid)).setText(Settings.getString("INFO_event_name", ""));
                mergeAdapter.addView(row);
            }

            List<Object> items = new ArrayList<Object>();
            items.addAll(NavigationTabs.getInstance(getApplicationContext()).getTabs());
            MenuAdapter menuDrawerAdapter = new MenuAdapter(items);
            mergeAdapter.addAdapter(menuDrawerAdapter);

            mMenuDrawerListView.setAdapter(mergeAdapter);
            mMenuDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // Exclude row for MENU_HOME and MENU_PID
                    if (!(v instanceof ImageView)) {

                        // Check if a top level item has been pressed and close menu
                        if (mIsTopLevel && ((NavigationTab) parent.getItemAtPosition(position)).getIndex() == mTopLevelIndex) {
                            // Choosing the tab that is already the top-level page just closes the
                            // drawer and does not relaunch it.
                            mMenuDrawer.closeMenu();
                        } else {
                            // Fire the click
                            ((NavigationTab) parent.getItemAtPosition(position)).launchAsTopLevel(Azimov_Activity.this, true);
                        }
                    }
                }
            });

            // The drawer draws over the list, so it is redrawn on every scroll to keep the active
            // indicator in step.
            mMenuDrawerListView.setOnScrollChangedListener(new MenuListView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    mMenuDrawer.getMenuDrawer().invalidate();
                }
            });

            mMenuDrawerListView.setBackgroundDrawable(Theme.getDrawable(this, "menudrawer_bg", R.color.menudrawer_bg));
            mMenuDrawerListView.setCacheColorHint(0);
            mMenuDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mMenuDrawerListView.setDivider(this.getResources().getDrawable(R.color.menudrawer_divider_color));
            mMenuDrawerListView.setDividerHeight(1);
            mMenuDrawerListView.setSelector(R.drawable.selector_row_menu_drawer);

            // The saved drawer state is applied before the menu view is attached.
            if (savedInstanceState != null) {
                mMenuDrawer.onRestoreDrawerState(savedInstanceState.getParcelable(SAVE_MENUDRAWER_STATE));
            }

            mMenuDrawer.setMenuView(mMenuDrawerListView);

            // When launched with EXTRA_INTENT_CLOSE_MENU, the drawer is shown open at once without
            // animation. onPostResume then sees it open (state 8) and animates it shut after 200
            // ms, which shows the user the menu closing onto the new page.
            if (mCloseMenuDrawer) {
                mMenuDrawer.openMenu(false);
            }
        }
    }

    /**
     * Peek the menu drawer
     */
    protected void peekMenuDrawer() {

        // peek at the navigation menu drawer
        if (mNavType.equalsIgnoreCase(NavigationTabs.NavType.DRAWER.toString())) {

            if (mMenuDrawer != null) {

                // peek the drawer until the user has used it
                if (PrefsGlobal.getInstance(this).get(PREF_MENU_DRAWER_PEEK, true)) {
                    // The peek repeats on each page until the user has moved the drawer once.
                    mMenuDrawer.getMenuDrawer().peekDrawer(3000L, 0L);
                }
            }
        }
    }

    /**
     * Override default functionality to close menu.
     * <p/>
     * Runs after onResume() and closes the menu, used when a user onNewIntent launches
     * the class
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        // drawer state 8: open
        if (mMenuDrawer != null && mMenuDrawer.getDrawerState() == 8) {

            // The animated close happens only once, because the flag is cleared inside the delayed
            // runnable. Any other resume with the drawer open closes it instantly.
            if (mCloseMenuDrawer) {
                mMenuDrawer.getMenuDrawer().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMenuDrawer.closeMenu();
                        mCloseMenuDrawer = false;
                    }
                }, 200);
            } else {
                mMenuDrawer.closeMenu(false);
            }
        }
    }

    /**
     * The title comes from the top-level tab when an index is given. Otherwise it comes from the
     * parent's title for child pages, or from this class's own tab.
     */
    protected void initActionBarTitle(Intent intent) {

        // Setup the top level title
        if (mTopLevelIndex >= 0) {
            // Set the title based on the top level index
            mTitle = NavigationTabs.getInstance(this).getTitle(mTopLevelIndex);

        } else if (!mIsTopLevel) {
            // Use the parent class if possible
            mTitle = NavigationTabs.getInstance(this).getParentTitle(getClass().getName());
        } else {
            mTitle = NavigationTabs.getInstance(this).getTitle(getClass().getName());
        }
    }

    protected void initParentClassName(Intent intent) {
        mParentClassName = NavigationTabs.getInstance(this).getParentActivity(getClass().getName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (!requiresInit) {

            outState.putBoolean(SAVE_LAUNCH_AS_TOP_LEVEL, mIsTopLevel);
            outState.putString(SAVE_TITLE, mTitle);
            outState.putString(SAVE_PARENT_CLASS_NAME, mParentClassName);
            outState.putInt(SAVE_TOP_LEVEL_INDEX, mTopLevelIndex);

            // get the menu drawer state
            if (mNavType.equalsIgnoreCase(NavigationTabs.NavType.DRAWER.toString()) && mMenuDrawer != null) {
                outState.putParcelable(SAVE_MENUDRAWER_STATE, mMenuDrawer.onSaveDrawerState());
            }
        }

        // let the other things save the state
        super.onSaveInstanceState(outState);
    }

    /**
     * Receives a new intent; this overides the data in the existing intent
     *
     * @param intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(simpleName, "onNewIntent()");

        // Replace the current intent with the new one
        setIntent(intent);

        // Kill all other activities if this is the top-level
        if (intent != null) {
            // Only the kill broadcast is sent here. Index, title and drawer fields keep their
            // values from onCreateActivity, although getIntent() now returns the new intent.
            if (intent.getBooleanExtra(EXTRA_INTENT_LAUNCH_AS_TOP_LEVEL, false)) {
                killOtherActivities();
            }
        }
    }

    /**
     * When activities are launched on nav menu drawer, kill other open activities
     * by sending an intent to any loaded activities of this type. This is used in
     * conjunction with BroadcastReceiver
     */
    private void killOtherActivities() {
        // Receivers compare this id with their own hashCode() so the sender survives. The class
        // name tells the first page whether it is being replaced by itself.
        Intent fIntent = new Intent(INTENT_ACTION_KILL);
        fIntent.putExtra(EXTRA_INTENT_ACTION_KILL_NEW_PAGE_ID, hashCode());
        fIntent.putExtra(EXTRA_INTENT_ACTION_KILL_NEW_PAGE_CLASS, simpleName);
        sendBroadcast(fIntent);
    }

    protected void initApplication() {
        if (getResources().getBoolean(R.bool.CONFIG_multi_db_picker)) {
            // Show the event picker if no database has been chosen yet
            if (!PrefsGlobal.getInstance(this).contains("currentDbName")) {
                Intent i = new Intent(this, MultiEventPickerMain_Activity.class);

                // start new activity
                startActivity(i);
                // The return keeps the model from starting before a database has been picked.
                finish();
                return;
            }
        }

        Model.step0_initModel(getBaseContext());
        Model.step1_initApp(getBaseContext());
        Model.step2_initDatabaseAndCache(getBaseContext(), this);
    }

    private void launchLoader() {
        // Setting requiresInit stops the rest of onCreateActivity from setting up the action bar
        // and stops state from being saved.
        requiresInit = true;
        startActivity(new Intent(this, Loader.class));
        finish();
    }

    protected void checkDatabaseUpdate() {
        // check for any updates
        Database.checkForUpdate(this, this);
    }

    @Override
    public void databaseAvailableLocally(Database.DATABASE_STATUS status) {

        if (status == Database.DATABASE_STATUS.AVAILABLE) {

            // load the local database
            Database.openAvailableDatabase(this);

            // inform the activities that the database has changed
            sendBroadcast(new Intent("com.selbero.azimov.model.Database.INTENT_ACTION_URI"));
        } else {

            // Every status other than AVAILABLE sends the user to the loader.
            launchLoader();
        }
    }


    // Implemented due to interface
    @Override
    public void onDatabaseDownloadError(String text) {

    }

    @Override
    public void setDatabaseDownloadProgress(final int progress) {

        // Database callbacks may arrive off the UI thread. Views are touched only through
        // runOnUiThread, and not while finishing.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {

                public void run() {

                    LinearLayout azimovNotifications = (LinearLayout) findViewById(R.id.azimov_notification_layout);

                    if (azimovNotifications != null) {
                        azimovNotifications.setVisibility(View.VISIBLE);

                        TextView notificationText = (TextView) azimovNotifications.findViewById(R.id.azimov_notification_text);
                        notificationText.setText("Downloading new schedule...");

                        // set progress bar
                        ProgressBar pb = (ProgressBar) azimovNotifications.findViewById(R.id.azimov_notification_progress);
                        pb.setProgress(progress);
                    }
                }
            });
        }
    }

    @Override
    public void onNewDatabaseReady() {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {

                public void run() {

                    View azimovNotifications = findViewById(R.id.azimov_notification_layout);

                    if (azimovNotifications != null) {
                        azimovNotifications.setVisibility(View.GONE);
                    }

                    // The pref is written on the UI thread after the notification bar is hidden.
                    Prefs.getInstance(Azimov_Activity.this).put("com.selbero.azimov.model.Database.PREF_NEW_DATABASE_AVAILABLE", true);
                }
            });
        }
    }

    @Override
    public void promptDownloadDatabase() {

        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Database.promptDatabaseDownload(Azimov_Activity.this, Azimov_Activity.this);
                }
            });
        }
    }

    protected boolean hasProgressIndicator() {
        return false;
    }

    /**
     * @see UAirship
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Analytics errors of any kind, including Errors, are logged so they cannot break the
        // lifecycle callback.
        try {
            if (UrbanAirship.isAirMailEnabled(this)) {
                UAirship.shared().getAnalytics().activityStarted(this);
            }
        } catch (Throwable e) {
            Log.w(TAG, e);
        }
    }


    /**
     * @see UAirship
     */
    @Override
    protected void onStop() {
        super.onStop();

        try {
            if (UrbanAirship.isAirMailEnabled(this)) {
                UAirship.shared().getAnalytics().activityStopped(this);
            }
        } catch (Throwable e) {
            Log.w(TAG, e);
        }

        // ensure music player is closed
        if (mQuickMusicPlayer != null) {
            // Stopping the activity ends playback. The player instance is kept and reused by the
            // next quickPlayMusic call.
            mQuickMusicPlayer.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Controller.getInstance().onApplicationActivityResumed();

        // Load the database if a new one is available
        Database.getDB(this);

        // Run any sync calls for share my schedule
        if (ShareMySchedule.isEnabled(this)) {
            ShareMySchedule.getInstance(this).onResumeSync(this);
        }
    }

    @Override
    protected void onPause() {
        // The controller is told about the pause before the framework's onPause.
        Controller.getInstance().onApplicationActivityPaused();
        super.onPause();

        // pause the location updates
        AzimovLocationManager.onPause(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // restyle the title once the new configuration has been applied
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            // The Timer fires on its own thread, so the restyle is moved to the UI thread. The 500
            // ms wait lets the new configuration's views appear first.
            @Override
            public void run() {
                timer.cancel();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        styleActionBarTitle();
                    }
                });
            }
        }, 500);
    }

    public int getTopLevelIndex() {
        return mTopLevelIndex;
    }

    /**
     * Setup the action bar for the navigation type
     */
    protected void setupNavigationMenu() {
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null && supportActionBar.isShowing()) {

            if (mNavType.equalsIgnoreCase(NavigationTabs.NavType.FOOTER.toString())) {
                supportActionBar.setDisplayShowTitleEnabled(false);
                supportActionBar.setDisplayShowHomeEnabled(false);

            } else if (mNavType.equalsIgnoreCase(NavigationTabs.NavType.DROPDOWN.toString())) {

                if (mIsTopLevel) {
                    supportActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

                    // build the dropdown list
                    String[] listNames = NavigationTabs.getInstance(this).getTitles();
                    String[] listIcons = NavigationTabs.getInstance(this).getIcons();
                    SpinnerAdapterWithIcons spinnerAdapter;
                    if (Settings.getBoolean("CONFIG_action_bar_show_logo", false)) {
                        spinnerAdapter = new SpinnerAdapterWithIcons(this, R.id.label, listNames, listIcons, true);
                    } else {
                        spinnerAdapter = new SpinnerAdapterWithIcons(this, R.id.label, listNames, listIcons);
                    }

                    // 0: not initialised, 1: selection being restored, 2: initialised
                    Prefs.getInstance(getBaseContext()).put("listNavigationInitialisation", 0);
                    // Setting the callbacks makes the dropdown report its initial selection, which
                    // is not a user choice. The "listNavigationInitialisation" pref works through
                    // 0 -> 1 -> 2 so only later selections launch a page. Say the current page is
                    // index 3: position 0 arrives first, the pref goes to 1 and 3 is selected; the
                    // callback for 3 then moves it to 2; a later pick of 5 launches tab 5.
                    supportActionBar.setListNavigationCallbacks(spinnerAdapter, new ActionBar.OnNavigationListener() {

                        @Override
                        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                            boolean handled = false;

                            // This is -1 when the class is not a navigation tab. An explicit
                            // top-level index takes precedence.
                            int navigationMenuIndex = NavigationTabs.getInstance(Azimov_Activity.this)
                                    .getIndex(Azimov_Activity.this.getClass().getSimpleName(), -1);
                            if (mTopLevelIndex >= 0) {
                                navigationMenuIndex = mTopLevelIndex;
                            }

                            int initialisation = Prefs.getInstance(getBaseContext()).get("listNavigationInitialisation", 0);
                            // If the page is already at the reported position, no corrective
                            // selection is needed, so the pref jumps straight to 2.
                            if (initialisation == 0) {
                                if (navigationMenuIndex == itemPosition) {
                                    Prefs.getInstance(getBaseContext()).put("listNavigationInitialisation", 2);
                                } else {
                                    // select the current page in the dropdown
                                    Prefs.getInstance(getBaseContext()).put("listNavigationInitialisation", 1);
                                    supportActionBar.setSelectedNavigationItem(navigationMenuIndex);
                                }
                            } else if (initialisation == 1) {
                                // This is the echo of the setSelectedNavigationItem call above. It
                                // is swallowed and not launched.
                                Prefs.getInstance(getBaseContext()).put("listNavigationInitialisation", 2);
                            } else {
                                if (initialisation == 2) {
                                    // launch the selected page
                                    ((NavigationTab) NavigationTabs.getInstance(Azimov_Activity.this).getTabs()
                                            .get(itemPosition)).launchAsTopLevel(Azimov_Activity.this);
                                }
                                // Only states 0 and 1 report the selection as unhandled.
                                handled = true;
                            }
                            return handled;
                        }
                    });

                    supportActionBar.setDisplayShowTitleEnabled(false);
                    supportActionBar.setDisplayShowHomeEnabled(false);
                } else {
                    supportActionBar.setDisplayHomeAsUpEnabled(true);
                    supportActionBar.setDisplayShowHomeEnabled(true);
                }

            } else {
                supportActionBar.setDisplayShowHomeEnabled(true);
                supportActionBar.setIcon(R.drawable.menudrawer_title_icon);
                supportActionBar.setHomeButtonEnabled(true);
                supportActionBar.setDisplayHomeAsUpEnabled(false);
            }

            supportActionBar.setBackgroundDrawable(Theme.getDrawable(this, "title_bg", R.drawable.title_bg));
        }
    }

    /**
     * Show the title in the action bar
     */
    protected void setupTitle() {
        ActionBar supportActionBar = getSupportActionBar();
        // An empty title leaves the action bar untouched.
        if (!TextUtils.isEmpty(mTitle) && supportActionBar != null && supportActionBar.isShowing()) {

            if (getResources().getBoolean(R.bool.CONFIG_multi_db_picker)) {
                // show the event name above the title
                supportActionBar.setDisplayShowCustomEnabled(true);
                View customView = getLayoutInflater().inflate(R.layout.multievent_actionbar, null);
                ((TextView) customView.findViewById(R.id.multievent_actionbar_pid)).setText(Settings.getString("INFO_event_name", ""));
                ((TextView) customView.findViewById(R.id.multievent_actionbar_title)).setText(mTitle);
                supportActionBar.setCustomView(customView);
            } else {
                supportActionBar.setTitle(mTitle);
            }
        }
    }

    public String getAzimovTitle() {
        if (!TextUtils.isEmpty(mTitle)) {
            return mTitle;
        }
        // The activity's own title is the fallback. "" is returned when neither is set.
        if (!TextUtils.isEmpty(getTitle())) {
            return getTitle().toString();
        }
        return "";
    }

    /**
     * Add the ActionBarSherlock menu, if any
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        addActionBarSherlockMenu(menu);

        return true;
    }

    /**
     * Add the ActionBarSherlock menu
     *
     * @param menu
     * @return true if a search item was added
     */
    protected boolean addActionBarSherlockMenu(Menu menu) {
        boolean hasSearch = false;

        // The match is on the lowercased fully qualified class name, package included, so any
        // class whose name contains these words gets a search item.
        if (getClass().getName().toLowerCase().contains("event") || getClass().getName().toLowerCase().contains("index")
                || getClass().getName().toLowerCase().contains("places") || getClass().getName().toLowerCase().contains("venue")) {
            hasSearch = true;
        }


        // Add Search to the menu
        if (hasSearch) {

            Drawable searchIcon = getResources().getDrawable(R.drawable.ic_btn_search);
            com.selbero.azimov.util.ViewUtil.tintDrawableWithColor(searchIcon,
                    Theme.getColor(this, "actionbar_textColor", R.color.actionbar_textColor));

            MenuItem searchItem = menu.add(0, 99, 0, R.string.Search).setIcon(searchIcon)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            onSearchRequested();
                            return true;
                        }
                    });

            // check for any search text and show as action (6: always with text, 2: always)
            if (Settings.getBoolean("CONFIG_actionbar_show_search_text", false)) {
                // Both values show the item as an action. 6 also shows its text label.
                searchItem.setShowAsAction(6);
            } else {
                searchItem.setShowAsAction(2);
            }

        }

        return hasSearch;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case MENU_PREFS:
                final Intent prefsActivityIntent = new Intent(getBaseContext(), AppPreferences_Activity.class);
                startActivity(prefsActivityIntent);
                break;
            case MENU_ABOUT:
                final Intent infoIntent = new Intent(getBaseContext(), About_Activity.class);
                startActivity(infoIntent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Allow the back button to close the navigation menu if required
     */
    @Override
    public void onBackPressed() {

        // mNavType stays null when onCreateActivity never ran.
        if (mNavType != null) {
            if (mNavType.equalsIgnoreCase(NavigationTabs.NavType.DRAWER.toString()) && mMenuDrawer != null) {

                // Close the menu if it is open (8) or opening (4)
                final int drawerState = mMenuDrawer.getDrawerState();
                // Back is consumed while the drawer is open (8) or opening (4). Otherwise it
                // behaves as usual.
                if (drawerState == 8 || drawerState == 4) {
                    mMenuDrawer.closeMenu();
                    return;
                }
            }
        }

        super.onBackPressed();
    }

    /**
     * Open the navigation menu
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (mNavType != null) {
            if (mNavType.equalsIgnoreCase(NavigationTabs.NavType.DRAWER.toString()) && mMenuDrawer != null) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {

                    // disableMenuDrawer also turns off the menu-key toggle. The key then goes to
                    // the default handling.
                    if (mOptionsMenuEnabled) {
                        mMenuDrawer.toggleMenu();
                        result = true;
                    }
                }
            }
        }

        if (!result) {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Launch the parent activity or a top-level activity
     */
    @Override
    protected boolean onHomeAsUpSelected() {
        final boolean result;
        if (mNavType.equalsIgnoreCase(NavigationTabs.NavType.DRAWER.toString())) {
            // Drawer navigation always creates mMenuDrawer in initMenuDrawer, so it is not
            // null-checked here.
            mMenuDrawer.toggleMenu();
            result = true;
        } else if (mNavType.equalsIgnoreCase(NavigationTabs.NavType.DROPDOWN.toString())) {
            Class<?> classToLaunch = null;
            if (mTopLevelIndex >= 0) {
                String[] classnames = NavigationTabs.getInstance(this).getClassnames();
                // mTopLevelIndex is used directly as an index into the class names, so it must be
                // within the tab count.
                classToLaunch = Util.getClassFromString(classnames[mTopLevelIndex]);
            } else if (!TextUtils.isEmpty(mParentClassName)) {
                classToLaunch = Util.getClassFromString(mParentClassName);
            }
            // With no top-level index and no parent class, Up behaves like finishing the page.
            if (classToLaunch == null) {
                finish();
                Reflect.overridePendingTransition(this);
            } else {
                Intent i = new Intent(getBaseContext(), classToLaunch);
                i.putExtra(EXTRA_INTENT_LAUNCH_AS_TOP_LEVEL, true);
                i.putExtra(EXTRA_INTENT_TOP_LEVEL_INDEX, mTopLevelIndex);
                // CLEAR_TOP finishes activities above an existing instance of the target in the
                // task.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            result = true;
        } else {
            // Other navigation types leave Up to the caller.
            result = false;
        }
        return result;
    }

    /**
     * Override search key to enable searching
     */
    @Override
    public boolean onSearchRequested() {
        Search_Activity.launchSearch(this);

        // Search_Activity handles the search, so the default search UI is not started.
        return false;
    }


    private Uri deepLinkData = null;
    protected Bundle deepLinkBundle = null;

    @Override
    protected void onDestroy() {
        // Each unregister is guarded separately, so a failure on the first does not keep the
        // second receiver registered.
        try {
            unregisterReceiver(mReceiverDatabaseChange);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(mReceiverActivityFinish);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Quick-Play music for streaming schedule files, a view is shown (#nowPlaying)
     * at the bottom of the screen until user closes or music has ceased playing
     *
     * @param musicLink (string)    http link to file
     * @param title     (string)    Title to show user
     * @param listener  (onClick)   to close the player
     */
    public void quickPlayMusic(String musicLink, String title, View.OnClickListener listener) {

        if (NetworkUtil.internetConnected(this)) {
            if (mNowPlayingView == null) {
                mNowPlayingView = getWindow().findViewById(R.id.now_playing);
            }

            if (mNowPlayingView != null) {

                // ensure the music player has been initialized
                if (mQuickMusicPlayer == null) {
                    // The close listener is bound only on the first call. Later calls keep the
                    // first listener.
                    mQuickMusicPlayer = QuickMusicPlayer.getInstance(mNowPlayingView, listener);
                }

                // start playing the music
                mQuickMusicPlayer.play(this, title, musicLink);
            }
        }
    }

    public int getNowPlayingHeight() {

        if (mNowPlayingView != null && mNowPlayingView.isShown()) {

            int height = mNowPlayingView.getMeasuredHeight();

            // A visible view that has not been measured yet is measured here, so callers get a
            // height before layout. A hidden view reports 0.
            if (height == 0) {
                // View is visible but not measured yet.
                int vwMeasureSpec = View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
                int vhMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                mNowPlayingView.measure(vwMeasureSpec, vhMeasureSpec);

                height = mNowPlayingView.getMeasuredHeight();
            }

            return height;
        }

        return 0;
    }

    /**
     * Drawer navigation only, because mMenuDrawer must exist. Touch and the menu key are switched
     * together.
     */
    protected void disableMenuDrawer() {
        // touch mode 0: none
        mMenuDrawer.getMenuDrawer().setTouchMode(0);
        mOptionsMenuEnabled = false;
    }

    protected void enableMenuDrawer() {
        // touch mode 1: bezel
        mMenuDrawer.getMenuDrawer().setTouchMode(1);
        mOptionsMenuEnabled = true;
    }

    /**
     * Adapter for the navigation tabs in the menu drawer
     */
    private class MenuAdapter extends BaseAdapter {
        private List<Object> mItems;

        MenuAdapter(List<Object> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            final Object item = getItem(position);

            // inflate the layout
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.row_menudrawer, parent, false);
            }

            // get the widgets
            TextView menuHeader = (TextView) v.findViewById(R.id.row_menudrawer_header);
            TextView menuTitle = (TextView) v.findViewById(R.id.row_menudrawer_tab_name);

            // update the section header if needed
            if (position == 0 || ((NavigationTab) item).getSectionSerial() != ((NavigationTab) getItem(position - 1)).getSectionSerial()) {
                // A section header is shown on the first row and wherever the section serial
                // changes. Serials 1,1,2 give headers at positions 0 and 2.
                ViewUtil.setTvText(menuHeader, ((NavigationTab) item).getSectionName());
            } else {
                menuHeader.setVisibility(View.GONE);
            }

            // update the title
            ViewUtil.setTvText(menuTitle, ((NavigationTab) item).getTitle());

            // get the icon from the code
            int icon = Util.getResourceId(getApplicationContext(), "drawable", ((NavigationTab) item).getIcon());
            // A resource id of 0 or less means the icon name was not found.
            if (icon <= 0) {
                // use default
                icon = R.drawable.footer_events;
            }

            ((ImageView) v.findViewById(R.id.menudrawer_tab_icon)).setImageResource(icon);

            // Add cursor on initial startup
            if (mTopLevelIndex == ((NavigationTab) item).getIndex() && mIsTopLevel) {
                // This marks the current top-level tab as the drawer's active row. It is set again
                // each time the row is bound.
                mMenuDrawer.setActiveView(v, position);
            }

            // The drawer reads this tag to locate the active row.
            v.setTag(R.id.mdActiveViewPosition, position);

            return v;
        }
    }

    /**
     * ListView that reports scroll changes
     */
    public static class MenuListView extends ListView {

        private OnScrollChangedListener mOnScrollChangedListener;

        public MenuListView(Context context) {
            super(context);
        }

        public MenuListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MenuListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (mOnScrollChangedListener != null)
                mOnScrollChangedListener.onScrollChanged();
        }

        public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
            mOnScrollChangedListener = onScrollChangedListener;
        }

        public interface OnScrollChangedListener {
            public void onScrollChanged();
        }
    }
}
