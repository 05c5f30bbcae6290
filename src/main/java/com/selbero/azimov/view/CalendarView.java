/*
 * Shows one month as a 6 by 7 grid of day cells, built by MonthDisplayHelper, and moves between
 * months. The cells are built only in initCells, which runs on each size change and after each
 * month step, so drawing and touch skip their work until the first size is known. A finished tap
 * (ACTION_UP) goes to the first cell whose area holds the point, and that cell is handed to the
 * listener.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * Month grid of 6 weeks by 7 days, starting with the current month. Days of the previous and
 * next month that fill the first and last week are {@link GrayCell}s. A tap on a day is reported
 * to the {@link OnCellTouchListener}.
 */
public class CalendarView extends View {

	private static final int ROWS = 6;
	private static final int COLUMNS = 7;

	/**
	 * Receives the tapped day.
	 */
	public interface OnCellTouchListener {
		public void onTouch(CalendarCell cell);
	}

	/**
	 * A day of the previous or next month.
	 */
	public static class GrayCell extends CalendarCell {
		public GrayCell(int dayOfMonth, Rect bound, float textSize) {
			super(dayOfMonth, bound, textSize);
			mPaint.setColor(Color.LTGRAY);
		}
	}

	/**
	 * Today, drawn in bold.
	 */
	private static class TodayCell extends CalendarCell {
		public TodayCell(int dayOfMonth, Rect bound, float textSize) {
			super(dayOfMonth, bound, textSize);
			mPaint.setFakeBoldText(true);
			mPaint.setColor(Color.RED);
		}
	}

	private MonthDisplayHelper mHelper;
	/**
	 * Every slot stays null until the first onSizeChanged, so onDraw and onTouchEvent check [0][0]
	 * to see whether the cells were built.
	 */
	private CalendarCell[][] mCells = new CalendarCell[ROWS][COLUMNS];
	private OnCellTouchListener mOnCellTouchListener;
	private final Paint mGridPaint = new Paint();

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Calendar today = Calendar.getInstance();
		// Starts at the current month, with the calendar's first day of the week deciding which
		// column each weekday falls in.
		mHelper = new MonthDisplayHelper(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.getFirstDayOfWeek());
		mGridPaint.setColor(Color.GRAY);
		// A clickable View consumes ACTION_DOWN in View.onTouchEvent, so this view also receives
		// the ACTION_UP that onTouchEvent reports.
		setClickable(true);
	}

	public void setOnCellTouchListener(OnCellTouchListener listener) {
		mOnCellTouchListener = listener;
	}

	public int getYear() {
		return mHelper.getYear();
	}

	/**
	 * @return the month shown, 0 for January
	 */
	public int getMonth() {
		return mHelper.getMonth();
	}

	public void nextMonth() {
		mHelper.nextMonth();
		// The day numbers and the gray or today cells depend on the month, so the cells are
		// rebuilt before the redraw is requested.
		initCells();
		invalidate();
	}

	public void previousMonth() {
		mHelper.previousMonth();
		initCells();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		initCells();
	}

	/**
	 * Builds the cells of the shown month for the current size.
	 */
	private void initCells() {
		int width = getWidth();
		int height = getHeight();
		// Integer division runs first: for 700 by 600, min(100, 100) * 0.4 gives a text size of
		// 40.
		float textSize = Math.min(width / COLUMNS, height / ROWS) * 0.4f;

		Calendar today = Calendar.getInstance();
		// The day number alone matches today in every month, so the year and month must match too.
		boolean thisMonth = today.get(Calendar.YEAR) == mHelper.getYear()
				&& today.get(Calendar.MONTH) == mHelper.getMonth();

		for (int row = 0; row < ROWS; row++) {
			int[] days = mHelper.getDigitsForRow(row);
			for (int col = 0; col < COLUMNS; col++) {
				// Multiplying before dividing makes the edges tile without gaps: for width 701,
				// column 6 runs from 600 to 701, so the last column takes the extra pixel.
				Rect bound = new Rect(col * width / COLUMNS, row * height / ROWS,
						(col + 1) * width / COLUMNS, (row + 1) * height / ROWS);
				int day = days[col];
				// This check comes first, so a day of the previous or next month with today's
				// number stays gray and is not marked as today.
				if (!mHelper.isWithinCurrentMonth(row, col)) {
					mCells[row][col] = new GrayCell(day, bound, textSize);
				} else if (thisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
					mCells[row][col] = new TodayCell(day, bound, textSize);
				} else {
					mCells[row][col] = new CalendarCell(day, bound, textSize);
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCells[0][0] == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// Only the 5 lines between rows are drawn; no vertical lines separate the columns.
		for (int row = 1; row < ROWS; row++) {
			float y = row * height / ROWS;
			canvas.drawLine(0, y, width, y, mGridPaint);
		}
		for (CalendarCell[] week : mCells) {
			for (CalendarCell cell : week) {
				cell.draw(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mOnCellTouchListener != null
				&& mCells[0][0] != null) {
			for (CalendarCell[] week : mCells) {
				for (CalendarCell cell : week) {
					// Rect.contains excludes the right and bottom edges, so a point on a shared
					// edge belongs to the next cell and only one cell matches.
					if (cell.hitTest((int) event.getX(), (int) event.getY())) {
						mOnCellTouchListener.onTouch(cell);
						return true;
					}
				}
			}
		}
		// Other events, or a tap with no listener or no cells yet, keep the default clickable
		// handling.
		return super.onTouchEvent(event);
	}
}
