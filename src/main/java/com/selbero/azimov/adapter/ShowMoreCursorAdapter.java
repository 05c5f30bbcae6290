/*
 * Caps a cursor-backed list at three rows plus a "show more" row while collapsed, then either
 * expands the list in place or opens a full list screen. getCount and getView both consult
 * isShowMoreVisible, so the extra row sits at position mMaxCountWhenCollapsed and cursor rows
 * before it bind through the parent adapter. Subclasses supply bindView, while newView builds the
 * row_2lines layout with a ViewHolder of its child views keyed by id. Rows are tagged with their
 * layout id so that getView never recycles a view of another layout as a data row.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.ShowMoreList_Activity;
import com.selbero.azimov.util.ViewWalker;
import com.selbero.azimov.view.ViewHolder;

/**
 * Shows n rows and a "show more" option at the bottom to show more rows.
 * 
 */
public abstract class ShowMoreCursorAdapter extends ResourceCursorAdapter {

  /**
   * Query passed with mSelectionArgs to ShowMoreList_Activity; when null, a show-more click always
   * expands in place.
   */
  private String mSql;
  private int mMaxCountWhenCollapsed = 3;
  /**
   * Once true, isShowMoreVisible is false and getCount reports the full cursor count.
   */
  private boolean mExpanded;
  private String mSelectionArgs[];
  private int mLayoutResId = R.layout.row_2lines;

  public ShowMoreCursorAdapter(Context context, String sql, Cursor c, boolean autoRequery) {
    super(context, R.layout.row_2lines, c, autoRequery);
    mSql = sql;
    mExpanded = false;
  }

  public void setExpanded(boolean expanded) {
    mExpanded = expanded;
  }

  public void setSql(String sql) {
    mSql = sql;
  }

  public void setSelectionArgs(String[] selectionArgs) {
    mSelectionArgs = selectionArgs;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {

    View view = super.newView(context, cursor, parent);
    final ViewHolder vh = new ViewHolder();
    view.setTag(vh);
    // Marks the row's layout so getView can tell it apart from the untagged show_more row before
    // reusing it.
    view.setTag(R.id.tag_layout_id, Integer.valueOf(mLayoutResId));

    ViewWalker vw = new ViewWalker();
    // Each visited view is stored under its id in the holder that is the row's default tag.
    vw.walk(view, new ViewWalker.ViewVisitor() {
      public void visit(View v) {
        vh.put(v.getId(), v);
      }
    });

    return view;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View result;
    // With 7 cursor rows and a cap of 3, getCount is 4 and position 3 is this row, titled with 7 -
    // 3 = 4 remaining items.
    if (isShowMoreVisible() && position == mMaxCountWhenCollapsed) {
      Context c = parent.getContext();
      LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      result = inflater.inflate(R.layout.show_more, parent, false);

      TextView title = (TextView) result.findViewById(R.id.title);
      title.setText(c.getString(R.string.show_more_items, (getCursor().getCount() - mMaxCountWhenCollapsed)));

      result.setOnClickListener(new View.OnClickListener() {

        public void onClick(View view) {
          // Up to 10 rows expand in place; with 15 rows and a query set, the full list opens in
          // ShowMoreList_Activity, which is told which adapter subclass to use.
          if (mSql == null || mCursor.getCount() <= 10) {
            mExpanded = true;
            notifyDataSetChanged();
          } else
            ShowMoreList_Activity.launchCursorList(view.getContext(), mSql, mSelectionArgs,
                ShowMoreCursorAdapter.this.getClass());
        }
      });
    } else {
      // A recycled view without this layout's tag, such as a show_more row, is dropped so the
      // parent inflates a fresh row.
      convertView = (convertView != null && !Integer.valueOf(mLayoutResId).equals(convertView.getTag(R.id.tag_layout_id))) ? null
          : convertView;
      result = super.getView(position, convertView, parent);
    }

    return result;
  }

  @Override
  public int getCount() {
    return isShowMoreVisible() ? mMaxCountWhenCollapsed + 1 : super.getCount();
  }

  private boolean isShowMoreVisible() {
    Cursor cursor = getCursor();
    return !mExpanded && cursor != null && mMaxCountWhenCollapsed < cursor.getCount();
  }
}
