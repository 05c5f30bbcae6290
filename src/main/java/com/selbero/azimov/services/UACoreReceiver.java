/*
 * Forwards broadcasts to the Urban Airship core receiver only when airmail is enabled by the
 * build-time boolean resource and not turned off in the user's default preferences; a preference
 * that was never stored counts as enabled.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.urbanairship.CoreReceiver;
import com.selbero.azimov.R;

public class UACoreReceiver extends CoreReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        final boolean airmail_enabled = context.getResources().getBoolean(R.bool.airmail_enabled);
        final boolean airmail_not_disabled_by_user = prefs.getBoolean(context.getString(R.string.pref_airmail_enabled), true);
        
        if (airmail_enabled && airmail_not_disabled_by_user) {
            // An ExceptionInInitializerError from the library is printed and swallowed here rather
            // than propagating out of onReceive.
            try {
                super.onReceive(context, intent);
            } catch (ExceptionInInitializerError e) {
                e.printStackTrace();
            }
        }

    }
}
