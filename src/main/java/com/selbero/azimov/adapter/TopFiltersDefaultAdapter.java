/*
 * Reads the cursor in place, moving it to the asked position before every read, and never closes
 * it. getItem gives a line's title and getItemId its serial. Rows are inflated once and share one
 * click listener. Each bind stores the row's serial as its tag, and the listener reads it back
 * from there.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnTopFilterSelectedListener;

/**
 * One line per top filter of a {@link com.selbero.azimov.model.TopFilter#all()} cursor (column 0
 * the serial, column 1 the title). Clicking a line reports its serial to the listener.
 */
public class TopFiltersDefaultAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final Cursor mCursor;
	private final OnTopFilterSelectedListener mListener;

	/**
	 * One listener for every row; it knows which row was clicked only through the tag set in
	 * getView.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.OnTopFilterSelected((Long) v.getTag());
			}
		}
	};

	public TopFiltersDefaultAdapter(Context context, Cursor cursor, OnTopFilterSelectedListener listener) {
		mInflater = LayoutInflater.from(context);
		mCursor = cursor;
		mListener = listener;
	}

	@Override
	public int getCount() {
		// A null cursor shows an empty list. The other methods read the cursor without a check and
		// are reached only for positions below this count.
		return mCursor != null ? mCursor.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		// The cursor's position is shared by all these methods, so each read must move it first.
		mCursor.moveToPosition(position);
		return mCursor.getString(1);
	}

	@Override
	public long getItemId(int position) {
		mCursor.moveToPosition(position);
		return mCursor.getLong(0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = mInflater.inflate(R.layout.row_1line, parent, false);
			row.setOnClickListener(mOnClickListener);
		}

		mCursor.moveToPosition(position);
		// Boxed as Long to match the (Long) cast in the click listener; an Integer tag would fail
		// that cast.
		row.setTag(Long.valueOf(mCursor.getLong(0)));
		((TextView) row.findViewById(R.id.title)).setText(mCursor.getString(1));

		return row;
	}
}
