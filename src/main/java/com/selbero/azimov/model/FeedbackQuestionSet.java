/*
 * Collects the questions of one feedback set. The constructor looks up every question serial
 * linked to the set id and wraps each one in a FeedbackQuestionObj that holds only its serial, in
 * cursor order.
 */
package com.selbero.azimov.model;

import android.database.Cursor;

import java.util.ArrayList;

public class FeedbackQuestionSet {

	private static final String TABLE_NAME = "feedback_set";

	private ArrayList<FeedbackQuestionObj> mFeedbackQuestionObjs;
	private int mSetId;

	public FeedbackQuestionSet(int set_id) {

		mFeedbackQuestionObjs = new ArrayList<FeedbackQuestionObj>();

		mSetId = set_id;

		// for questions related to the set
		final String join = "SELECT s.feedback_question_ref as question_serial FROM " + TABLE_NAME + " as s "
				+ "JOIN feedback_question as q WHERE "
				+ "s.feedback_question_ref = q.serial AND s.set_id = ?";

		final Cursor relCursor = Database.getDB().query(join, new String[] { String.valueOf(mSetId) });
		try {

		if (relCursor.moveToFirst()) {
			do {
				final int questionSerial = relCursor.getInt(relCursor.getColumnIndexOrThrow("question_serial"));
				FeedbackQuestionObj obj = new FeedbackQuestionObj(questionSerial);
				mFeedbackQuestionObjs.add(obj);
			} while (relCursor.moveToNext());
		}
		} finally {
			// Runs in finally, so the cursor closes even if reading a row throws.
			relCursor.close();
		}

	}

	/**
	 * Returns the internal list itself, so callers' changes affect this set.
	 */
	public ArrayList<FeedbackQuestionObj> getAllQuestions() {
		return mFeedbackQuestionObjs;
	}

	public int getSetId() {
		return mSetId;
	}

}
