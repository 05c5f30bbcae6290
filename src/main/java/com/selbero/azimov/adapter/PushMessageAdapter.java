/*
 * Binds push messages from a cursor to two-line rows: the message text is the title, the received
 * date is a relative subtitle, and a read or unread mail icon follows the state. Column indexes
 * are resolved once in the constructor from the first cursor, and each row is tagged with its
 * message id.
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
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.view.RowAdapter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PushMessageAdapter extends RowAdapter {

	/**
	 * Captured when the adapter is created, so every relative date is measured from that moment,
	 * not from the time of binding.
	 */
	Date mToday = new Date();
	int mMessageIdColIndex;
	int mTextColIndex;
	int mDateColIndex;
	int mStateColIndex;
	Context mContext;
	LayoutInflater mInflater;

	public PushMessageAdapter(Context context, Cursor c) {
		super(context, c);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// These indexes come from the constructor's cursor, so any later cursor must keep the same
		// column positions.
		mMessageIdColIndex = c.getColumnIndex("messageId");
		mTextColIndex = c.getColumnIndex("message");
		mDateColIndex = c.getColumnIndex("date_received");
		mStateColIndex = c.getColumnIndex("state");
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.row_2lines, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		view.setTag(Integer.valueOf(cursor.getInt(mMessageIdColIndex)));

		TextView title = ((TextView) view.findViewById(R.id.title));
		title.setText(cursor.getString(mTextColIndex));

		TextView subtitle = ((TextView) view.findViewById(R.id.subtitle));
		subtitle.setText(formattedDate(cursor.getString(mDateColIndex)));
		subtitle.setVisibility(View.VISIBLE);

		ImageView thumb = (ImageView) view.findViewById(R.id.thumbnail);
		int state = cursor.getInt(mStateColIndex);
		// Any state other than the READ ordinal, unknown values included, shows the unread icon.
		if (state == PersistentStorage.PushMessageState.READ.ordinal()) {
			thumb.setImageResource(R.drawable.ic_mail_read);
		} else {
			thumb.setImageResource(R.drawable.ic_mail_unread);
		}
		thumb.setVisibility(View.VISIBLE);
	}

	/**
	 * Within the same month and year, a day difference of 0 gives a time, 1 to 7 gives a plural
	 * days-ago string, and anything else gives a day format. For example, with today the 15th, a
	 * message received on the 10th shows 5 days ago. With today the 1st, a message from the 31st
	 * falls in another month and shows a day format, not 1 day ago.
	 */
	protected String formattedDate(String dateIso) {
		Date date = DateUtil.datetime_from_iso(dateIso);
		Calendar calToday = Calendar.getInstance();
		calToday.setTime(mToday);

		Calendar pushDate = Calendar.getInstance();
		pushDate.setTime(date);

		DateFormat df;

		if ((calToday.get(Calendar.MONTH) != pushDate.get(Calendar.MONTH))
				|| (calToday.get(Calendar.YEAR) != pushDate.get(Calendar.YEAR))) {
			df = DateUtil.getCustomDayFormat(mContext, TimeZone.getDefault());
		} else {

			int daysAgo = calToday.get(Calendar.DAY_OF_MONTH) - pushDate.get(Calendar.DAY_OF_MONTH);
			if (daysAgo == 0) {
				df = DateUtil.getCustomTimeFormat(mContext, TimeZone.getDefault());
			} else if (daysAgo > 0 && daysAgo < 8) {
				return mContext.getResources().getQuantityString(R.plurals.x_days_ago, daysAgo, daysAgo);
			} else {
				df = DateUtil.getCustomDayFormat(mContext, TimeZone.getDefault());
			}
		}

		return df.format(date);
	}
}
