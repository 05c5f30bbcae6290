package com.selbero.azimov.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One day of the {@link CalendarView} month grid: its day number and the area it covers.
 */
public class CalendarCell {

	protected final int mDayOfMonth;
	protected final Rect mBound;
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

	public CalendarCell(int dayOfMonth, Rect bound, float textSize) {
		mDayOfMonth = dayOfMonth;
		mBound = bound;
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.BLACK);
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	/**
	 * @return true if the point lies in this cell
	 */
	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	/**
	 * Draws the day number centred in the cell.
	 */
	public void draw(Canvas canvas) {
		float y = mBound.centerY() - (mPaint.ascent() + mPaint.descent()) / 2;
		canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX(), y, mPaint);
	}
}
