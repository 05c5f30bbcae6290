package com.selbero.azimov.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;

/**
 * Top filters (top_filter table): the first-level split of the content (days, stages...) that
 * events, index entries, venues and categories point at through top_filter_ref. The selected top
 * filter is kept in Prefs, -1 meaning all. Top filter tabs are laid out by serial: tab position 0
 * is "all", position n is serial n (see TopFilter_F).
 */
public class TopFilter extends DataObject {

	private static final String TAG = "TopFilter";

	public static final String TABLE_NAME = "top_filter";

	final static public String PREF_NAME = "com.selbero.azimov.model.TopFilter.PREF_NAME";
	final static public String INTENT_URL = "com.selbero.azimov.model.TopFilter.INTENT_URL";
	final static public String KEY_SERIAL = "com.selbero.azimov.model.TopFilter.KEY_SERIAL";
	final static public String SENDER_CLASSNAME = "com.selbero.azimov.model.TopFilter.SENDER_CLASSNAME";

	public TopFilter(int serial) {
		super(serial);
	}

	@Override
	void do_hydrate() {
		mName = getString(KEY_NAME, null, TABLE_NAME, mSerial);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public static boolean isEmpty() {
		return 0 == Database.getDB().getInt(TABLE_NAME, "COUNT(*)", null, null, null, null, null, 0);
	}

	/**
	 * All top filters: _id (serial), name; ordered by serial.
	 */
	public static Cursor all() {
		Cursor result = null;
		try {
			result = Database.getDB().query("SELECT serial AS " + BaseColumns._ID + ", name FROM " + TABLE_NAME
					+ " ORDER BY serial");
		} catch (Throwable e) {
			Logger.e(TAG + ".all()", e.toString());
		}
		return result;
	}

	/**
	 * Select a top filter, -1 for all.
	 */
	public static void select(Context context, int serial) {
		Prefs.getInstance(context).put(PREF_NAME, serial);
	}

	/**
	 * The selected top filter serial, -1 for all.
	 */
	public static int getSelected(Context context) {
		return Prefs.getInstance(context).get(PREF_NAME, -1);
	}

	/**
	 * Tells the screens listening to INTENT_URL that the top filter changed, sent by this activity.
	 */
	public static void broadcastChange(FragmentActivity activity, int serial) {
		broadcastChange(activity, serial, activity.getClass().getSimpleName());
	}

	/**
	 * Tells the screens listening to INTENT_URL that the top filter changed. Receivers skip a change
	 * they sent themselves by comparing senderClassName with their own simple class name.
	 */
	public static void broadcastChange(Context context, int serial, String senderClassName) {
		Intent intent = new Intent(INTENT_URL);
		intent.putExtra(KEY_SERIAL, serial);
		intent.putExtra(SENDER_CLASSNAME, senderClassName);
		context.sendBroadcast(intent);
	}

	public static String getTopFilterNameBySerial(Context context, int serial) {
		return Database.getDB().getString(TABLE_NAME, "name", "serial = ?",
				new String[] { String.valueOf(serial) }, null, null, null, null);
	}

	/**
	 * The serial of the top filter with this name, -1 if there is none.
	 */
	public static int getTopFilterSerialByName(Context context, String name) {
		return Database.getDB().getInt(TABLE_NAME, "serial", "name = ?", new String[] { name }, null, null, null,
				-1);
	}

	/**
	 * Top filter names by serial, so that index n holds serial n when withAll puts "all" at index 0
	 * (the tab layout). Null if the table can't be read.
	 */
	public static String[] getTopFilterNames(FragmentActivity activity, boolean withAll) {
		return names(activity, withAll, "serial");
	}

	/**
	 * Top filter names in alphabetical order, after "all" when withAll is set; callers map a picked
	 * name back with getTopFilterSerialByName.
	 */
	public static String[] getTopFilterNamesOrdered(FragmentActivity activity, boolean withAll) {
		return names(activity, withAll, "name COLLATE NOCASE");
	}

	private static String[] names(Context context, boolean withAll, String orderBy) {
		ArrayList<String> names = new ArrayList<String>();
		if (withAll) {
			names.add(context.getString(R.string.topfilter_all));
		}
		try {
			Cursor cursor = Database.getDB().query("SELECT name FROM " + TABLE_NAME + " ORDER BY " + orderBy);
			if (cursor == null) {
				return null;
			}
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Throwable e) {
			Logger.e(TAG + ".names(" + orderBy + ")", e.toString());
			return null;
		}
		return names.toArray(new String[names.size()]);
	}
}
