/*
 * Holds one feedback answer, keyed by event serial, set id and question serial, and saves it to or
 * reads it from a table in the shared favorites database reached through Model.CONTEXT. Call
 * setAnswer before saveToDb, which updates the matching row if doesDbHaveAnswer finds one and
 * inserts a new row otherwise, so each key keeps a single answer. getAnswerFromDb reads the stored
 * text back without changing the in-memory answer.
 */
package com.selbero.azimov.model.favorites;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.DataUtil;

public class FeedbackAnswer {

	public static final String TABLE_NAME = "FeedbackAnswers";
	private static final String COL_EVT_SERIAL = "event_Serial";
	private static final String COL_SET_ID = "set_id";
	private static final String COL_QST_SERIAL = "question_serial";
	private static final String COL_ANSWER = "ANSWER";
    private static final String COL_PID = "pid";

	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
    COL_PID + " TEXT, " +
            COL_EVT_SERIAL + " INTEGER, " + COL_SET_ID + " INTEGER, " + COL_QST_SERIAL + " INTEGER, " + COL_ANSWER + " TEXT" + ");";

	private static final String TAG = FeedbackAnswer.class.getSimpleName();

	private int mEventSerial;
	private int mSetId;
	private int mQuestionSerial;
	private String mAnswer;

	public FeedbackAnswer(int eventSerial, int setId, int questionSerial) {
		mEventSerial = eventSerial;
		mSetId = setId;
		mQuestionSerial = questionSerial;

	}

	/**
	 * Does the db have an existing answer for this set, event, and question?
	 *
	 * @return
	 */
	public boolean doesDbHaveAnswer() {
		// Match on all three key columns; the pid column is not part of this lookup.
		SQLiteDatabase db = Favorites.getInstance(Model.CONTEXT).getdb();

		Cursor cursor = db.rawQuery("SELECT " + COL_EVT_SERIAL + " FROM " + TABLE_NAME + " WHERE " + COL_EVT_SERIAL + "=?" + " AND "
				+ COL_SET_ID + "=?" + " AND " + COL_QST_SERIAL + "=?",
				new String[] { String.valueOf(mEventSerial), String.valueOf(mSetId), String.valueOf(mQuestionSerial) });
		boolean hasAnswer = cursor.moveToFirst();
		cursor.close();
		return hasAnswer;
	}

	public void saveToDb() {

		// mAnswer stays null until setAnswer gets a non-empty string, so an answer that was never
		// set is logged and skipped.
		if (DataUtil.isStringEmpty(mAnswer)) {
			Log.d(TAG, "invalid answer, not saved in db: " + this.toString());
			return;
		}
		SQLiteDatabase db = Favorites.getInstance(Model.CONTEXT).getdb();

		// Updating the existing row keeps one row per key instead of adding another answer each
		// time.
		if (doesDbHaveAnswer()) {
			ContentValues cvs = new ContentValues();

			cvs.put(COL_ANSWER, mAnswer);
			db.update(TABLE_NAME, cvs, COL_EVT_SERIAL + "=?" + " AND " + COL_SET_ID + "=?" + " AND " + COL_QST_SERIAL + "=?", new String[] {
					String.valueOf(mEventSerial), String.valueOf(mSetId), String.valueOf(mQuestionSerial) });
		} else {
			ContentValues cvs = new ContentValues();
			cvs.put(COL_EVT_SERIAL, mEventSerial);
			cvs.put(COL_SET_ID, mSetId);
			cvs.put(COL_QST_SERIAL, mQuestionSerial);
			cvs.put(COL_ANSWER, mAnswer);

			db.insert(TABLE_NAME, null, cvs);

		}

		Log.d(TAG, "answer saved in db: " + this.toString());

	}

	public String getAnswerFromDb() {
		String answer = null;
		SQLiteDatabase db = Favorites.getInstance(Model.CONTEXT).getdb();

		Cursor cursor = db.rawQuery("SELECT " + COL_ANSWER + " FROM " + TABLE_NAME + " WHERE " + COL_EVT_SERIAL + "=?" + " AND " + COL_SET_ID
				+ "=?" + " AND " + COL_QST_SERIAL + "=?" + " ", new String[] { String.valueOf(mEventSerial), String.valueOf(mSetId), String.valueOf(mQuestionSerial) });
		// Takes the first matching row; returns null when there is none.
		if (cursor.moveToFirst()) {
			answer = cursor.getString(cursor.getColumnIndexOrThrow(COL_ANSWER));
			Log.d(TAG, "getAnswerFromDb()" + answer);
		}
		cursor.close();

		return answer;

	}
	

	public String getAnswer() {
		return mAnswer;
	}

	public void setAnswer(String answer) {
		// Empty input is ignored, so an earlier answer is kept; a non-empty answer is stored
		// trimmed, e.g. " yes " becomes "yes".
		if (!DataUtil.isStringEmpty(answer))
			mAnswer = answer.trim();
	}

	public int getQuestionSerial() {
		return mQuestionSerial;
	}

	@Override
	public String toString() {
		return "[FeedbackAnswer] evt_serial: " + mEventSerial + ", set: " + mSetId + ", q_serial " + mQuestionSerial + ", answer: " + mAnswer;

	}

}
