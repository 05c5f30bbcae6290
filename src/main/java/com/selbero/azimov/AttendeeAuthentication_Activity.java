package com.selbero.azimov;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selbero.azimov.fragments.AttendeeAuthentication_F;

/**
 * Login screen hosting AttendeeAuthentication_F. It is opened from the multi-event picker, before
 * any event is loaded, as well as from an event's screens, so like the picker it is a plain
 * SherlockFragmentActivity rather than an Azimov_Activity. It closes itself once the login
 * broadcast (INTENT_ACTION_LOGIN) arrives, so the screen that opened it comes back.
 */
public class AttendeeAuthentication_Activity extends SherlockFragmentActivity {

    /**
     * Broadcast by AttendeeAuthentication_F after a successful login.
     */
    public static final String INTENT_ACTION_LOGIN = "com.selbero.azimov.AttendeeAuthentication_Activity.INTENT_ACTION_LOGIN";

    private BroadcastReceiver mReceiverLogin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // The theme has to be set before setContentView inflates the layout.
        setTheme(R.style.Theme_AzimovTheme_Light);

        setContentView(R.layout.fragments_activity);

        getSupportActionBar().setTitle(R.string.login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            AttendeeAuthentication_F contentFragment = new AttendeeAuthentication_F();
            contentFragment.setArguments(getIntent().getExtras());

            ft.add(R.id.layout, contentFragment);

            ft.commit();
        }

        registerReceiver(mReceiverLogin, new IntentFilter(INTENT_ACTION_LOGIN));
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(mReceiverLogin);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Up just closes the login screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
