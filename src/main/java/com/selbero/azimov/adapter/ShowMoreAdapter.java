package com.selbero.azimov.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.ShowMoreList_Activity;
import com.selbero.azimov.view.LineButton;

import java.util.List;

/**
 * An adapter capable of displaying a max number of items and afterwards a show more item. When clicking on this item the adapter either displays a new screen showing
 * the show more items as well ({@link ShowMoreList_Activity}) or inline, replacing the show more line with the newly expanded list of items, depending on the number of
 * items to shown.
 * 
 */
public class ShowMoreAdapter extends LineBarAdapter {

	/**
	 * Default maximum number of items to show inline
	 */
	public static final int COUNT_OPEN_NEW_SCREEN_IF_GREATER = 10;
	/**
	 * Default max number of items to display when collapsed
	 */
	public static final int MAX_COUNT_TO_DISPLAY_WHEN_COLLAPSED = 3;
	/**
	 * View type to the show more list item
	 */
	private static final int VIEW_TYPE_VIEW_ALL = 1;
	/**
	 * View type for the ordinary list line item
	 */
	private static final int VIEW_TYPE_ITEM = 0;
	/**
	 * Max number of items to display when collapsed
	 */
	private int mMaxCountToDisplayWhenCollapsed;
	/**
	 * Maximum number of items to show inline - display new screen if exceeding this limit
	 */
	private int mCountOpenNewScreenIfGreater;
	/**
	 * State of the show more line - is the list currently expanded, default = false
	 */
	private boolean mExpanded;
	/**
	 * Resource of icon to display next to show more entry can be 0
	 */
	private int mShowMoreIconResId;
	/**
	 * Title text of show more entry can be 0
	 */
	private int mShowMoreTitleResId;
	/**
	 * Subtitle text of show more entry can be 0
	 */
	private int mShowMoreSubtitleResId;

	/**
	 * Constructor with all text fields set to 0 (empty text)
	 */
	public ShowMoreAdapter() {
		// With all ids 0, toDisplayShowMore is never true, so every item is listed.
		this(0, 0, 0);
	}

	/**
	 * Creates a new adapter for the show more screen based on the supplied title, subtitle and icon. If an id is 0, nothing displays for it.
	 */
	public ShowMoreAdapter(int showMoreIconResId, int showMoreTitleResId, int showMoreSubTitleResId) {
		this(showMoreIconResId, showMoreTitleResId, showMoreSubTitleResId, MAX_COUNT_TO_DISPLAY_WHEN_COLLAPSED,
				COUNT_OPEN_NEW_SCREEN_IF_GREATER);
	}

	public ShowMoreAdapter(int showMoreIconResId, int showMoreTitleResId, int showMoreSubTitleResId,
			int maxCountToDisplayWhenCollapsed, int countOpenNewScreenIfGreater) {
		mShowMoreIconResId = showMoreIconResId;
		mShowMoreTitleResId = showMoreTitleResId;
		mShowMoreSubtitleResId = showMoreSubTitleResId;
		mMaxCountToDisplayWhenCollapsed = maxCountToDisplayWhenCollapsed;
		mCountOpenNewScreenIfGreater = countOpenNewScreenIfGreater;

		// always set the default icon, even when no id is set
		setDefaultIconRes(mShowMoreIconResId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		switch (getItemViewType(position)) {
		case VIEW_TYPE_VIEW_ALL:
			// The show-more row is a new LineButton every time; convertView is not reused for it.
			LineButton lb = new LineButton(parent.getContext());
			rowView = lb;
			ImageView iconView = lb.getIconView();
			if (mShowMoreIconResId > 0) {
				iconView.setImageResource(mShowMoreIconResId);
			} else {
				iconView.setImageBitmap(null);
			}
			Context context = rowView.getContext();
			final List<LineBarItem> items = getItems();
			// The title resource gets the count of hidden items as its format argument; 8 items
			// collapsed to 3 pass 5.
			lb.setTitle(mShowMoreTitleResId > 0 ? context.getString(mShowMoreTitleResId, items.size()
					- mMaxCountToDisplayWhenCollapsed) : null);
			lb.setSubTitle(mShowMoreSubtitleResId > 0 ? context.getString(mShowMoreSubtitleResId) : null);
			lb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// if to display show always list on a new screen or inline expand/collapse
					if (items.size() > mCountOpenNewScreenIfGreater) {
						ShowMoreList_Activity.launchArrayList(view.getContext(), items);
					} else {
						mExpanded = true;
						notifyDataSetChanged();
					}
				}

			});
			break;
		case VIEW_TYPE_ITEM:
			rowView = super.getView(position, convertView, parent);
			break;
		}
		return rowView;
	}

	@Override
	public int getCount() {
		// When collapsed, the show-more row is the one extra position; for example, 3 items plus
		// it gives 4 rows, with the show-more row at position 3.
		return toDisplayShowMore() ? mMaxCountToDisplayWhenCollapsed + 1 : super.getCount();
	}

	/**
	 * Needs to be collapsed, to have more items than fit when collapsed, and to have at least one
	 * show-more resource. With exactly mMaxCountToDisplayWhenCollapsed items it is false.
	 */
	public boolean toDisplayShowMore() {
		return
				//when collapsed
				!mExpanded
						//no point of show more if all otherwise will be visible
						&& super.getCount() > mMaxCountToDisplayWhenCollapsed
						//check if at least one text is configured
						&& (mShowMoreIconResId > 0 || mShowMoreTitleResId > 0 || mShowMoreSubtitleResId > 0);
	}

	@Override
	public int getItemViewType(int position) {
		// getCount stops at mMaxCountToDisplayWhenCollapsed + 1, so only the last position maps to
		// the show-more row.
		return toDisplayShowMore() && position >= mMaxCountToDisplayWhenCollapsed ? VIEW_TYPE_VIEW_ALL
				: VIEW_TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

}
