/*
 * Preferences screen built from an XML resource. It also watches shared preference changes and
 * turns push delivery on or off when the push-enabled preference flips.
 */
package com.selbero.azimov;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.urbanairship.push.PushManager;

public class AppPreferences_Activity extends PreferenceActivity {

    // SharedPreferences holds its change listeners weakly: the screen keeps this one
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.app_preferences);

        // Add an onchange listener to update apps depending on settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(mPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only the key named by pref_airmail_enabled is acted on; changes to every other
                // key are ignored.
                if (key
                        .equals(AppPreferences_Activity.this.getString(R.string.pref_airmail_enabled))) {
                    // A missing value reads as false, which disables push.
                    if (!sharedPreferences.getBoolean(key, false)) {
                        // Any failure from the push library is logged as a warning and swallowed,
                        // so a preference change cannot crash the screen.
                        try {
                            PushManager.disablePush();
                        } catch (Throwable t) {
                            Log.w("AppPreferences_Activity", t);
                        }
                    } else {
                        try {
                            PushManager.enablePush();
                        } catch (Throwable t) {
                            Log.w("AppPreferences_Activity", t);
                        }
                    }
                }
            }
        });
    }

}
