/*
 * Items cross process and state boundaries as Parcelables, written and read field by field in one
 * fixed order, and the adapter keeps them in a list it never leaves null. getView reuses a
 * recycled LineButton when one is offered, or builds a new one with its favorite hidden. It then
 * fills title, subtitle, icon and link, and tags the view with its item. The list handed out by
 * getItems is the adapter's own, so edits to it show only after notifyDataSetChanged.
 */
package com.selbero.azimov.adapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.view.LineButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of {@link LineBarItem}s, one {@link LineButton} line each. A line with a link opens
 * it when clicked.
 */
public class LineBarAdapter extends BaseAdapter {

	/**
	 * One line: title, optional subtitle, optional icon resource and optional link.
	 */
	public static class LineBarItem implements Parcelable {

		public final String title;
		public final String subtitle;
		/**
		 * 0 shows the adapter's default icon
		 */
		public final int iconResId;
		public final String link;

		public LineBarItem(String title, String subtitle, int iconResId, String link) {
			this.title = title;
			this.subtitle = subtitle;
			this.iconResId = iconResId;
			this.link = link;
		}

		/**
		 * Reads in the same order writeToParcel writes: title, subtitle, icon, link; changing one
		 * order without the other shifts values into the wrong fields.
		 */
		private LineBarItem(Parcel in) {
			this(in.readString(), in.readString(), in.readInt(), in.readString());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeString(subtitle);
			dest.writeInt(iconResId);
			dest.writeString(link);
		}

		public static final Parcelable.Creator<LineBarItem> CREATOR = new Parcelable.Creator<LineBarItem>() {
			@Override
			public LineBarItem createFromParcel(Parcel in) {
				return new LineBarItem(in);
			}

			@Override
			public LineBarItem[] newArray(int size) {
				return new LineBarItem[size];
			}
		};
	}

	/**
	 * Never null, since setItems swaps null for an empty list, so getCount can always call size().
	 */
	private List<LineBarItem> mItems = new ArrayList<LineBarItem>();

	/**
	 * Icon of the lines whose item has none, 0 for no icon
	 */
	private int mDefaultIconRes;

	public List<LineBarItem> getItems() {
		return mItems;
	}

	public void setItems(List<LineBarItem> items) {
		mItems = (items != null) ? items : new ArrayList<LineBarItem>();
		notifyDataSetChanged();
	}

	/**
	 * Does not call notifyDataSetChanged, so lines already drawn keep their old icon until the
	 * list redraws them.
	 */
	public void setDefaultIconRes(int defaultIconRes) {
		mDefaultIconRes = defaultIconRes;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public LineBarItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LineButton line;
		// instanceof also rejects a null convertView. hideFavorite runs only on new lines, since
		// recycled ones were built here and are already hidden.
		if (convertView instanceof LineButton) {
			line = (LineButton) convertView;
		} else {
			line = new LineButton(parent.getContext());
			line.hideFavorite();
		}

		LineBarItem item = getItem(position);
		line.setTitle(item.title);
		line.setSubTitle(item.subtitle);
		line.setDistance(null);

		// An item's own icon wins over the default. With item 0 and a nonzero default, the default
		// is shown; with both 0, the icon is hidden.
		int iconRes = item.iconResId != 0 ? item.iconResId : mDefaultIconRes;
		if (iconRes != 0) {
			line.getIconView().setImageResource(iconRes);
		} else {
			line.hideIcon();
		}

		line.setLink(item.link);
		// The item rides on the view, so click code can get it back from the line alone.
		line.setTag(item);
		return line;
	}
}
