/*
 * Holds app-wide state and runs startup in numbered steps. step0 stores the application context
 * and creates the location manager. step1 starts the location service and loads the map overlay on
 * a background thread. step2, on another thread, initialises the database, copies bundled cache
 * files and databases from assets the first time, and reports database availability to a listener.
 * postOpenDatabase runs after a database opens: it clears caches, filters, tabs and preference
 * instances, and refreshes the services that depend on them.
 */
package com.selbero.azimov.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.location.AzimovLocationManager;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.services.LocationService;
import com.selbero.azimov.services.UrbanAirship;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.DaySelectorUtil;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.LocationUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.MapUtil;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

public class Model {

    private static final String TAG = Model.class.getSimpleName();
    private static final String PREF_CACHED_FILES_COPIED = "com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED";
    
    @Deprecated
    public static final Timer TIMER = new Timer();
    /**
     * Application context set by step0_initModel; requireInit treats null as not yet initialised.
     */
    @Deprecated
    public static Context CONTEXT;
    
    public static long nextBannerTime = -1;

    public static boolean DEBUG_MODE = false;

    public static boolean requireInit() {
        // Initialisation is needed again when the context was never set or the database has no
        // SQLiteDatabase.
        return CONTEXT == null || Database.getDB().getSQLiteDatabase() == null;
    }

    public static void step0_initModel(Context context) {
        // The application context is kept rather than the one passed in, so this static field
        // never holds an Activity.
        CONTEXT = context.getApplicationContext();

        AzimovLocationManager.getInstance(context.getApplicationContext());
    }

    public static String getCID(Context context){
        return context.getString( R.string.cid );
    }

    public static String getPid(Context context) {
        // A stored currentDbName, written by setPid, overrides the pid string resource, which
        // serves only as the default.
        return PrefsGlobal.getInstance(context).get("currentDbName", context.getString( R.string.pid ));
    }

    public static void setPid(Context context, String pid) {
        PrefsGlobal.getInstance(context).put("currentDbName", pid);
    }

    /**
     * Uses external storage when it is mounted and its files dir is not null, else internal
     * storage. The returned path has no trailing separator.
     */
    public static String getAppFolder(Context context) {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? ((context.getExternalFilesDir(null) != null)
                    ? context.getExternalFilesDir(null).toString()
                    : context.getFilesDir().toString())
                : context.getFilesDir().toString();
    }

    /**
     * Unlike getAppFolder, every branch here adds a trailing separator, so callers can append file
     * names directly.
     */
    public static String getAppCacheFolder(Context context) {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? ((context.getExternalCacheDir() != null)
                    ? context.getExternalCacheDir().toString() + File.separator
                    : context.getCacheDir().toString() + File.separator)
                : context.getCacheDir().toString() + File.separator;
    }

    public static void step1_initApp(Context context) {
        LocationUtil.LOCATION_SERVICE = new LocationService(context);
        new Thread(new Runnable() {
            @Override
			public void run()
            {
                // The overlay loads on its own thread, so step1 returns before it finishes.
                MapUtil.initMapOverlay(context);
            }
        }).start();
    }

    public static void step2_initDatabaseAndCache(final Context context,
            final Database.OnModelInitializeListener onModelInitializeListener) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                Database.init(context);
                // Assets are copied after Database.init and before the availability check, so on
                // first launch the check can see a bundled database.
                copyAssetsCacheToDevice(context);

                boolean databaseAvailable = Database.checkDatabaseAvailableAppStart(context);

