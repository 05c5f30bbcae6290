/*
 * Checks how Prefs, PrefsGlobal and PrefsCache split stored values. Prefs follows the event pid
 * set through Model.setPid, and PrefsCache is emptied when another event is opened. PrefsGlobal
 * keeps its values across pids and also sees the default shared preferences. Prefs is a singleton
 * handed out by getInstance, so each pid change is followed by resetInstance.
 */
package com.selbero.azimov.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrefsTest {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Drops any singleton left by an earlier test so that getInstance builds one for this
        // context.
        Prefs.resetInstance();
    }

    /** No job test reopens a map where the user left it (MapExtended_F saves the centre, Map_F reads it). */
    @Test
    public void doublesKeepTheirPrecision() {
        Prefs prefs = Prefs.getInstance(ctx);
        prefs.put("d", 48.858370123456789);
        // A delta of 0 demands the exact double back; a value stored at float precision would
        // fail.
        assertEquals(48.858370123456789, prefs.get("d", 0d), 0d);
    }

    @Test
    public void eventPrefsFollowThePidWhileGlobalAndDefaultPrefsStay() {
        Model.setPid(ctx, "event_a");
        Prefs.resetInstance();
        Prefs.getInstance(ctx).put("PREF_SAVED_ZOOM_LEVEL1", 12f);
        PrefsGlobal.getInstance(ctx).put("Sync_token", "token");
        PrefsCache.getInstance(ctx).put("SettingsKV_x__null", "cached");

        // another event's database is opened (Model.postOpenDatabase)
        Model.setPid(ctx, "event_b");
        PrefsCache.getInstance(ctx).clearPrefsCache();
        // Without the reset, getInstance would keep returning the event_a instance.
        Prefs.resetInstance();
        assertFalse(Prefs.getInstance(ctx).contains("PREF_SAVED_ZOOM_LEVEL1"));
        assertFalse(PrefsCache.getInstance(ctx).contains("SettingsKV_x__null"));
        assertEquals("token", PrefsGlobal.getInstance(ctx).get("Sync_token", ""));

        Model.setPid(ctx, "event_a");
        Prefs.resetInstance();
        // Back on event_a, its zoom value of 12 is found again.
        assertEquals(12f, Prefs.getInstance(ctx).get("PREF_SAVED_ZOOM_LEVEL1", 0f), 0f);

        // TermsOfUse_F stores the acceptance in the default preferences; Loader reads PrefsGlobal
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean("PREF_TERMSOFUSE_ACCEPTED", true).commit();
        assertTrue(PrefsGlobal.getInstance(ctx).get("PREF_TERMSOFUSE_ACCEPTED", false));
    }
}
