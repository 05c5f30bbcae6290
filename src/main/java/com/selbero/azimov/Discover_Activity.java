/*
 * Hosts the discover screen and manages the wait for a downloaded discover database. onCreate puts
 * either a tabbed top-filter pager or the single content fragment into R.id.layout. onResume
 * starts a database download whenever Discover reports its database as packaged. While that flag
 * is set, the menu drawer, home button and standard action bar give way to a custom bar with a
 * circular progress view and a title. The download callbacks update that progress or offer a
 * retry, and onNewDatabaseReady clears the flag, reopens the database and restores the normal
 * drawer and action bar on the UI thread.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbero.azimov.fragments.AbsTopFiltersPager_F;
import com.selbero.azimov.fragments.Discover_F;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Discover;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.Util;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;

public class Discover_Activity extends Azimov_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only when the inherited requiresInit flag is false. Fragments are added only
        // on a fresh start, since after a restore the fragment manager brings them back itself.
        if (!requiresInit) {
            setContentView(R.layout.fragments_activity);
            if (savedInstanceState == null) {
                final FragmentTransaction t = getFragmentTransaction();
                Fragment f = null;
                // The pager is used only when this switch (default true) is on and there are at
                // least two top filter names. With a null array, zero names or one name, f stays
                // null and the plain content fragment fills the layout instead.
                if (Settings.getBoolean("CONFIG_enable_discover_top_filter", true)) {
                    String[] topFiltersNames = TopFilter.getTopFilterNames(this, true);
                    if ((topFiltersNames != null) && (topFiltersNames.length > 1)) {
                        f = new TopFiltersPager_F();
                        Bundle args = new Bundle();
                        args.putStringArray("KEY_ARRAY_NAMES", topFiltersNames);
                        f.setArguments(args);
                    }
                }
                if (f == null) {
                    // There is no top filter
                    f = getContentFragment();
                }
                t.add(R.id.layout, f);
                t.commit();
            }
            // The page view is tracked on every creation, restores included, as the pid, a slash
            // and the title.
            AnalyticsUtils.getInstance(this).trackPageView(
                    Model.getPid(this) + "/" + getAzimovTitle());
        }
    }

    /**
     * The fragment class comes from the class_fragment_discover setting, with Discover_F as the
     * fallback class. It is static so the nested pager can build one such fragment per tab.
     */
    protected static Fragment getContentFragment() {
        return Util.getFragmentFromString(Settings.getString("class_fragment_discover"), Discover_F.class);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because this runs on every resume, the download is tried again each time the user comes
        // back while the packaged database is still in use.
        downloadDatabase();
    }

    private void downloadDatabase() {
        if (Discover.getInstance().isDbPackaged()) {
            showGreyCrouton(getString(R.string.discover_db_downloading));
            // The activity is passed as the listener, so it receives setDatabaseDownloadProgress,
            // onDatabaseDownloadError and onNewDatabaseReady.
            Database.downloadDb(this, true, this);
        }
    }

    @Override
    protected void refreshMenuDrawer(Bundle savedInstanceState) {
        if (Discover.getInstance().isDbPackaged()) {
            // disable until the new database is available
            disableMenuDrawer();
        } else
            super.refreshMenuDrawer(savedInstanceState);
    }

    @Override
    protected void peekMenuDrawer() {
        // don't peek if we have the waiting for database screen
    }

    @Override
    protected void setupNavigationMenu() {
        // The custom discover_actionbar holds the circular_progress, action_bar_icon and
        // action_bar_title views that the download callbacks and setupTitle look up later.
        if (!Discover.getInstance().isDbPackaged()) {
            super.setupNavigationMenu();
        } else {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            View actionBarView = View.inflate(this, R.layout.discover_actionbar, null);

            getSupportActionBar().setCustomView(actionBarView);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    public void setDatabaseDownloadProgress(final int progress) {
        // The view work is posted with runOnUiThread so that it runs on the UI thread. The flag is
        // checked again inside because the custom bar is set up only while the database is
        // packaged.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Discover.getInstance().isDbPackaged()) {
                        ProgressBar mCircularPB = (ProgressBar) getSupportActionBar().getCustomView().findViewById(R.id.circular_progress);
                        if (mCircularPB != null)
                            mCircularPB.setProgress(progress);
                    }
                }
            });
        }
    }

    @Override
    public void onNewDatabaseReady() {
        // The flag is cleared before the database is reopened, so later checks in setupTitle,
        // onHomeAsUpSelected, refreshMenuDrawer and setupNavigationMenu take their normal path.
        if (Discover.getInstance().isDbPackaged()) {
            Discover.getInstance().setIsDbPackaged(false);
            Database.close();
            Database.openAvailableDatabase(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getSupportActionBar().setDisplayShowCustomEnabled(false);
                    getSupportActionBar().setDisplayShowTitleEnabled(true);

                    Discover_Activity.super.refreshMenuDrawer(null);
                    enableMenuDrawer();

                    // These calls go straight to the superclass, which skips the overrides here.
                    // For peekMenuDrawer this is required, since the override in this class is
                    // empty.
                    Discover_Activity.super.setupNavigationMenu();
                    getSupportActionBar().setIcon(R.drawable.menudrawer_title_icon_new);
                    setupTitle();
                    showGoldCrouton(getString(R.string.discover_launch_schedule));

                    Discover_Activity.super.peekMenuDrawer();
                }
            });
        } else
            super.onNewDatabaseReady();
    }

    @Override
    public void onDatabaseDownloadError(final String errorMessage) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Discover.getInstance().isDbPackaged()) {
                        // The refresh icon becomes a retry button. Tapping it hides the icon,
                        // shows the progress view again and calls downloadDatabase, which shows
                        // the downloading message again and restarts the download.
                        final View circularProgress = getSupportActionBar().getCustomView().findViewById(R.id.circular_progress);
                        ImageView refreshIcon = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_icon);
                        refreshIcon.setVisibility(View.VISIBLE);
                        refreshIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setVisibility(View.GONE);
                                circularProgress.setVisibility(View.VISIBLE);
                                downloadDatabase();
                            }
                        });
                        circularProgress.setVisibility(View.GONE);
                        showGreyCrouton(errorMessage);
                    }
                }
            });
        }
    }

    private void showGoldCrouton(String msg) {
        showCrouton(R.drawable.tooltip_bubble_top_left_gold, msg);
    }

    private void showGreyCrouton(String msg) {
        showCrouton(R.drawable.tooltip_bubble_top_left_grey, msg);
    }

    /**
     * Each message inflates a fresh discover_crouton layout and shows it for this activity. Gold
     * and grey messages differ only in the button background.
     */
    private void showCrouton(int bgResId, String msg) {
        ViewGroup mCroutonView = (ViewGroup) View.inflate(this, R.layout.discover_crouton, null);
        Button mCroutonMessage = (Button) mCroutonView.findViewById(R.id.discover_crouton_button);
        mCroutonMessage.setBackgroundResource(bgResId);
        mCroutonMessage.setText(msg);
        Crouton.make(this, mCroutonView).show();
    }

    @Override
    protected void setupTitle() {
        if (getSupportActionBar() == null)
            return;
        // The title comes from the CONFIG_discover_title setting, then from mTitle. If both are
        // empty, the title is left as it is.
        String title = Settings.getString("CONFIG_discover_title");
        if (TextUtils.isEmpty(title))
            title = mTitle;
        if (!TextUtils.isEmpty(title)) {
            if (Discover.getInstance().isDbPackaged()) {
                // show a partial title
                View customView = getSupportActionBar().getCustomView()
                        .findViewById(R.id.action_bar_title);
                // While the database is packaged, the title goes into the custom bar's TextView.
                // It gets the action bar title size, read as a dimension in pixels, and a white
                // color, so that it looks like a standard title.
                if (customView != null && customView instanceof TextView) {
                    TextView title_tv = (TextView) customView;
                    title_tv.setText(title);
                    title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.abs__action_bar_title_text_size));
                    title_tv.setTextColor(getResources().getColor(R.color.white));
                }
            } else
                getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected boolean onHomeAsUpSelected() {
        // While the database is packaged, home or up selection is reported as not handled.
        return Discover.getInstance().isDbPackaged() ? false : super.onHomeAsUpSelected();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open details popup in the Discover_F. That fragment is either shown
        // directly or as the current page of the pager. Only when no popup is open does the
        // default back handling run.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.layout);
        if (f != null && f instanceof TopFiltersPager_F) {
            TopFiltersPager_F pager = (TopFiltersPager_F) f;
            Fragment currentFragment = pager.getCurrentFragment();
            if (currentFragment != null && currentFragment instanceof Discover_F) {
                if (((Discover_F) currentFragment).isDetailsPopupShown()) {
                    ((Discover_F) currentFragment).closeDetailsPopup();
                    return;
                }
            }
        } else if (f != null && f instanceof Discover_F) {
            if (((Discover_F) f).isDetailsPopupShown()) {
                ((Discover_F) f).closeDetailsPopup();
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * This is the pager used when there are several top filters. Each tab gets a new content
     * fragment from getContentFragment. The tab bar gets the discover background color and 5dp of
     * horizontal padding, converted to pixels.
     */
    public static class TopFiltersPager_F extends AbsTopFiltersPager_F {

        @Override
        protected Fragment getNewFragment() {
            return getContentFragment();
        }

        @Override
        protected void initDataset(Bundle savedInstanceState) {
            super.initDataset(savedInstanceState);
            mTabHost.setBackgroundColor(getResources().getColor(R.color.discover_top_bar_bg));
            int pixelsTab = Util.dpToPixel(getActivity(), 5);
            mTabHost.getTabWidget().setPadding(pixelsTab, 0, pixelsTab, 0);
        }
    }
}