                // The listener is called on this background thread, not on the UI thread.
                onModelInitializeListener.databaseAvailableLocally(databaseAvailable ? Database.DATABASE_STATUS.AVAILABLE : Database.DATABASE_STATUS.UNAVAILABLE);

            }
        }).start();
    }

    private static void copyAssetsCacheToDevice(Context context) {
        AssetManager assetManager = context.getAssets();
        // The copied flag is set after the catch, even when copying fails partway, so a failed
        // copy is not retried on later starts.
        if (!PrefsGlobal.getInstance(context).get(PREF_CACHED_FILES_COPIED, false)) {

            try {
                // Create a list of files from the assets/cache directory
                String[] files = assetManager.list("cache");

                if (files != null) {
                    FileCache fc = FileCache.getInstance(context);
                    for (String filename : files) {
                        InputStream is = assetManager.open("cache/" + filename);
                        // Each file keeps its asset name in the cache.
                        fc.addDatFileToCache(filename, is);
                    }
                }
            } catch (IOException e) {
                Log.e("Model.copyAssetsCacheToDevice()", "Failed to copy assets cache", e);
            }

            // remember that the cached files were copied
            PrefsGlobal.getInstance(context).put(PREF_CACHED_FILES_COPIED, true);
        }

        // copy the bundled database(s) once, if the database folder doesn't exist
        String databaseFolder = Database.getDatabaseFolder(context);
        File db_dir = new File(databaseFolder);
        // The check uses the folder's existence, not a preference, so deleting the folder makes
        // the next start copy the bundled databases again.
        if (!db_dir.exists()) {
            try {
                // Create a list of files from the assets/databases directory
                String[] files = assetManager.list("databases");

                if (files != null) {
                    db_dir.mkdirs(); // create the DB folder

                    for (String filename : files) {
                        // The folder path and file name are joined without adding a separator, so
                        // getDatabaseFolder must return a path that ends in one.
                        File out = new File(databaseFolder + filename);
                        FileUtil.writeInputToFile(assetManager.open("databases/" + filename), out);
                    }
                }
            } catch (IOException e) {
                Logger.e("Model.copyAssetsCacheToDevice()", "Failed to copy assets DB", e);
            }
        }
    }

    /**
     * after db is open
     */
    public static void postOpenDatabase(Context context) {
        // make sure the cache is emptied before doing queries
        PrefsCache.getInstance(context).clearPrefsCache();

        // check for missing columns
        String missingColumns = Database.postDbInit();
        if (Util.isDebugBuild(context)) {
            if (!TextUtils.isEmpty(missingColumns)) {
            }
        }

        // set timezone...
        DateUtil.refreshTimeZoneCache();

        // clear top filters
        resetTopFiltersAndDaySelector(context);

        // reset top tabs
        NavigationTabs.resetInstance();
        
        // reset instances
        Prefs.resetInstance();

        // set reminders if first time booting
        if (Settings.getBoolean("CONFIG_enable_reminders", false)) {
            // The fresh-boot flag is cleared before reminders are added, so reminders are added at
            // most once each time the flag is set.
            if (PrefsGlobal.getInstance(context).get("AlarmSetter.PREF_FRESH_BOOT", false)) {
                PrefsGlobal.getInstance(context).put("AlarmSetter.PREF_FRESH_BOOT", false);
                EventFavorites.addRemindersOnFreshStart(context);
            }
        }

        // update the pid
        UrbanAirship.updatePid(context);

        // init the day selector related stuff
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread, so the day selector may still be initialising when
                // postOpenDatabase returns.
                DaySelectorUtil.init(true);
            }
        }).start();

        // clear local analytics instance
        AnalyticsUtils.clearAnalyticsInstance();
        
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        }
    }
        
    private static void resetTopFiltersAndDaySelector(Context context) {
        // Removes the stored top filter so that a newly opened database starts unfiltered.
        Prefs.getInstance(context).remove("com.selbero.azimov.model.TopFilter.PREF_NAME");
        
        // clear "selected day" prefs
        DaySelectorUtil.clearSelectedDay(context);
    }
    
    public static void showToastOnUiThread(final Activity actvt, final String message, final int time) {
        // Lets background threads show a toast by posting the call to the UI thread, where Android
        // expects toasts to be created.
        actvt.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showToast(actvt, message, time);
            }
        });
    }

    public static void showToast(Activity actvt, String message, int time) {
        
        try {
            Toast t = Toast.makeText(actvt, message, time);
            // Lifts the toast from the bottom by 40 dp, in pixels. Any
            // RuntimeException while building or showing it is printed and swallowed.
            int yOffset = Util.dpToPixel(actvt, 40);
            t.setGravity( Gravity.BOTTOM | Gravity.CENTER, 0, yOffset );
            t.show();
        } catch ( RuntimeException e) {
            e.printStackTrace();
        }
    }
}
