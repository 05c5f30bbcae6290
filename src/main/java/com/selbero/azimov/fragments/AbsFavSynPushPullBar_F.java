package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.services.HttpRequest;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

/**
 * Abstract fragment action bar sync favs, with the ability to push/pull favs
 */
public abstract class AbsFavSynPushPullBar_F extends AbsFavSyncBar_F {

    @Override
    protected void sync() {

        // analytics tracking
        GATrackEvent("Sync Favorites", "", 0);

        // nothing favorited locally, so pull from the website
        if (!hasFavoritedItems()) {
            doSync(false);
        } else {
            // first step, determine user action
            // if set, ask the user if they want to push the favs to the site, or if they want to pull favs to their phone
            if (Settings.getBoolean("CONFIG_fav_sync_ask_user_push_pull", false)) {

                // show dialog asking what they want to do push/pull favs
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

                alert.setTitle(R.string.sync_pull_push_title);
                alert.setMessage(R.string.sync_pull_push_message);

                alert.create();

                // pull to phone
                alert.setPositiveButton(R.string.sync_pull_to_phone, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        AlertDialog.Builder alert2 = new AlertDialog.Builder(mContext);

                        alert2.setTitle(R.string.sync_pull_to_phone);
                        alert2.setMessage(R.string.sync_pull_to_phone_confirmation);

                        alert2.create();

                        alert2.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                doSync(false);

                            }
                        });

                        alert2.setNegativeButton(R.string.no, null);

                        alert2.show();
                    }
                });

                // push to website
                alert.setNegativeButton(R.string.sync_push_to_website, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        AlertDialog.Builder alert2 = new AlertDialog.Builder(mContext);

                        alert2.setTitle(R.string.sync_push_to_website);
                        alert2.setMessage(R.string.sync_push_to_website_confirmation);

                        alert2.create();

                        alert2.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                doSync(true);

                            }
                        });

                        alert2.setNegativeButton(R.string.no, null);

                        alert2.show();
                    }
                });

                // cancel
                alert.setNeutralButton(R.string.cancel, null);

                alert.show();
            } else {

                // default action is to push to the website
                doSync(true);
            }
        }

    }

    /**
     * Processing the sync
     *
     * @param pushToWeb indicates if its to be pushed to the website, or pulled to the mobile
     */
    protected void doSync(boolean pushToWeb) {
        // The message is shown before the request starts. Each call runs the request on its own
        // new thread.
        Crouton.showText(getActivity(), R.string.syncing, Style.INFO);

        // request online sync

        HttpRequest http = getRequestObject(pushToWeb);
        (new Thread(http)).start();

    }

    /**
     * Gets the request object
     *
     * @param pushToWeb indicates if its to be pushed to the website, or pulled to the mobile
     */
    protected abstract HttpRequest getRequestObject(boolean pushToWeb);

    /**
     * Indicates if there are items that are favorited
     */
    protected abstract boolean hasFavoritedItems();

}
