/*
 * Provides the favourite sync bar's login state, credential storage and request building for one
 * sync service, on top of AbsFavSynPushPullBar_F. Logging in only stores the credentials and
 * starts a sync. The fav_sync_is_logged_in flag becomes true only when a sync succeeds, and it is
 * cleared on logout or on an authentication failure. The result callbacks post their UI changes to
 * the activity's UI thread and skip them when the fragment has no activity.
 */
package com.selbero.oreilly.syncfav;

import android.app.Activity;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AbsFavSynPushPullBar_F;
import com.selbero.azimov.fragments.Favorites_EventsList_F;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.services.AbsSyncFavPushPullReq;
import com.selbero.azimov.services.HttpRequest;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

public class OreillyFavSyncBar_F extends AbsFavSynPushPullBar_F {
	@Override
	protected boolean isLoggedIn() {
		return Prefs.getInstance(mContext).get("fav_sync_is_logged_in", false);
	}

	@Override
	protected void login(String username, String pwd) {
		// The credentials are saved first and sync() follows. The logged-in flag is not touched
		// here; it waits for a successful sync result.
		Prefs.getInstance(mContext).put("fav_sync_username", username);

		// remember the current username
		Prefs.getInstance(mContext).put("fav_sync_last_username", username);
		Prefs.getInstance(mContext).put("fav_sync_password",
				pwd);
		sync();
	}

	@Override
	protected void logout() {
		GATrackEvent("Logout Favorite Sync", "", 0);
		// Only the flag is cleared; the stored username and password stay in preferences.
		Prefs.getInstance(mContext).put("fav_sync_is_logged_in", false);
		updateBtnsOnLoggedOut();
	}

	@Override
	protected boolean needToRemoveFavForNewUser(String username) {
		// Always returns false, so a different username never calls for removing favourites
		// through this check.
		return false;
	}

	@Override
	protected void removeFavForNewUser() {
		EventFavorites.removeAllEvents(mContext);
	}

	@Override
	protected boolean hasFavoritedItems() {
		return EventFavorites.getActiveEventsCount(mContext) > 0;
	}

	@Override
	protected AbsSyncFavPushPullReq getRequestObject(boolean isPush) {
		return new OreillySyncFavEventPushPullReq(getActivity(), isPush,
				new HttpRequest.ResultListener() {
					@Override
					public void onSuccess(Object obj) {
						// The sync timestamp is stored before the activity check, on the
						// callback's own thread.
						Prefs.getInstance(getActivity()).put(
								Favorites_EventsList_F.PREF_FAV_PAGE_SYNC_LAST_TIMESTAMP,
								System.currentTimeMillis());
						Activity activity = getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									PrefsGlobal.getInstance(mContext).put("SYNCTOWEB_firsttime", false);
									Prefs.getInstance(mContext).put("fav_sync_is_logged_in", true);
									stopProgressIndicator();
									updateBtnsOnLoggedIn();
									updateList();
								}
							});
						}
					}

					@Override
					public void onFailure(final String msg) {
						final Activity activity = getActivity();
						if (activity != null) {
							OreillyFavSyncBar_F.this.getActivity().runOnUiThread(new Runnable() {
								public void run() {
									stopProgressIndicator();
									// OreillySyncFavEventPushPullReq.checkErrors returns this
									// exact text, compared here ignoring case, for server error 3.
									// It logs the user out and shows the localized password error,
									// while any other message is shown as it is.
									if (msg.equalsIgnoreCase("Authentication failed")) {
										Prefs.getInstance(mContext).put("fav_sync_is_logged_in", false);
										updateBtnsOnLoggedOut();
										Crouton.showText(activity, R.string.login_password_error,Style.ALERT);
									} else {
										Crouton.showText(activity, msg, Style.ALERT);
									}
								}
							});
						}
					}
				});
	}
}
