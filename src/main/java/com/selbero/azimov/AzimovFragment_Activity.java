/*
 * Generic host screen that shows whatever fragment is named in its launch intent. launch stores
 * the fragment class's simple name and, when started from an Azimov_Activity, that activity's
 * top-level index. onCreate resolves the name through Util.getFragmentFromString and adds the
 * result to the layout on first creation.
 */
package com.selbero.azimov;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.util.Util;

/**
 * This activity manage a fragment defined in the intent using a key. It is kind
 * of "fake" activity.
 *
 */
public class AzimovFragment_Activity extends Azimov_Activity {
    public static final String TAG                 = "AzimovFragment_Activity";

    public static final String  EXTRA_FRAGMENT_NAME = "EXTRA_FRAGMENT_NAME";

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // If app was close then no need to go further in the init
        if (!requiresInit) {
            setContentView(R.layout.fragments_activity);

            if (savedState == null) {
                // Add fragments to view
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                Fragment f = getFragmentLayout();

                // When the name is missing or does not resolve, an empty transaction is still
                // committed and the layout stays blank.
                if (f != null) {
                    ft.add(R.id.layout, f);
                }

                ft.commit();
            }
        }
    }

    protected Fragment getFragmentLayout() {
        // Expects the intent to carry extras, which launch always sets.
        Bundle bundle = getIntent().getExtras();

        if (bundle.containsKey(EXTRA_FRAGMENT_NAME)) {
            return Util.getFragmentFromString(bundle.getString(EXTRA_FRAGMENT_NAME), null);
        }

        return null;
    }

    public static void launch(Context context, Class<?> fragmentClass) {
        Intent intent = new Intent(context, AzimovFragment_Activity.class);

        if (context instanceof Azimov_Activity) {
            intent.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX",
                    ((Azimov_Activity) context).getTopLevelIndex());
        }

        // Only the simple name is sent, so resolving it depends on getFragmentFromString mapping
        // that short name back to a class.
        intent.putExtra(EXTRA_FRAGMENT_NAME, fragmentClass.getSimpleName());

        context.startActivity(intent);
    }
}
