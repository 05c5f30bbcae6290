package com.selbero.azimov;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.selbero.azimov.fragments.EmptyFragmentWithCallbackOnResume;
import com.selbero.azimov.fragments.Interstitial_F;
import com.selbero.azimov.fragments.Splash_F;
import com.selbero.azimov.fragments.TermsOfUse_F;
import com.selbero.azimov.fragments.VideoPlayer_F;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.NavigationTabs;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.XomoAPI;
import com.selbero.azimov.services.SyncAddRemoveAgendaItems;
import com.selbero.azimov.services.SyncGetMyAgenda;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.MapUtil;
import com.selbero.azimov.util.Util;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.hockeyapp.android.CrashManager;

/**
 * Startup state machine that runs from the splash screen to the first activity. Each callback
 * stores the next step in mLoaderSteps and re-enters loadSteps, which runs that step on the UI
 * thread.
 */
public class Loader extends com.selbero.azimov.AzimovBase_Activity implements Database.OnModelInitializeListener, TermsOfUse_F.OnTermsOfUseListener, MediaPlayer.OnCompletionListener, EmptyFragmentWithCallbackOnResume.OnFragmentAttachedListener, Splash_F.OnSplashAttachedListener {
    

    /**
     * The declaration order matches the case order in loadSteps. Cases without a return fall into
     * the next one, so reordering cases changes the flow.
     */
    private enum LoaderStepsEnum {
        START,
        SHOW_MULTI_EVENT_PICKER,
        SHOW_SPLASH,
        SPLASH_DISPLAYING,
        CHECK_DATABASE_AVAILABLE,
        DATABASE_AVAILABILITY_CHECKED,
        DATABASE_READY_TO_OPEN,
        DATABASE_OPEN,
        CHECK_GOOGLE_PLAY_AVAILABLE,
        GOOGLE_PLAY_DOWNLOAD,
        GOOGLE_PLAY_AVAILABLE_CHECKED,
        WAIT_FOR_SPLASH,
        SHOW_INTERSTITIAL_VIDEO,
        SHOW_INTERSTITIAL_PICTURE,
        SHOW_TERMS_OF_USE,
        TERMS_OF_USE_ACCEPTED,
        ROUTE_TO_FIRST_ACTIVITY
    }


    public final static String LAUNCH_PARAMS = "launchParams";
    private static final String TAG = Loader.class.getSimpleName();
    private static final int MIN_INTERSTITIAL_TIME_SECS = 2;
    private static final String PREF_VIDEO_PLAYED = "com.selbero.azimov.Loader.PREF_VIDEO_PLAYED";

