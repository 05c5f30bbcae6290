/*
 * Hosts an action-links fragment. When a parent group is picked, it replaces that fragment with a
 * new one for the group and pushes the old one onto the back stack. The fragment class name is
 * read from a setting and resolved by Util.getFragmentFromString together with ActionLinks_F. It
 * also builds the progress dialog for document downloads and publishes it through a static field
 * of FileCacher.
 */
package com.selbero.azimov;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.ActionLinks_F;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.util.Util;

public class ActionLinks_Activity extends Azimov_Activity implements ActionLinks_F.OnParentGroupSelected {
    public static final String TAG             = "ActionLinks_Activity";

    public static final int    DIALOG_DOWNLOAD_DOC = 0;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // If app was close then no need to go further in the init
        if (!requiresInit) {
            setContentView(R.layout.fragments_activity);

            if (savedState == null) {
                // Add fragments to view
                FragmentTransaction ft = getFragmentTransaction();

                ft.add(R.id.layout, getContentFragment());

                ft.commit();
            }
        }
    }

    /**
     * Used both for the first fragment and for every parent-group selection, so both paths show
     * the same configured class.
     */
    @SuppressWarnings("unchecked")
    protected Fragment getContentFragment() {
        return Util.getFragmentFromString(Settings.getString("class_fragment_action_links"), ActionLinks_F.class);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_DOWNLOAD_DOC:
                // The anonymous subclass returns false from onSearchRequested so the search key
                // cannot interrupt this non-cancelable download dialog.
                dialog = new ProgressDialog(this) {
                    @Override
                    public boolean onSearchRequested() {
                        return false;
                    }
                };
                dialog.setTitle(R.string.eventdetail_doc_loading);
                dialog.setCancelable(false);
                ((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Stored in a static field of FileCacher, which is how code outside this activity
                // reaches the dialog.
                FileCacher.sDIALOG_LOAD_DOC = (ProgressDialog) dialog;
                break;
        }

        // Any id other than DIALOG_DOWNLOAD_DOC returns null.
        return dialog;
    }

    @Override
    public void onParentGroupSelected(String parentRef) {
        Bundle args = new Bundle();
        args.putSerializable("com.selbero.azimov.fragments.ActionLinks_F.EXTRA_PARENT_REF", parentRef);

        Fragment f = getContentFragment();
        f.setArguments(args);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The back stack entry lets the back key return to the previous group level instead of
        // leaving the screen.
        ft.addToBackStack(null);
        ft.replace(R.id.layout, f);
        ft.commit();
    }
}
