package com.selbero.azimov.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.selbero.azimov.R;
import com.selbero.azimov.util.Util;

/**
 * Shows the items of a menu as a row of buttons (icon above title) at the bottom of a screen, in
 * the view R.id.layout_split_actionbar of the given root. A click runs the item's own click
 * listener.
 */
public class SplitActionBar {

	/**
	 * Fills the bar of the given root with the visible items of the menu, replacing what it showed.
	 * A root without such a view gets one added at its bottom.
	 */
	public static void setSplitActionBar(View root, final MenuBuilder menu) {
		if (root == null || menu == null) {
			return;
		}
		Context context = root.getContext();

		ViewGroup container = (ViewGroup) root.findViewById(R.id.layout_split_actionbar);
		if (container == null) {
			if (!(root instanceof ViewGroup)) {
				return;
			}
			container = new FrameLayout(context);
			container.setId(R.id.layout_split_actionbar);
			if (root instanceof FrameLayout) {
				((ViewGroup) root).addView(container, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						Gravity.BOTTOM));
			} else {
				((ViewGroup) root).addView(container, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		container.removeAllViews();

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setBackgroundResource(R.color.menudrawer_bg);
		container.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		int padding = Util.dpToPixel(context, 6);
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			if (!item.isVisible()) {
				continue;
			}

			TextView button = new TextView(context);
			button.setGravity(Gravity.CENTER);
			button.setPadding(padding, padding, padding, padding);
			button.setTextColor(context.getResources().getColor(R.color.actionbar_textColor));
			button.setSingleLine(true);
			button.setEllipsize(TextUtils.TruncateAt.END);
			button.setText(item.getTitle());
			Drawable icon = item.getIcon();
			if (icon != null) {
				button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			}
			button.setEnabled(item.isEnabled());
			button.setClickable(true);
			button.setBackgroundResource(android.R.drawable.list_selector_background);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menu.performItemAction(item, 0);
				}
			});

			bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		container.setVisibility(bar.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}
}