    private AlertDialog mGooglePlayDialog;
    private AlertDialog mGooglePlayDownloadDialog;
    private ProgressDialog mProgressDialogDownload;
    private LoaderStepsEnum mLoaderSteps;
    /**
     * Defaults to AVAILABLE, so DATABASE_AVAILABILITY_CHECKED falls through to opening the
     * database unless databaseAvailableLocally reported UNAVAILABLE.
     */
    private Database.DATABASE_STATUS mDatabaseStatus = Database.DATABASE_STATUS.AVAILABLE;
    /**
     * Set when a fragment commit threw IllegalStateException. OnFragmentAttached then reruns
     * whatever step is current.
     */
    private boolean mFragmentCannotLoad = false;
    /**
     * Wall-clock milliseconds, set in OnSplashAttached and read by waitForSplash.
     */
    private long mSplashStartTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loader_layout);

        getSupportActionBar().hide();

        // register the HockeyApp crash reporter when an app id is configured
        String hockeyAppId = getString(R.string.AUTH_hockeyapp_id);
        if (!TextUtils.isEmpty(hockeyAppId)) {
            CrashManager.register(this, "https://rink.hockeyapp.net/", hockeyAppId);
        }

        Model.step0_initModel(getBaseContext());

        // a debug deeplink with staging=1 switches the API root to staging
        boolean enableDebugMode = false;
        Uri d = getIntent().getData();
        if (d != null) {
            String host = d.getHost();
            if (host != null && host.equals(getString(R.string.debug_host))) {
                if ("1".equals(d.getQueryParameter("staging"))) {

                    // Staging is enabled only when the current database was actually deleted.
                    // Otherwise the block below turns debug mode off.
                    if (Database.deleteCurrentDatabase(this)) {     // force preprod db deletion
                        enableDebugMode = true;
                        XomoAPI.DEBUG_API_ROOT = "http://staging.api.example/";
                    }
                }
            }
        }

        // Both fields are static and are assigned on every launch, so a staging root left from an
        // earlier run is cleared by a normal launch.
        if (enableDebugMode) {
            Model.DEBUG_MODE = true;
        } else {
            Model.DEBUG_MODE = false;
            XomoAPI.DEBUG_API_ROOT = null;
        }

        // this fragment is used solely to know when we can safely load another fragment into the activity.
        // if we want load a fragment in onCreate then onResume not yet been called
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        EmptyFragmentWithCallbackOnResume emptyFragment = new EmptyFragmentWithCallbackOnResume();
        ft.add(emptyFragment, "Empty Fragment");
        ft.commit();

        loadSteps(LoaderStepsEnum.START);
    }

    
    @Override
    public void OnFragmentAttached() {
        
        // The flag is cleared before retrying, so a second failed commit sets it again and waits
        // for the next resume.
        if (mFragmentCannotLoad) {
            mFragmentCannotLoad = false;
            loadSteps();
        }
    }


    /** Helper method
     * @param f
     * @return true when the fragment has been added
     */
    private boolean putFragmentInContentLayout(Fragment f) {
        return putFragmentInLayout(f, R.id.container);
    }

    
    /** Helper method
     * @param f
     * @param layoutId layout id where the fragment will be add
     * @return true when the fragment has been added
     */
    private boolean putFragmentInLayout(Fragment f, int layoutId) {
        
        boolean fragmentAdded = false;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace keeps only one step fragment in the container at a time.
        ft.replace(layoutId, f);
        
        try {
            ft.commit();
            fragmentAdded = true;
        } catch (IllegalStateException e) {
            // the commit is not allowed in the current activity state;
            // the current step is run again once the empty fragment resumes
            mFragmentCannotLoad = true;
        }
        
        return fragmentAdded;
        
    }

    /** Run the given loader step on the UI thread
     * @param loaderStepsEnum
     */
    private void loadSteps(LoaderStepsEnum loaderStepsEnum) {
        // The step is stored before the thread hop. If another call changes mLoaderSteps before
        // the posted runnable executes, the runnable runs that later step.
        mLoaderSteps = loaderStepsEnum;
        
        if (Util.isOnMainThread()) {
            loadSteps();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadSteps();
                }
            });
        }
    }
    

    private void loadSteps() {

        // Timers or callbacks that fire after the activity started finishing end here without
        // running any step.
        if (this.isFinishing()) {
            finish();
        } else {

            // Fall-through between cases is deliberate: a step that has nothing to do continues
            // straight into the next one.
            switch (mLoaderSteps) {
                case START:

                    // The picker is used only when it is configured and no database has been
                    // chosen yet. This loader then finishes and leaves the flow to the picker.
                    if (getResources().getBoolean(R.bool.CONFIG_multi_db_picker) && !PrefsGlobal.getInstance(this).contains("currentDbName")) {
                        showMultiEventPicker();
                        finish();
                        return;
                    }

                // Returns and waits for OnSplashAttached, which moves on to SPLASH_DISPLAYING.
                case SHOW_SPLASH:
                    showSplash();
                    return;
                    
                case SPLASH_DISPLAYING:
                    
                // The result arrives through databaseAvailableLocally, which sets
                // DATABASE_AVAILABILITY_CHECKED.
                case CHECK_DATABASE_AVAILABLE:
                    Model.step1_initApp(this);
                    Model.step2_initDatabaseAndCache(this, this);
                    return;

                case DATABASE_AVAILABILITY_CHECKED:
                    if (mDatabaseStatus == Database.DATABASE_STATUS.UNAVAILABLE) {
                        // This activity is passed as the listener, so onNewDatabaseReady continues
                        // with DATABASE_READY_TO_OPEN and onDatabaseDownloadError offers a retry.
                        Database.downloadDb(this, true, this);
                        return;
                    }
                    
                case DATABASE_READY_TO_OPEN:
                    openAndPrepareDatabase();
                    return;
                    
                case DATABASE_OPEN:
                    // No return here: after the hook, the flow continues into the Google Play
                    // check.
                    onDatabaseOpen();
                    
                case CHECK_GOOGLE_PLAY_AVAILABLE:
                    checkGooglePlayAvailability();
                    return;

                case GOOGLE_PLAY_DOWNLOAD:
                    downloadGooglePlay();
                    return;

                case GOOGLE_PLAY_AVAILABLE_CHECKED:

                // GOOGLE_PLAY_AVAILABLE_CHECKED lands here, so both "continue without maps" and a
                // successful check wait out the splash.
                case WAIT_FOR_SPLASH:
                    waitForSplash(LoaderStepsEnum.SHOW_INTERSTITIAL_VIDEO);
                    return;

                case SHOW_INTERSTITIAL_VIDEO:
                    // The video is played at most once per install. The flag is written in
                    // onCompletion, so a video that never completes plays again on the next
                    // launch.
                    boolean v = Prefs.getInstance(this).get(PREF_VIDEO_PLAYED, false);
                    if (getResources().getBoolean(R.bool.info_interstitial_video_enabled) && !v) {
                        showInterstitialVideo();
                        return;
                    }

                case SHOW_INTERSTITIAL_PICTURE:
                    Bitmap interstitialBmp = Interstitial_F.getInterstitialBitmap(this);
                    // With no interstitial bitmap, the flow falls through to the terms of use.
                    if (interstitialBmp != null) {
                        showInterstitialPicture(interstitialBmp);
                        return;
                    }
                
                case SHOW_TERMS_OF_USE:
                    // Terms are shown only when the terms file exists and has not been accepted
                    // yet.
                    if (TermsOfUse_F.fileExists(this) && !PrefsGlobal.getInstance(this).get("PREF_TERMSOFUSE_ACCEPTED", false)) {
                        showTermsOfUse();
                        return;
                    }
                
                case TERMS_OF_USE_ACCEPTED:

                case ROUTE_TO_FIRST_ACTIVITY:
                    routeToFirstActivity();
                    return;

            }
            
            
            
        }
        
    }

    /** If Google Play is not available, this method prompts the user to download the Google Play upgrade.
     */
    private void checkGooglePlayAvailability() {
        // While either dialog exists, rerunning this step does nothing. This prevents stacked
        // dialogs when the step is retried after a fragment resume. Retry clears both fields.
        if (mGooglePlayDialog == null && mGooglePlayDownloadDialog == null) {

            // checks if Google Play Store is installed. If not, AlertDialog is shown to user.
            // Downloads Google Play (and related) APK file
            if (!Util.isGooglePlayStoreAvailable(this)) {
                mGooglePlayDialog = new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage("Your device needs a Google Play upgrade in order to view maps of " + getString(R.string.app_name) + ".")
                        .setNegativeButton("Continue without maps", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                AnalyticsUtils.getInstance(getBaseContext()).trackEvent(AnalyticsUtils.EVENT_CATEGORY_ERRORS, "Google Play Services not available", "Continue without maps", 1);

                                loadSteps(LoaderStepsEnum.GOOGLE_PLAY_AVAILABLE_CHECKED);
                            }
                        })
                        .setPositiveButton("Get the upgrade", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                AnalyticsUtils.getInstance(getBaseContext()).trackEvent(AnalyticsUtils.EVENT_CATEGORY_ERRORS, "Google Play Services not available", "Get the upgrade", 1);

                                // The step is switched before the website opens, so the waiting
                                // dialog is shown when the user comes back.
                                loadSteps(LoaderStepsEnum.GOOGLE_PLAY_DOWNLOAD);
                                Util.openWebsite(getBaseContext(), "https://live.downloads.example/data/stories/common/resources/com.android.vending-3.10.10.apk", "Get Google Play upgrade", true, false);
                            }
                        })
                        .setCancelable(false)
                        .create();
                mGooglePlayDialog.show();
            } else {
                loadSteps(LoaderStepsEnum.GOOGLE_PLAY_AVAILABLE_CHECKED);
            }
        }
    }

    /**
     * Will lead the user to wait for the GooglePlay download.
     * If the download fail or if the user does not want to wait, he can choose to continue.
     * Will be displayed on top of the current context.
     */
    private void downloadGooglePlay() {
        // In this dialog, the positive button continues without maps and the negative button
        // retries the check.
        mGooglePlayDownloadDialog = new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage("The Google Play Store upgrade started to download. When completed, install it and click Retry.")
                .setPositiveButton("Continue without maps", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        loadSteps(LoaderStepsEnum.GOOGLE_PLAY_AVAILABLE_CHECKED);
                    }
                })
                .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        //close the other activities
                        Intent intent = new Intent("com.selbero.azimov.Azimov_Activity.ACTIVITY_KILL");
                        intent.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_ACTION_KILL_INCLUDE_FIRST_CLASS", true);
                        sendBroadcast(intent);

                        // Both must be cleared, or the guard in checkGooglePlayAvailability skips
                        // the new check.
                        mGooglePlayDialog = null;
                        mGooglePlayDownloadDialog = null;

                        loadSteps(LoaderStepsEnum.CHECK_GOOGLE_PLAY_AVAILABLE);
                    }
                })
                .setCancelable(false)
                .create();
        mGooglePlayDownloadDialog.show();
    }
    
    /**
     * For events which support multiple programs this will be the first thing shown to the user. This is the basically the highest level of navigation.
     */
    private void showMultiEventPicker() {
        Intent intent = new Intent(this, MultiEventPickerMain_Activity.class);
        startActivity(intent);
    }

    /**
     * Show the splash image.
     */
    private void showSplash() {
        Splash_F splash_F = new Splash_F();
        // The commit result is ignored. If it fails, OnFragmentAttached reruns SHOW_SPLASH.
        putFragmentInContentLayout(splash_F);
    }

    @Override
    public void OnSplashAttached() {

        // keep track of the time when splash has been set on attached
        // in order to know how much time passed and if we need to wait a bit
        mSplashStartTime = new Date().getTime();

        
        
        // lets call the next step in the loader
        loadSteps(LoaderStepsEnum.SPLASH_DISPLAYING);
    }

    /** Helper method, will call the next step passed as parameter
     * after a specific delay. If time since initial Splash Time it more than the required time,
     * next loader step is called straight away
     * @param nextStep LoaderStep to be called after the minimum splash time
     */
    private void waitForSplash(final LoaderStepsEnum nextStep) {
        // TimerTask runs on the Timer thread, and loadSteps(step) moves the work back onto the UI
        // thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                loadSteps(nextStep);
            }
        };

        String prefSplashShown = "PREF_splash_shown";
        
        // The 1500 ms minimum applies only until the preference exists. For example, reaching this
        // point 400 ms after the splash attached waits 1100 ms more, while 2000 ms after it
        // continues at once.
        if (!PrefsGlobal.getInstance(this).contains(prefSplashShown)) { 
            
            int minSplashTime = 1500;
            long runTime = new Date().getTime() - mSplashStartTime;
            if (runTime < minSplashTime) {
                new Timer().schedule(task, minSplashTime - runTime);
            } else
                task.run();

            PrefsGlobal.getInstance(this).put(prefSplashShown, true); // this path is taken only once, until the preference is cleared
            
        } else
            task.run();
    }


    @Override
    public void databaseAvailableLocally(Database.DATABASE_STATUS databaseStatus) {
        // Stored before stepping, because DATABASE_AVAILABILITY_CHECKED reads it to decide between
        // downloading and opening.
        mDatabaseStatus = databaseStatus;
        loadSteps(LoaderStepsEnum.DATABASE_AVAILABILITY_CHECKED);
    }


    // called with the progress while the database is being downloaded
    @Override
    public void setDatabaseDownloadProgress(final int progress) {
        
        // Progress can be reported from any thread, so the dialog is created and updated on the UI
        // thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    // Created lazily on the first report and dismissed once progress reaches 100
                    // or more.
                    if (mProgressDialogDownload == null) {
                        mProgressDialogDownload = new ProgressDialog(Loader.this);
                        mProgressDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mProgressDialogDownload.setTitle(R.string.downloading_new_database);
                        mProgressDialogDownload.setCancelable(false);
                        mProgressDialogDownload.show();
                    }
    
    
                    mProgressDialogDownload.setProgress(progress);
    
                    if (progress >= 100) {
                        mProgressDialogDownload.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onNewDatabaseReady() {
        loadSteps(LoaderStepsEnum.DATABASE_READY_TO_OPEN);
    }


    public void openAndPrepareDatabase() {
        // The database is opened off the UI thread. The agenda sync is started but not awaited.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Database.openAvailableDatabase(Loader.this);
                // now that the database is open, sync the agenda
                SyncAddRemoveAgendaItems.run(Loader.this, new IOnFinishListener() {
                    @Override
                    public void onFinish(boolean isCached) {
                        // then get my agenda from the server
                        SyncGetMyAgenda.run(Loader.this, null);
                    }
                }, true);

                // download the theme files off the UI thread before moving to the next step
                Theme.downloadThemeFiles(Loader.this, new OnFinishListener() {
                    @Override
                    public void onFinish(boolean success) {
                        // Advances once the theme download finishes, whatever its success value.
                        loadSteps(LoaderStepsEnum.DATABASE_OPEN);
                    }
                });
            }
        }).start();
    }

    
    /**
     * Empty hook for subclasses. It runs on the UI thread just before the Google Play check.
     */
    protected void onDatabaseOpen() {
        
    }
    
    
    @Override
    public void onDatabaseDownloadError(final String msg) {
        
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Loader.this);
                    builder.setMessage(msg);

                    AlertDialog loginPrompt = builder.create();
                    // Retry downloads again with this activity as the listener. Quit or cancel
                    // closes the loader.
                    loginPrompt.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.internet_connection_required_schedule_try_again), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Database.downloadDb(Loader.this, true, Loader.this);
                        }
                    });

                    loginPrompt.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.internet_connection_required_schedule_quit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    });
                    loginPrompt.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                    loginPrompt.show();
                }
            });
        }
    }
    
    @Override
    public void promptDownloadDatabase() {
        
    }

    protected void showInterstitialVideo() {
        VideoPlayer_F videoPlayer_F = new VideoPlayer_F();
        Bundle b = new Bundle();
        b.putString("com.selbero.azimov.model.Constants.KEY_URL", "android.resource://" + getApplication().getPackageName() + "/" + R.raw.video);
        videoPlayer_F.setArguments(b);
        putFragmentInContentLayout(videoPlayer_F);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Recorded before moving on, so later launches skip the video.
        Prefs.getInstance(this).put(PREF_VIDEO_PLAYED, true);
        loadSteps(LoaderStepsEnum.SHOW_INTERSTITIAL_PICTURE);
    }

    /** Show image for a fixed duration and return back to the loader 
     * @param interstitialBmp
     */
    private void showInterstitialPicture(Bitmap interstitialBmp) {
        Interstitial_F interstitial_F = new Interstitial_F(interstitialBmp);
        boolean fragmentAdded = putFragmentInContentLayout(interstitial_F);
        
        // When the commit failed, no timer is scheduled. The resume retry reruns this step, which
        // then schedules it.
        if (fragmentAdded) {
            // after the configured duration, move on to the terms of use step
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    loadSteps(LoaderStepsEnum.SHOW_TERMS_OF_USE);
                }
            }, Settings.getInt("info_interstitial_duration_secs", MIN_INTERSTITIAL_TIME_SECS) * 1000);
        }
    }

    private void showTermsOfUse() {
        TermsOfUse_F termsOfUse_F = new TermsOfUse_F();
        putFragmentInContentLayout(termsOfUse_F);
    }
    
    @Override
    public void OnTermsOfUseDeclined() {
        // Declining closes the loader without routing anywhere.
        finish();
    }

    @Override
    public void OnTermsOfUseAccepted() {
        loadSteps(LoaderStepsEnum.TERMS_OF_USE_ACCEPTED);
    }


    public void routeToFirstActivity() {

        String scheme = null;
        String host = null;
        String launchParams = null;
        Uri data = this.getIntent().getData();
        // if it comes from a C2DM message we dont have any Uri since the link uri params
        // are inside an EXTRA object in the bundle instead of inside in "data"
        if (data != null) {
            scheme = data.getScheme();
            host = data.getHost();
            launchParams = data.getLastPathSegment();
        }

        Intent callIntent = null;

        if (host != null && host.equals("pin") && scheme != null) {
            // handle the Places pin custom scheme
            callIntent = new Intent(this, MapUtil.getPlacesGMapActivity());
            callIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            callIntent.putExtra(LAUNCH_PARAMS, launchParams);
            callIntent.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_LAUNCH_AS_TOP_LEVEL", true);
        } else if (this.getIntent().hasExtra("PushMessageList_Activity.KEY_MESSAGE_ID")) {

            //if the activity was launch for a intent extra message
            callIntent = new Intent(this, PushMessageList_Activity.class);
            callIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        if (callIntent != null) {

            //pass the data received on the initial intent so the next activity can route the user properly
            if(this.getIntent().getExtras() != null){
                callIntent.putExtras(this.getIntent().getExtras());
            }
            if(this.getIntent().getData() != null){
                callIntent.setData(this.getIntent().getData());
            }

            startActivity(callIntent);
        } else {
            launchFirstActivity(this);
        }

        // The loader finishes on every route, so it is not left in the back stack.
        finish();
        Reflect.overridePendingTransition(this);
    }

    /** Launch the first activity directly
     * Useful when user hit the main icon launcher and load the app.
     * Also useful to load back the first activity from the splash screen
     * @param activity calling activity
     */
    public static void launchFirstActivity(Activity activity) {
        NavigationTabs.getInstance(activity).launchFirstClass(activity);
    }
}
