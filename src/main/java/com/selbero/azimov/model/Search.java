/*
 * Builds search queries over the event, venue and event_type tables. getLoader is the main path:
 * it splits the term on spaces, requires every word to appear in one configurable column, computes
 * a _match_bonus_ score from LIKE tests, and wraps the SQL in a SqlCursorLoader. The three typed
 * loaders only pick the table, columns, join and extra condition. The deprecated methods run
 * simpler queries right away and return null when the query throws.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.text.TextUtils;

import com.selbero.azimov.Settings;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * Search.
 */
public class Search {
	static final private String TAG = "Search";

	@Deprecated
	static public SQLiteCursor all(String term) {
		SQLiteCursor cursor = null;
		try {
			// Each branch tags its rows with a rank (events 3, venues 2, indexes 1), and ordering
			// by that second column descending lists events first; ?1 is the term wrapped in %
			// wildcards.
			String query = 
                                "SELECT event.serial as _id, 3, 'event' "
					+ "FROM event WHERE event.name like ?1 "
					+ "UNION SELECT venue.serial as _id, 2, 'place' "
					+ "FROM venue WHERE venue.name like ?1 "
					+ " UNION SELECT event_type.serial as _id, 1, 'index' "
					+ " FROM event_type WHERE event_type.name like ?1 "
					+ " ORDER BY 2 DESC";

			cursor = (SQLiteCursor) Database.getDB().query(query, new String[]{"%" + term + "%"});
		} catch (Throwable ex) {
			Logger.e("Search.all( " + term + " )", ex.toString());
		}

		return cursor;

	}

	/**
	 * -1 means no top filter, so only the term is matched; any other value also binds
	 * top_filter_ref to $2, and selectionArgsFromTopFilter keeps the argument list the same
	 * length.
	 */
	private static String selectionFromTopFilter( int topFilter ) {
		return (topFilter == -1) ? 
			"search LIKE $1" : "search LIKE $1 AND top_filter_ref = $2";
	}

	private static String[] selectionArgsFromTopFilter( String term, int topFilter ) {
		return (topFilter == -1) ?
			new String[]{"%" + term + "%"} : new String[]{"%" + term + "%", String.valueOf(topFilter)};
	}

	public static SqlCursorLoader getLoader(Context context, String cols, String join, String where, String term, int topFilterSerial, String tableType) {
		if (!TextUtils.isEmpty(term)) {
			String matchBonusExpression = "0\n";
			String whereExpression = "";

			int baseBonus = 1;

			String termsl = term;
			// Splitting on a single space means two spaces in a row give an empty word, which
			// still gets its own LIKE tests.
			String[] terms = termsl.split(" ");

			String searchableColumnName = null;
			String[] possibleTypes = new String[]{
					"event",
					"event_type",
					"venue"
			};
			// The search column comes from a per-table setting for the three known tables, then
			// from the general setting, then falls back to name.
			for (String possibleType : possibleTypes) {
				if (tableType.equals(possibleType)) {
					searchableColumnName = tableType + "." + Settings.getString("CONFIG_search_column_" + possibleType, "name");
				}
			}
			if (searchableColumnName == null) {
				searchableColumnName = tableType + "." + Settings.getString("CONFIG_search_column", "name");
			}

			// With two or more words, a row scores baseBonus times five times the word count when
			// all words occur in the typed order; "red bus" becomes '%red%bus%', worth 1 * 10 =
			// 10.
			if (terms.length > 1) {
				// Bonus when all terms appear in the given order
				String fullTerm = TextUtils.join("%", terms);
				// Single quotes are doubled because the words are put straight into SQL string
				// literals rather than bound as arguments.
				fullTerm = fullTerm.replaceAll("'", "''");
				matchBonusExpression += String.format(
						"\t+ %1$d * %3$d * LIKE('%%%2$s%%', COALESCE(%4$s, '')) /* order match bonus */\n",
						baseBonus,
						fullTerm,
						terms.length * 5,
						searchableColumnName);
			}

			if (whereExpression.length() == 0) {
				whereExpression += " WHERE (\n";
				whereExpression += "\t/* (top) filter */\n";
				whereExpression += "\t";
				// -1 selects every top filter, so the condition becomes the constant 1.
				if (topFilterSerial == -1) {
					whereExpression += " 1 ";
				} else {
					// qualified: events are joined to venue, which has a top_filter_ref too
					whereExpression += String.format(" %2$s.top_filter_ref = %1$d ", topFilterSerial, tableType);
				}
				whereExpression += "\n";
				whereExpression += ") AND (\n";
				whereExpression += "\t/* search term matches */\n";
				whereExpression += "\t(";
			} else {
				whereExpression += " OR\n";
				whereExpression += "\t";
			}

			boolean firstLoop = true;
			// Each word adds 2 when the column starts with it and 1 when a later word starts with
			// it, and the where clause ANDs a contains test per word. For "red bus" on "Red Bus
			// Tour" the total is 10 + 2 + 0 + 0 + 1 = 13, since SQLite LIKE ignores ASCII case.
			for (String term2 : terms) {
				term2 = term2.replaceAll("'", "''");

				matchBonusExpression += String.format(
						"\t+ %1$d * %3$d * LIKE('%2$s%%', COALESCE(%4$s, '')) /* column start bonus */\n",
						baseBonus,
						term2,
						2,
						searchableColumnName);
				matchBonusExpression += String.format(
						"\t+ %1$d * %3$d * LIKE('%% %2$s%%', COALESCE(%4$s, '')) /* word start bonus */\n",
						baseBonus,
						term2,
						1,
						searchableColumnName);

				if (!firstLoop) {
					whereExpression += " AND ";
				}
				whereExpression += String.format("(%1$s LIKE '%%%2$s%%')",
						searchableColumnName,
						term2);
				firstLoop = false;
			}
			baseBonus *= 10;
			whereExpression += ")\n";
			whereExpression += ")\n";
			matchBonusExpression += "AS _match_bonus_\n";

			// The caller's extra condition is ANDed after both bracketed groups, so it narrows the
			// term match.
			if (!TextUtils.isEmpty(where)) {
				whereExpression += " AND " + where;
			}

			String query = "SELECT ";
			if (!TextUtils.isEmpty(cols)) {
				query += cols + ", ";
			}
			// Every row carries its serial as _id plus the table name as a literal column.
			query += String.format("%1$s.serial AS _id, '%1$s' AS 'table', ", tableType);
			query += matchBonusExpression;
			query += String.format("FROM %1$s", tableType);
			if (!TextUtils.isEmpty(join)) {
				query += " " + join + " ";
			}
			query += whereExpression;
			// Ties in score go to the shorter name, then shorter subtitle and description, then
			// the lower serial; at most 500 rows are returned.
			query += String.format(" ORDER BY _match_bonus_ DESC, " +
					"LENGTH(%1$s.name) ASC, " +
					"LENGTH(%1$s.subtitle) ASC, " +
					"LENGTH(%1$s.description) ASC, " +
					"%1$s.serial ASC " +
					"LIMIT 500", tableType);
			return new SqlCursorLoader(context, Database.getDB().getSQLiteDatabase(), query, null);
		} else {
			// With an empty term the selection "0=1" matches nothing, so the loader still returns
			// a cursor with an _id column but no rows.
			return new SqlCursorLoader(context, Database.getDB().getSQLiteDatabase(),
					tableType,
					new String[]{"serial AS _id"},
					"0=1",
					null,
					"name");
		}
	}

