/*
 * Lists attendees for a logged-in user and offers logout. The list fragment is added on first
 * creation. Each resume checks the login state through AttendeeSyncApi and closes the screen when
 * no session exists. Logout comes from an action bar item that is always shown; it logs out
 * through the same API and finishes the activity.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selbero.azimov.fragments.AttendeeList_F;
import com.selbero.azimov.services.AttendeeSyncApi;
import com.selbero.azimov.view.AzimovButton;

public class AttendeeList_Activity extends Azimov_Activity {
    public static final String TAG               = "AttendeeList_Activity";

    /**
     * Assigned only on first creation, so after a recreation it stays null.
     */
    private Fragment            mContentFragment;
    private Button              mLogoutButton;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // If app was close then no need to go further in the init
        if (!requiresInit) {
            setContentView(R.layout.fragments_activity);

            if (savedState == null) {

                mLogoutButton = new AzimovButton(this);

                mLogoutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLogoutClick();
                    }
                });

                // Add fragments to view
                FragmentTransaction ft = getFragmentTransaction();

                mContentFragment = getAttendeeFragment();

                ft.add(R.id.layout, mContentFragment);

                ft.commit();

                // Lowers the base activity's indicator count by one, or hides the spinner when the
                // count is already one or below.
                hideActivityIndicator();
            }
        }
    }

    /**
     * Overridable factory, so a subclass can host a different attendee fragment in the same
     * screen.
     */
    protected Fragment getAttendeeFragment() {
        return new AttendeeList_F();
    }

    private void onLogoutClick() {
        AttendeeSyncApi.getInstance().logout(AttendeeList_Activity.this);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Close this screen if we are not logged in
        if (!AttendeeSyncApi.getInstance().isLoggedIn(this)) {
            finish();
        }
    }

    @Override
    protected boolean addActionBarSherlockMenu(Menu menu) {
        // The item is shown always and with its text, so logout stays in the action bar rather
        // than in the overflow menu.
        MenuItem item = menu.add(R.string.logout);

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
                onLogoutClick();
                // Returning true marks the click as handled.
                return true;
            }
        });
        item.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS
                | com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;
    }

}
