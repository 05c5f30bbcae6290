/*
 * Holds the preference key names for favorite and global sync credentials and tokens, and shows an
 * optional first-sync prompt. displaySync shows the dialog only when the
 * CONFIG_enable_first_sync_popup setting is true, and that setting defaults to false. One button
 * just dismisses the dialog. The other launches the favorites screen as a cleared, single-top
 * activity on the favorite footer tab.
 */
package com.selbero.azimov.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.FooterTabbar_F;

public class Sync {

	protected static final String TAG = "Sync";

	public static final String PREF_FAV_SYNC_LAST_USERNAME = "fav_sync_last_username";
	public static final String PREF_FAV_SYNC_USERNAME = "fav_sync_username";
	public static final String PREF_FAV_SYNC_PASSWORD = "fav_sync_password";
	public static final String PREF_FAV_SYNC_IS_LOGGEDIN = "fav_sync_is_logged_in";

	public static final String PREF_GLOBAL_SYNC_LAST_USERNAME = "Sync_last_username";
	public static final String PREF_GLOBAL_SYNC_USERNAME = "Sync_username";
	public static final String PREF_GLOBAL_SYNC_PASSWORD = "Sync_password";
	public static final String PREF_GLOBAL_SYNC_TOKEN = "Sync_token";
	public static final String PREF_GLOBAL_SYNC_IS_LOGGEDIN = "Sync_is_logged_in";
	public static final String PREF_GLOBAL_SYNC_REFRESH_TOKEN = "Sync_refresh_token";
	/**
	 * The sync requests read this with a default of 0 and compare it against
	 * System.currentTimeMillis(), so it holds an epoch time in milliseconds. A missing key
	 * therefore counts as already expired.
	 */
	public static final String PREF_GLOBAL_SYNC_TOKEN_EXPIRES = "Sync_token_expires";

	private static final String USER_AGENT = "ASIHTTPRequest";

	public static void displaySync(final Context c) {

		if (Settings.getBoolean("CONFIG_enable_first_sync_popup",
				false)) {
			{
				final LayoutInflater factory = LayoutInflater.from(c);
				// setup the open alert view layout
				final View textEntryView = factory
						.inflate(R.layout.sync_ask, null);

				final AlertDialog.Builder alert = new AlertDialog.Builder(c);
				alert.setTitle(R.string.sync_to_web);
				alert.setMessage(R.string.sync_to_web_message);
				alert.setView(textEntryView);

				alert.create();
				alert.setPositiveButton(R.string.sync_later, null);
				alert.setNegativeButton(R.string.sync_now,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int whichButton) {
								// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the
								// activity in the task and clears the activities above it, instead
								// of stacking a new one. The extras carry a top-level flag and the
								// favorite footer position.
								final Intent favTabIntent = new Intent(c,
										FooterTabbar_F.getFavoriteClass(c));
								favTabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								favTabIntent
										.putExtra(
												"com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_LAUNCH_AS_TOP_LEVEL",
												true);
								favTabIntent.putExtra(
										"com.selbero.azimov.fragments.FooterTabbar_F.KEY_POSITION",
										FooterTabbar_F.footerFavorite);
								c.startActivity(favTabIntent);
							}
						});

				alert.show();
			}
		}

	}

}
