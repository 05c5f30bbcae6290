/*
 * Binds cursor rows to single-line category rows with a thumbnail and title, and the inherited
 * displayHeader draws section headers from the section column and the two default header strings.
 * Each row's tag is the serial from column 0, which the click listener set in newView reads;
 * column 2 holds the title and column 3 the image URL.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.view.RowAdapter;

public class CategoryAdapter extends RowAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = "CategoryAdapter";

	private final View.OnClickListener mOnItemClickListener;

	private String mTableName;
	private String mDefaultHeader1;
	private String mDefaultHeader2;
	/**
	 * Looked up from the first cursor bound and reused after that, so any later cursor needs the
	 * section column at the same index.
	 */
	private Integer mSectionCursorIndex;

	public CategoryAdapter(Context context, Cursor cursor, View.OnClickListener onItemClickListener, String tableName) {
		super(context, cursor);
		mOnItemClickListener = onItemClickListener;
		mTableName = tableName;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		final LayoutInflater inflater = LayoutInflater.from(context);

		final View view = inflater.inflate(R.layout.row_1line, parent, false);

		view.setOnClickListener(mOnItemClickListener);

		populateViewHolder(view);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView thumbnail = ((ImageView) view.findViewById(R.id.thumbnail));
		thumbnail.setVisibility(View.VISIBLE);
		TextView eventCategoryName = ((TextView) view.findViewById(R.id.title));

		if (mSectionCursorIndex == null) {
			mSectionCursorIndex = (Integer) cursor.getColumnIndex("section");
		}

		displayHeader(context, view, cursor, mSectionCursorIndex.intValue(), mDefaultHeader1, mDefaultHeader2);

		int serial = cursor.getInt(0);
		view.setTag(Integer.valueOf(serial));

		// Rows with serial -1 get the placeholder image directly and load no URL; both branches
		// take the title from column 2.
		if (serial == -1) {
			thumbnail.setImageResource(R.drawable.placeholder_generic_index);
			eventCategoryName.setText(cursor.getString(2));
		} else {
			ImageUtil.populateImageView(context, thumbnail, cursor.getString(3),
					R.drawable.placeholder_generic_index);

			eventCategoryName.setText(cursor.getString(2));
		}

	}

	/**
	 * Affects only rows bound after the call; until it is set, null is passed to displayHeader.
	 */
	public void setDefaultHeader1(String defaultHeader1) {
		mDefaultHeader1 = defaultHeader1;
	}

	public void setDefaultHeader2(String defaultHeader2) {
		mDefaultHeader2 = defaultHeader2;
	}

}
