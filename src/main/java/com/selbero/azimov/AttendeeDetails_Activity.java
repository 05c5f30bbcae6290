package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.AttendeeDetails_F;

public class AttendeeDetails_Activity extends Azimov_Activity {

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // If app was close then no need to go further in the init
        if (!requiresInit) {
            setContentView(R.layout.fragments_activity);

            if (savedState == null) {
                // Add fragments to view
                FragmentTransaction ft = getFragmentTransaction();

                // Get the attendee details fragment
                AttendeeDetails_F contentFragment = new AttendeeDetails_F();
                // The intent extras are passed through unchanged as the fragment's arguments.
                contentFragment.setArguments(getIntent().getExtras());

                ft.add(R.id.layout, contentFragment);

                ft.commit();
            }
        }
    }

}
