/*
 * Loads one feedback question row by serial and exposes its title, type, options and hint. Each
 * getter calls hydrate() before returning its field. do_hydrate runs the static HYDRATE_QUERY for
 * this object, whose onRow copies the four columns into the fields.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.database.SQLException;

public class FeedbackQuestionObj extends DataObject {

	private static final String TABLE_NAME = "feedback_question";

	private static final String COL_SERIAL = "serial";
	private static final String COL_TITLE = "title";
	private static final String COL_TYPE = "type";
	private static final String COL_OPTIONS = "options";
	private static final String COL_HINT = "hint";

	private String mTitle;
	private String mQstType;
	private String mOptions;
	private String mHint;

	public FeedbackQuestionObj(int serial) {
		super(serial);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * One query object shared by all instances; onRow casts its argument, so it must only be run
	 * for FeedbackQuestionObj.
	 */
	private static RowQuery HYDRATE_QUERY = new RowQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COL_SERIAL + " = ?1") {
		@Override
		String signature(DataObject obj) {
			return new StringBuffer("hydrate( ").append(obj.serial()).append(" )").toString();
		}

		@Override
		void onRow(DataObject obj, Cursor c) throws SQLException {
			FeedbackQuestionObj ext = (FeedbackQuestionObj) obj;

			// getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so
			// the table must carry all four columns.
			ext.mTitle = c.getString(c.getColumnIndexOrThrow(COL_TITLE));
			ext.mQstType = c.getString(c.getColumnIndexOrThrow(COL_TYPE));
			ext.mOptions = c.getString(c.getColumnIndexOrThrow(COL_OPTIONS));
			ext.mHint = c.getString(c.getColumnIndexOrThrow(COL_HINT));
			reset();
		}
	};

	@Override
	void do_hydrate() {
		HYDRATE_QUERY.run(this);
	}

	public String getTitle() {
		hydrate();
		return mTitle;
	}

	public String getQstType() {
		hydrate();
		return mQstType;
	}

	public String getOptions() {
		hydrate();
		return mOptions;
	}

	public String getHint() {
		hydrate();
		return mHint;
	}

}
