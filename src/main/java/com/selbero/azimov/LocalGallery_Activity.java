/*
 * Shows a LocalGallery_F fragment in the fragments_activity layout, and skips all setup when the
 * inherited requiresInit flag is set.
 */
package com.selbero.azimov;

import android.os.Bundle;

import com.selbero.azimov.fragments.LocalGallery_F;

public class LocalGallery_Activity extends Azimov_Activity {
    
    public static final String TAG = LocalGallery_Activity.class.getSimpleName();

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (requiresInit) {
            return;
        }

        setContentView(R.layout.fragments_activity);
        
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout, new LocalGallery_F()).commit();
        }
    }

}
