/*
 * Shows the about fragment inside the shared fragments layout, and builds that layout only when
 * requiresInit is false after the base activity's setup.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.About_F;

public class About_Activity extends Azimov_Activity {
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (!requiresInit) {
            setContentView(R.layout.fragments_activity);

            // Runs only on first creation, because after recreation the fragment manager restores
            // the existing fragment and adding it again would stack a duplicate.
            if (savedState == null) {
                FragmentTransaction ft = getFragmentTransaction();

                ft.add(R.id.layout, new About_F());

                ft.commit();
            }
        }
    }
}
