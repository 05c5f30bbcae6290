/*
 * Keeps a local SQLite store of the user's friends and the event serials each friend favorited,
 * and drives the server sync that fills it. One lazily created instance owns the database helper;
 * the count, serial and cursor-loader methods read the Friends and Favorites tables. sync runs a
 * callback chain: fetch the Facebook id and email if absent, authorize for a sync token, enable
 * sharing on the server, send the user's own favorites, fetch the friend list, then fetch the
 * friends' schedules. The last two steps rewrite both tables before OnFriendsScheduleSynced is
 * told. The enabled flag, filter flag, Facebook identity and the two sync timestamps live in
 * Prefs, and the token lives in PrefsGlobal.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFacebookIdAndEmailListener;
import com.selbero.azimov.interfaces.OnFbFriendsResultListener;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.FacebookUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShareMySchedule {

	// Friends table
	public static final String FRIENDS_TABLE_NAME = "Friends";
	// -- field names
	public static final String FRIENDS_COL_FB_ID = "_id";
	public static final String FRIENDS_COL_NAME = "name";
	/**
	 * share is 1 for friends present in the last schedule response and 0 for the rest; rows
	 * inserted by saveAllFriendsToDb start at the default 0.
	 */
	public static final String FRIENDS_COL_SHARE = "share";
	
	public static final String FRIENDS_CREATE_TABLE =
			"CREATE TABLE " + FRIENDS_TABLE_NAME + " (" +
					" " + FRIENDS_COL_FB_ID + " BIGINT PRIMARY KEY," +
					" " + FRIENDS_COL_NAME + " TEXT," +
					" " + FRIENDS_COL_SHARE + " INT DEFAULT(0)" + 
					");";
	
	// Favorites table
	public static final String FAVORITES_TABLE_NAME = "Favorites";
	// -- field names
	public static final String FAVORITES_COL_EVENT_SERIAL = "event_serial";
	public static final String FAVORITES_COL_FRIEND_FB_ID = "friend_fb_id";

	/**
	 * The composite key allows one row per (event, friend) pair. A repeated pair in a response is
	 * not stored twice, because insert returns -1 for it.
	 */
	public static final String FAVORITES_CREATE_TABLE =
			"CREATE TABLE " + FAVORITES_TABLE_NAME + " (" +
					" " + FAVORITES_COL_EVENT_SERIAL + " TEXT," +
					" " + FAVORITES_COL_FRIEND_FB_ID + " BIGINT," +
					" PRIMARY KEY (" + FAVORITES_COL_EVENT_SERIAL + "," + FAVORITES_COL_FRIEND_FB_ID + ")" +
					");";
	
	private static final String PREF_SHARE_MY_SCHED_ENABLED = "pref_share_my_sched_enabled";
	private static final String PREF_SHARE_MY_SCHED_FB_ID = "pref_share_my_sched_fb_id";
	private static final String PREF_SHARE_MY_SCHED_FB_EMAIL = "pref_share_my_sched_fb_email";
	private static final String PREF_SHARE_MY_SCHED_LAST_SYNC = "pref_share_my_sched_last_sync";
	/**
	 * This timestamp is kept apart from the one above: it throttles only onResumeSync, while the
	 * other throttles sync.
	 */
	private static final String PREF_SHARE_MY_SCHED_ON_RESUME_LAST_SYNC = "pref_share_my_sched_on_resume_last_sync";
	private static final String PREF_SCHEDULE_FILTER_ON = "pref_schedule_filter_on";
	
	private static final String DATABASE_NAME = "sharemysched.db";
	/**
	 * onUpgrade is empty, so raising this version keeps the existing tables as they are.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private DatabaseHelper mDbHelper;
	private static ShareMySchedule instance;
	
	/**
	 * synchronized guards racing first calls. Only the first caller's context reaches the helper;
	 * later contexts are ignored.
	 */
	public static synchronized ShareMySchedule getInstance(Context context) {
		if (instance == null) {
			instance = new ShareMySchedule();
			instance.open(context);
		}
		return instance;
	}
	
	private static void createDbTables(SQLiteDatabase db) {
		db.execSQL(FRIENDS_CREATE_TABLE);
		db.execSQL(FAVORITES_CREATE_TABLE);
	}

	public void clearDatabase() {
		clearDatabase(getDb());
	}
	
	/**
	 * Drops and recreates both tables, so every friend and favorite is lost but the schema stays
	 * queryable.
	 */
	private static void clearDatabase(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + FRIENDS_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + FAVORITES_TABLE_NAME);
		createDbTables(db);
	}
	
	private void open(Context context) {
		close();
		mDbHelper = new DatabaseHelper(context);
	}

	private void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}
	
	public SQLiteDatabase getDb() {
		// This handle serves writes in this class as well as reads.
		return mDbHelper.getReadableDatabase();
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createDbTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}
	
	/**
	 * Example: {5:["10","11"], 7:[]} gives two Favorites rows for friend 5, sets share=1 for
	 * friends 5 and 7, and sets share=0 for all other friends.
	 */
	private void saveFriendsSchedToDb(Map<Long, String[]> friendsSched) {
		SQLiteDatabase db = getDb();
		db.beginTransaction();
		
		// Deleting inside the same transaction as the inserts makes the replacement all-or-nothing
		// and removes favorites of friends who stopped sharing.
		db.delete(FAVORITES_TABLE_NAME, null, null);
		
		final Set<Long> friendsFbIds = friendsSched.keySet();
		for (Long friendFbId : friendsFbIds) {
			for (String eventSerial : friendsSched.get(friendFbId)) {
				final ContentValues values = new ContentValues();
				values.put(FAVORITES_COL_FRIEND_FB_ID, friendFbId);
				values.put(FAVORITES_COL_EVENT_SERIAL, eventSerial);
				db.insert(FAVORITES_TABLE_NAME, null, values);
			}
		}
		
		ContentValues values = new ContentValues();
		values.put(FRIENDS_COL_SHARE, 1);
		// The ids become a literal SQL list, e.g. [5,7] gives "_id IN (5,7)".
		String friendsFbIdsIn = TextUtils.join(",", friendsFbIds);
		db.update(FRIENDS_TABLE_NAME, values, FRIENDS_COL_FB_ID + " IN (" + friendsFbIdsIn + ")", null);
		// The same ContentValues is reused with share overwritten to 0 for the complementary set.
		values.put(FRIENDS_COL_SHARE, 0);
		db.update(FRIENDS_TABLE_NAME, values, FRIENDS_COL_FB_ID + " NOT IN (" + friendsFbIdsIn + ")", null);
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Replaces the whole friend list; every share value falls back to 0 until saveFriendsSchedToDb
	 * runs, which the sync chain does next.
	 */
	private void saveAllFriendsToDb(List<Friend> friends) {
		SQLiteDatabase db = getDb();
		db.beginTransaction();
		
		db.delete(FRIENDS_TABLE_NAME, null, null);
		
		for (Friend friend : friends) {
			ContentValues values = new ContentValues();
			values.put(FRIENDS_COL_FB_ID, friend.facebookId);
			values.put(FRIENDS_COL_NAME, friend.name);
			db.insert(FRIENDS_TABLE_NAME, null, values);
		}
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public SqlCursorLoader getFriendsWhoShareCursorLoader(Context context) {
		// Friends with share=1, ordered by name.
		return new SqlCursorLoader(context, getDb(), FRIENDS_TABLE_NAME, 
				new String[] { FRIENDS_COL_FB_ID + " AS _id", FRIENDS_COL_NAME }, 
				FRIENDS_COL_SHARE + " = 1", null, FRIENDS_COL_NAME);
	}
	
	public SqlCursorLoader getFriendsWhoDontShareCursorLoader(Context context) {
		return new SqlCursorLoader(context, getDb(), FRIENDS_TABLE_NAME, 
				new String[] { FRIENDS_COL_FB_ID + " AS _id", FRIENDS_COL_NAME }, 
				FRIENDS_COL_SHARE + " = 0", null, FRIENDS_COL_NAME);
	}
	
	/**
	 * equals and hashCode use only facebookId, so two Friends with the same id and different names
	 * are equal.
	 */
	public static class Friend implements Parcelable {
		
		public long facebookId;
		public String name;
		
		public Friend(long facebookId, String name) {
			this.facebookId = facebookId;
			this.name = name;
		}
		
		public Friend(long facebookId) {
			this.facebookId = facebookId;
		}
		
		public boolean equals(Object obj) {
			return obj instanceof Friend && ((Friend)obj).facebookId == facebookId;
		}
		
		public int hashCode() {
			return new Long(facebookId).hashCode();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel parcel, int flag) {
			parcel.writeLong(facebookId);
			parcel.writeString(name);
		}
		
		public String toString() {
			return facebookId + ":" + name;
		}
	}
	
	/**
	 * Serials are stored as TEXT but read with getInt. The array is sized from getCount and filled
	 * in cursor order, so no matches gives an empty array.
	 */
	public Integer[] getFriendFavoriteSerials(long friendId) {
	  SQLiteDatabase db = getDb();
	  Cursor cursor = db.query(FAVORITES_TABLE_NAME, 
	      new String[]{FAVORITES_COL_EVENT_SERIAL}, 
	      FAVORITES_COL_FRIEND_FB_ID + " = ?",
	      new String[]{ Long.toString(friendId)},
	      null, null, null);
	  
	  Integer[] favEventSerials = new Integer[cursor.getCount()];
	  int i = 0;
	  while (cursor.moveToNext()) {
	    favEventSerials[i] = cursor.getInt(0);
	    i++;
	  }
	  cursor.close();
	  return favEventSerials;
	}
	
	/**
	 * DISTINCT makes an event favorited by three friends appear once.
	 */
	public Integer[] getAllEventSerials() {
    SQLiteDatabase db = getDb();
    Cursor cursor = db.query(FAVORITES_TABLE_NAME, 
        new String[]{"DISTINCT " + FAVORITES_COL_EVENT_SERIAL}, 
        null, null, null, null, null);
    
    Integer[] favEventSerials = new Integer[cursor.getCount()];
    int i = 0;
    while (cursor.moveToNext()) {
      favEventSerials[i] = cursor.getInt(0);
      i++;
    }
    cursor.close();
    return favEventSerials;
  }
	
	/**
	 * Counts the joined rows for the serial; a favorite whose friend id is absent from Friends is
	 * not counted, because of the inner join.
	 */
	public int getFriendsCountByEvent(int eventSerial) {
		String sql = "SELECT COUNT(" + FRIENDS_COL_FB_ID + ")" + getFriendsByEventQuery();
		SQLiteDatabase db = getDb();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(eventSerial) });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	public SqlCursorLoader getFriendsByEventCursorLoader(Context context, int eventSerial) {
		String sql = "SELECT " + FRIENDS_COL_FB_ID + "," + FRIENDS_COL_NAME + getFriendsByEventQuery();
		return new SqlCursorLoader(context, getDb(), sql, new String[] { String.valueOf(eventSerial) });
	}
	
	/**
	 * Shared tail that starts with a space so it can follow either SELECT; its single ? is bound
	 * to the event serial as text.
	 */
	private String getFriendsByEventQuery() {
		return " FROM " + FRIENDS_TABLE_NAME + " JOIN " + FAVORITES_TABLE_NAME + " ON " +
				FAVORITES_COL_FRIEND_FB_ID + " = " + FRIENDS_COL_FB_ID + " WHERE " + FAVORITES_COL_EVENT_SERIAL + " = ?";
	}
	
	public static String getFriendProfileThumbnailUrl(long friendFacebookId) {
		return "https://graph.facebook.com/" + friendFacebookId + "/picture?type=square";
	}
	
	public static String getFriendProfilePictureUrl(long friendFacebookId) {
		return "https://graph.facebook.com/" + friendFacebookId + "/picture?type=large";
	}

	/**
	 * Both the config flag and the user's pref must be true; the config switched off overrides a
	 * stored true.
	 */
	public static boolean isEnabled(Context context) {
		return Settings.getBoolean("CONFIG_enable_share_my_schedule", false) &&
				Prefs.getInstance(context).get(PREF_SHARE_MY_SCHED_ENABLED, false);
	}
	
	private static void setEnabled(Context context) {
		Prefs.getInstance(context).put(PREF_SHARE_MY_SCHED_ENABLED, true);
	}

	private static void setDisabled(Context context) {
		Prefs.getInstance(context).put(PREF_SHARE_MY_SCHED_ENABLED, false);
	}

	private boolean isFacebookIdSetInPrefs(Context context) {
		return Prefs.getInstance(context).contains(PREF_SHARE_MY_SCHED_FB_ID);
	}
	
	private long getFacebookIdFromPrefs(Context context) {
		return Prefs.getInstance(context).get(PREF_SHARE_MY_SCHED_FB_ID, 0l);
	}
	
	private void saveFacebookIdInPrefs(Context context, long facebookId) {
		Prefs.getInstance(context).put(PREF_SHARE_MY_SCHED_FB_ID, facebookId);
	}
	
	private boolean isFacebookEmailSetInPrefs(Context context) {
		return Prefs.getInstance(context).contains(PREF_SHARE_MY_SCHED_FB_EMAIL);
	}
	
	private String getFacebookEmailFromPrefs(Context context) {
		return Prefs.getInstance(context).get(PREF_SHARE_MY_SCHED_FB_EMAIL, null);
	}
	
	private void saveFacebookEmailInPrefs(Context context, String facebookEmail) {
		Prefs.getInstance(context).put(PREF_SHARE_MY_SCHED_FB_EMAIL, facebookEmail);
	}
	
	private long getLastSyncTimeFromPrefs(Context context) {
		return Prefs.getInstance(context).get(PREF_SHARE_MY_SCHED_LAST_SYNC, 0l);
	}
	
	private void saveSyncTimeInPrefs(Context context) {
		Prefs.getInstance(context).put(PREF_SHARE_MY_SCHED_LAST_SYNC, System.currentTimeMillis());
	}
	
	private long getLastOnResumeSyncTimeFromPrefs(Context context) {
		return Prefs.getInstance(context).get(PREF_SHARE_MY_SCHED_ON_RESUME_LAST_SYNC, 0l);
	}
	
	private void saveOnResumeSyncTimeInPrefs(Context context) {
		Prefs.getInstance(context).put(PREF_SHARE_MY_SCHED_ON_RESUME_LAST_SYNC, System.currentTimeMillis());
	}
	
	/**
	 * The feature is marked enabled locally only after the whole chain succeeds: identity,
	 * authorize, server enable, send favorites and friend sync.
	 */
	public void activate(final Activity activity, final OnShareMyScheduleActivated listener) {
		getFacebookIdAndEmail(activity, new OnFriendsScheduleSynced() {
			@Override
			public void onSuccess() {
				ShareMySchedule.setEnabled(activity);
				listener.onSuccess();
			}

			@Override
			public void onFail(String message) {
				listener.onFail(message);
			}
		});
	}
	
	/**
	 * The pref is cleared only after the server confirms; on failure it stays enabled and the
	 * listener gets a null message.
	 */
	public void disable(final Activity activity, final OnShareMyScheduleDisabled listener) {
		ShareMySchedEnableDisableRequest.run(activity, false, new ShareMySchedEnableDisableRequest.OnShareMySchedEnableDisableRequest() {
			@Override
			public void onSuccess() {
				setDisabled(activity);
				listener.onSuccess();
			}
			
			@Override
			public void onFail() {
				listener.onFail(null);
			}
		});
	}
		
	/**
	 * Offline counts as success and leaves the cached tables as they are. Missing identity
	 * triggers the Facebook lookup, a missing token triggers authorize, and otherwise the time
	 * throttle decides.
	 */
	public void sync(final Activity activity, final OnFriendsScheduleSynced listener) {
		if (NetworkUtil.isInternetConnected(activity)) {
			if (isFacebookIdSetInPrefs(activity) && isFacebookEmailSetInPrefs(activity)) {
				if (!PrefsGlobal.getInstance(activity).contains("Sync_token")) {
					authorize(activity, listener);
				} else {
					final long lastSync = getLastSyncTimeFromPrefs(activity);
					// Example: frequency 60 gives 60000 ms. A sync 30 s ago returns success at
					// once; one 90 s ago resends. lastSync 0 means no recorded sync, so it always
					// resends.
					if (lastSync > 0 && (System.currentTimeMillis() - lastSync) <= Settings.getInt("API_share_my_sched_frequency_sec", 60) * 1000) {
						listener.onSuccess();
					} else {
						sendFavorites(activity, listener);
					}
				}
			} else {
				getFacebookIdAndEmail(activity, listener);
			}
		} else {
			listener.onSuccess();
		}
	}
	
	/**
	 * The id and email are stored before authorize runs, because authorize reads them back from
	 * Prefs. A cancelled lookup becomes onFail(null).
	 */
	private void getFacebookIdAndEmail(final Activity activity, final OnFriendsScheduleSynced listener) {
		
		FacebookUtil.getFacebookIdAndEmail(activity, new OnFacebookIdAndEmailListener() {
			@Override
			public void onFacebookIdAndEmailSuccess(long id, String email) {
				saveFacebookIdInPrefs(activity, id);
				saveFacebookEmailInPrefs(activity, email);
				authorize(activity, listener);
			}
			
			@Override
			public void onFacebookIdAndEmailFail(String message) {
				listener.onFail(message);
			}
			
			@Override
			public void onFacebookIdAndEmailCancel() {
				listener.onFail(null);				
			}
		});
	}
	
	private void authorize(final Activity activity, final OnFriendsScheduleSynced listener) {
		final long facebookId = getFacebookIdFromPrefs(activity);
		final String facebookEmail = getFacebookEmailFromPrefs(activity);
		// facebookId <= 0 also covers the default 0 returned when no id was stored.
		if (facebookId <= 0 || TextUtils.isEmpty(facebookEmail)) {
			// TODO => ERROR: need facebook id and email
			listener.onFail(null);
			return;
		}
		HttpQueue.addTask(new ShareMySchedAuthRequest(facebookId, facebookEmail, activity, new SyncLoginRequest.OnSyncLoginRequest() {
			@Override
			public void onFullyFinished(boolean success) {
				if (success) {
					enable(activity, listener);
				} else {
					listener.onFail(null);
				}
			}
			
			@Override
			public void onNetworkError() {
				// TODO => error: network error
				listener.onFail(null);
			}
		}));
	}
	
	public void enable(final Activity activity, final OnFriendsScheduleSynced listener) {
		ShareMySchedEnableDisableRequest.run(activity, true, new ShareMySchedEnableDisableRequest.OnShareMySchedEnableDisableRequest() {
			@Override
			public void onSuccess() {
				sendFavorites(activity, listener);
			}
			
			@Override
			public void onFail() {
				listener.onFail(null);
			}
		});
	}

	/**
	 * Runs at most once per on-resume interval (default 300 s). The timestamp is saved after the
	 * disabled branch, or after the upload finishes with either result. onFail and a network error
	 * leave it unset, so the next resume tries again.
	 */
	public void onResumeSync(final Activity activity) {
		final long lastSync = getLastOnResumeSyncTimeFromPrefs(activity);
		if (lastSync <= 0 || (System.currentTimeMillis() - lastSync) > Settings.getInt("API_share_my_sched_on_resume_sync_frequency_sec", 300) * 1000) {
			ShareMySchedGetStatusRequest.run(activity, new ShareMySchedGetStatusRequest.OnShareMySchedGetStatusRequest() {
				@Override
				public void onSuccess(boolean isEnabled) {
					// The status reply may arrive after the activity finished; it is then ignored.
					if (activity != null && !activity.isFinishing()) {
						if (!isEnabled) {
							setDisabled(activity);
							// Receivers registered for this action learn that sharing was switched
							// off on the server.
							activity.sendBroadcast(new Intent("com.selbero.azimov.FriendsList_F.INTENT_SHARE_MY_SCHEDULE_DISABLED"));
							saveOnResumeSyncTimeInPrefs(activity);
						} else {
							ShareMySchedSendUserEventsRequest.run(activity, new SyncUserEventsRequest.OnSyncUserEventsRequest() {
								@Override
								public void onFullyFinished(boolean success) {
									saveOnResumeSyncTimeInPrefs(activity);
								}

								@Override
								public void onNetworkError() {
									
								}
							});
						}
					}
				}
				
				@Override
				public void onFail() {
				}
			});
		}
	}
	
	/**
	 * If ShareMySchedSendUserEventsRequest.run queues nothing, neither callback fires and the
	 * chain stops without telling the listener.
	 */
	private void sendFavorites(final Activity activity, final OnFriendsScheduleSynced listener) {
		ShareMySchedSendUserEventsRequest.run(activity, new SyncUserEventsRequest.OnSyncUserEventsRequest() {
			@Override
			public void onFullyFinished(boolean success) {
				if (listener != null) {
					if (success) {
						getFacebookFriends(activity, listener);
						
					} else {
						listener.onFail(null);
					}
				}
			}
			
			@Override
			public void onNetworkError() {
				if (listener != null) {
					listener.onFail(null);
				}
			}
		});
	}
	
	private void getFacebookFriends(final Activity activity, final OnFriendsScheduleSynced listener) {
		FacebookUtil.getFbFriends(activity, new OnFbFriendsResultListener() {
			@Override
			public void onFbFriendsResultLoad(List<Friend> friends) {
				// Saving first resets every share flag to 0. The ids are then copied in list order
				// to request those friends' schedules.
				saveAllFriendsToDb(friends);
				Long[] friendsFbIds = new Long[friends.size()];
				int i = 0;
				for (Friend friend : friends) {
					friendsFbIds[i] = friend.facebookId;
					i++;
				}
				syncFriendsSchedules(friendsFbIds, activity, listener);
			}

			@Override
			public void onFbFriendsResultFail(String message) {
				listener.onFail(null);
			}
		});
	}
	
	private void syncFriendsSchedules(Long[] friendsFbIds, final Activity activity, final OnFriendsScheduleSynced listener) {
		ShareMySchedGetFriendsSchedRequest.run(activity, friendsFbIds, new ShareMySchedGetFriendsSchedRequest.OnShareMySchedGetFriendsSchedRequest() {
			@Override
			public void onSuccess(Map<Long, String[]> friendsSched) {
				// Records the success time that sync's throttle reads, then replaces the favorites
				// and the share flags.
				saveSyncTimeInPrefs(activity);
				saveFriendsSchedToDb(friendsSched);
				listener.onSuccess();
			}

			@Override
			public void onFail() {
				listener.onFail(null);// TODO => error: wrong/incomplete data in response
			}
		});
	}
	
	/**
	 * The stored filter flag counts only while the feature is enabled; setFilter stores it either
	 * way.
	 */
	public static boolean isFilterOn(Context context) {
		return isEnabled(context) &&
				Prefs.getInstance(context).get(PREF_SCHEDULE_FILTER_ON, false);
	}
	
	public static void setFilter(Context context, boolean isOn) {
		Prefs.getInstance(context).put(PREF_SCHEDULE_FILTER_ON, isOn);
	}
	public interface OnShareMyScheduleActivated {
		void onSuccess();
		void onFail(String message);
	}
	
	public interface OnShareMyScheduleDisabled {
		void onSuccess();
		void onFail(String message);
	}

	/**
	 * Failure messages from this class are null, except Facebook id/email lookup failures, which
	 * pass their own message through.
	 */
	public interface OnFriendsScheduleSynced {
		void onSuccess();
		void onFail(String message);
	}
}