	public static SqlCursorLoader eventsLoader(Context context, String term, int topFilterSerial) {
		// Events are joined to venue so the where clause can use the venue's top_filter_ref.
		return getLoader(context, Event.PROJECTION_EVENTS.columnsSql(), " LEFT JOIN venue ON event.venue = venue.serial", null, term, topFilterSerial, "event");
	}

	public static SqlCursorLoader indexesLoader(Context context, String term, int topFilterSerial) {
		// Join and extra condition for index searches come from settings, and null leaves either
		// one out.
		return getLoader(context, "", Settings.getString("CONFIG_search_index_extra_join", null), Settings.getString("CONFIG_search_index_extra_where", null), term, topFilterSerial, "event_type");
	}

	public static SqlCursorLoader venuesLoader(Context context, String term, int topFilterSerial) {
		return getLoader(context, "", "", "", term, topFilterSerial, "venue");
	}

    /**
     * Index cursor search.
     */
    @Deprecated
    static public Cursor indexes( String term, int topFilter ) {
	Cursor cursor = null;
	try {
	    String selection = selectionFromTopFilter( topFilter );
	    String[] args = selectionArgsFromTopFilter( term, topFilter );

	    cursor = Database.getDB().select( "event_type", new String[] {"serial AS _id"}, selection, args, null, null, "name" );
	} catch (Throwable ex) {
            Logger.e("Search.indexes( "+term+" )", ex.toString());
	}

	return cursor;
    }

    /**
     * Event cursor search.
     */
    @Deprecated
    static public Cursor eventsCursor( String term, int topFilter ) {
	Cursor cursor = null;

	try {
	    String selection = selectionFromTopFilter( topFilter );
	    String[] args = selectionArgsFromTopFilter( term, topFilter );

	    cursor = Database.getDB().select( "event", new String[] {"serial AS _id"}, selection, args, null, null, "name" );
	} catch (Throwable ex) {
            Logger.e("Search.events( "+term+" )", ex.toString());
	}

	return cursor;
    }

    /**
     * Venue cursor search.
     */
    @Deprecated
    static public Cursor venues( String term, int topFilter ) {
	Cursor cursor = null;

	try {
	    String selection = selectionFromTopFilter( topFilter );
	    String[] args = selectionArgsFromTopFilter( term, topFilter );

	    cursor = Database.getDB().select( "venue", new String[] {"serial AS _id"}, selection, args, null, null, "name" );
	} catch (Throwable ex) {
            Logger.e("Search.venues( "+term+" )", ex.toString());
	}

	return cursor;
    }
}
