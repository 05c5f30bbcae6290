/*
 * Abstract base for event-like data objects that reads display settings from its row (subtitle,
 * header type, header color), checks whether any media link is present and starts playback of
 * YouTube, Vimeo, music or Google Play links. Subclasses supply descriptions, related rows,
 * categories and social links, and the share message getters return empty strings unless a
 * subclass overrides them. Two static helpers query the local database: discoverObjects builds a
 * random-order query over one table, joining event types when that table is event, and
 * getSerialsFromOriginalSerials maps external serials to local ones.
 */
package com.selbero.azimov.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.selbero.azimov.R;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.YouTubeUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EventObj extends DataObject {

	/**
	 * These values are compared with the discover_size column in discoverObjects.
	 */
	public static final int DISCOVER_SIZE_SMALL = 1;
	public static final int DISCOVER_SIZE_LARGE = 2;

	/**
	 * Row header shape, stored either as a number or as a name; both lookups fall back to SQUARE.
	 */
	public enum HeaderType {

		SQUARE(1, "square"), WIDE(2, "wide");

		public final int value;
		public final String name;

		HeaderType(int value, String type) {
			this.value = value;
			this.name = type;
		}

		/**
		 * Linear search over the constants; any unmatched number, e.g. 5, yields SQUARE.
		 */
		public static HeaderType fromValue(int value) {
			HeaderType[] values = values();
			for (HeaderType versionStatus : values) {
				if (versionStatus.value == value) return versionStatus;
			}
			return SQUARE;
		}

		/**
		 * The match is case-sensitive, so "Wide" yields SQUARE; a null argument also yields SQUARE
		 * because equals(null) is false.
		 */
		public static HeaderType fromName(String type) {
			HeaderType[] values = values();
			for (HeaderType versionStatus : values) {
				if (versionStatus.name.equals(type)) {
					return versionStatus;
				}
			}
			return SQUARE;
		}

	}

	public EventObj(int serial, String table_name) {
		super(serial);
	}

	abstract public String description();
	
	abstract public int parentRef();

	abstract public String related();

	abstract public Cursor relatedCursor();

	abstract public SQLiteCursor categories();

	abstract public String getCategoryTableName();

	abstract public String website_link();

	abstract public String twitter_link();

	abstract public String facebook_link();

	abstract public String youtube_link();

	/**
	 * Every share text getter defaults to an empty string; subclasses override the ones they
	 * support.
	 */
	public String getGroupMeMessage(Context ctx) {
		return "";
	}
	
	public String getTwitterMessage(Context ctx) {
		return "";
	}

	public String getEmailSubject(Context ctx) {
		return "";
	}

	public String getEmailMessage(Context ctx) {
		return "";
	}


	public String getSmsMessage(Context ctx) {
		return "";
	}

	public String getFacebookMessage(Context ctx) {
		return "";
	}

	public String getFacebookLink(Context ctx) {
		return "";
	}

	/**
	 * Only the exact table name "event" selects Event; any other name, e.g. "event_type", is read
	 * as an Index row.
	 */
	public static String getName(String table, int serial) {
		return (table.equals("event")) ? new Event(serial).name() : new Index(serial).name();
	}

	public String getSubtitle() {
		return getString("subtitle");
	}

	/**
	 * Accepts both stored forms: "2" goes through fromValue to WIDE, "wide" goes through fromName
	 * to WIDE, and null or empty keeps SQUARE.
	 */
	public HeaderType tblHeaderType() {
		HeaderType headerType = HeaderType.SQUARE;
		String type = getString("tbl_header_type");
		if (!TextUtils.isEmpty(type)) {
			if (TextUtils.isDigitsOnly(type)) {
				headerType = HeaderType.fromValue(Integer.parseInt(type));
			} else {
				headerType = HeaderType.fromName(type);
			}
		}
		return headerType;
	}

	public String detailHeaderBgColor() {
		return getString("detail_header_background_color");
	}

	/**
	 * Only an object whose type is event_type is cast to Index so that its music and Google Play
	 * links count too; other types check the YouTube link alone.
	 */
	public boolean hasMedia() {
		boolean hasMedia = false;
		String type = getType();
		if (type.equals("event_type")) {
			hasMedia = EventObj.hasMedia(youtube_link(), ((Index) this).music_link(), ((Index) this).googleplay_link());
		} else {
			hasMedia = EventObj.hasMedia(youtube_link(), null, null);
		}
		return hasMedia;
	}

	/**
	 * True when at least one link is non-empty; TextUtils.isEmpty treats null as empty.
	 */
	public static boolean hasMedia(String youtube_link, String mp3_link, String googleplay_link) {
		return ((!TextUtils.isEmpty(youtube_link)) || (!TextUtils.isEmpty(mp3_link)) || (!TextUtils.isEmpty(googleplay_link)));
	}

	/**
	 * Reuses the music app's launch intent as a VIEW intent with the link as data; if that app is
	 * not installed or the start fails, its store page opens instead.
	 */
	public static void playGooglePlayLink(Context ctx, String gp_link) {
		PackageManager pacman = ctx.getPackageManager();
		Intent i = pacman.getLaunchIntentForPackage("com.google.android.music");
		if (i != null) {
			i.setData(Uri.parse(gp_link));
			i.setAction("android.intent.action.VIEW");
			try {
				ctx.startActivity(i);
			} catch (ActivityNotFoundException e) {
				Util.openInMarket(ctx, "com.google.android.music");
			}
		} else {
			Util.openInMarket(ctx, "com.google.android.music");
		}
	}

	public static void playMusicLink(Context ctx, String mp3Link) {
		Util.mp3_intent(ctx, mp3Link, "Play music in:");
	}

	public static void playYoutubeLink(Context ctx, String youtube_link) {
		Util.youtube_intent(ctx, youtube_link, ctx.getString(R.string.Play_Video) + "...");
	}

	/**
	 * Does nothing without a connection. Any URL containing "youtu" (both youtube.com and youtu.be
	 * forms) goes to the standalone YouTube player starting at 0 ms, Vimeo URLs open the embed
	 * player page, and any other URL is ignored.
	 */
	public static void quickPlayVideo(Activity ctx, String video_url) {
		if (NetworkUtil.internetConnected(ctx)) {

			// Check if it is a youtube link
			if (video_url.contains("youtu")) {
				String videoId = YouTubeUtility.getVideoIdFromFullUrl(video_url);
				Intent videoPlayerIntent = YouTubeStandalonePlayer.createVideoIntent(ctx, ctx.getString(R.string
						.GoogleMapsApiKeyReleaseV2), videoId, 0, true, false);
				ctx.startActivity(videoPlayerIntent);

			} else if (video_url.contains("vimeo")) {
				Pattern p = Pattern.compile("https?:\\/\\/vimeo\\.com\\/(\\d+)(\\/)*");
				Matcher m = p.matcher(video_url);
				if (m.find()) {
					StringBuilder playerUrlBuilder = new StringBuilder();
					playerUrlBuilder.append("http://player.vimeo.com/video/"); // base player url
					playerUrlBuilder.append(m.group(1));
					playerUrlBuilder.append("?player_id=player_xomo&autoplay=1&portrait=0");

					// Pass the window size into the player page as maxheight / maxwidth
					DisplayMetrics metrics = new DisplayMetrics();
					WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(metrics);
					playerUrlBuilder.append("&maxheight=").append(metrics.heightPixels);
					playerUrlBuilder.append("&maxwidth=").append(metrics.widthPixels);
					Util.openWebsite(ctx, playerUrlBuilder.toString(), null, null, false, false, null, true, false, true, true);
				}
			}
		}
	}

	/**
	 * Discover objects from a generic table.
	 *
	 * @param topFilterSerial The top filter to use, or -1 for none
	 * @param size            DISCOVER_SIZE_LARGE or DISCOVER_SIZE_SMALL
	 * @param db              The database to query
	 * @param tbl_name        The table ...
	 * @return Cursor positioned 'before the beginning of the result set', or null on error
	 * @see Cursor
	 */
	static public SQLiteCursor discoverObjects(int topFilterSerial, int size, SqliteDB db, String tbl_name) {
		// Any error while building or running the query is logged and turned into a null return.
		try {
			final String top_filter_query;
			// -1 means no filter, so the condition becomes the constant 1, which is true for every
			// row; serial 7 gives t.top_filter_ref=7.
			if (topFilterSerial != -1) {
				top_filter_query = "t.top_filter_ref=" + topFilterSerial;
			} else {
				top_filter_query = "1";
			}
			ArrayList<String> projection = new ArrayList<String>(7);
			projection.add("t.serial");//column: 0
			projection.add("t.name");//column: 1
			projection.add("t.description");//column: 2
			projection.add("t.picture_big_url");//column: 3
			projection.add("t.top_filter_ref");//column: 4
			boolean isEvent = tbl_name.equals("event");

			// Both link columns are tested on the event_type table whatever the source table is.
			// When youtube_link is missing, music_link takes column 5, so readers should find
			// these columns by alias.
			if (SqliteDB.fieldExists(db, "event_type", "youtube_link")) {
				projection.add((isEvent ? "et.youtube_link" : "t.youtube_link") + " AS youtube_link");//column: 5
			}

			if (SqliteDB.fieldExists(db, "event_type", "music_link")) {
				projection.add((isEvent ? "et.music_link" : "t.music_link") + " AS music_link");
			}

			// For events, each event is joined to its event types through the link table, so an
			// event with several types can give several rows when their link values differ;
			// DISTINCT removes only identical rows.
			final String join = (isEvent ? " JOIN event_event_type_links AS eetl ON eetl" +
					".event = t.serial " + " JOIN event_type et ON eetl.event_type = et.serial" : "");

			// Rows without a big picture are left out, size is bound as the only parameter, and
			// ORDER BY RANDOM() gives a fresh order on each call.
			final String query = "SELECT DISTINCT " + TextUtils.join(",", projection) + " FROM " + tbl_name + " AS t" + join + " WHERE " + top_filter_query + " AND t.discover_size = ? AND t.picture_big_url IS NOT NULL AND t.picture_big_url <> '' ORDER BY RANDOM()";
			final String[] selection = new String[]{Integer.toString(size)};


			return (SQLiteCursor) db.query(query, selection);

		} catch (Throwable t) {
			Logger.e("EventObj.discoverObjects(topfilter_serial, db)", t);
			return null;
		}
	}


	/**
	 * Quotes each non-empty serial into an IN list, e.g. {"a", "", "b'c"} gives 'a','b''c'. When
	 * every entry is empty no query runs and the set stays empty, and duplicate local serials
	 * collapse in the HashSet.
	 */
	public static HashSet<Integer> getSerialsFromOriginalSerials(String[] originalSerials, String tableName) {

		HashSet<Integer> serials = new HashSet<Integer>();

		String originalSerialsList = "";
		for (String singleSerial : originalSerials) {
			if (!TextUtils.isEmpty(singleSerial)) {
				// Escape quotes so the value stays a single SQL string literal
				final String escapedSerial = singleSerial.replace("'", "''");
				if (TextUtils.isEmpty(originalSerialsList)) {
					originalSerialsList = "'" + escapedSerial + "'";
				} else {
					originalSerialsList += ",'" + escapedSerial + "'";
				}
			}
		}

		if (!TextUtils.isEmpty(originalSerialsList)) {
			final String query = "SELECT serial FROM " + tableName + " WHERE original_serial IN (" + originalSerialsList + ")";
			final SqliteDB db = Database.getDB();

			final Cursor c = db.query(query);

			// moveToFirst is false on an empty result, so the loop never reads a missing row.
			if (c != null && c.moveToFirst()) {
				do {
					serials.add(c.getInt(0));
				} while (c.moveToNext());
			}
			if (c != null) {
				c.close();
			}
		}

		return serials;
	}

}
