package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.CustomFont;

import java.util.ArrayList;

/**
 * A simple view that lays out a horizontal tabs bar. It takes care of styling
 * the tabs and notifies the calling activity/module of what tab is selected
 */
public class HorizontalTabsView extends LinearLayout {
	private Context mContext;
	private LinearLayout.LayoutParams mTabLayoutParams;
	private final ArrayList<View> mTabs = new ArrayList<View>();
	/**
	 * Selection is stored in enabled state: the selected tab is the disabled one, so it cannot be
	 * clicked again. This index counts child views.
	 */
	private int mSelectedTabIndex = 0;
	private OnTabSelectedListener mListener;
	private OnClickListener mTabOnClickListener;

	/**
	 * An interface to be implemented by hosts of the {@link HorizontalTabsView}
	 * in order for the latter to be able to notify the former about which tab
	 * was selected
	 */
	public interface OnTabSelectedListener {

		/**
		 * Called when a tab was clicked.
		 * 
		 * @param v
		 *            The tab's {@link View}
		 * @param tabId
		 *            The ID that was associated with the tab through the
		 *            {@link HorizontalTabsView#addTextTab(int, String, boolean)}
		 *            method
		 */
		void onTabSelected(View v, int tabId);
	}

	public HorizontalTabsView(Context context) {
		super(context);
		constructorSetup(context);
	}

	public HorizontalTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		constructorSetup(context);
	}

	/**
	 * Calling {@link View#setEnabled(boolean)} on {@link HorizontalTabsView} is
	 * also reflected in all the tabs residing in the main {@link View}
	 */
	@Override
	public void setEnabled(boolean enabled) {
		boolean wasEnabled = isEnabled();
		super.setEnabled(enabled);

		// Propagate to all tabs
		for (int i = 0, numberOfTabs = getChildCount(); i < numberOfTabs; ++i) {
			View v = getChildAt(i);
			if (!enabled) {
				if (wasEnabled && !v.isEnabled())
					mSelectedTabIndex = i;
				v.setEnabled(false);
			} else if (mSelectedTabIndex != i)
				v.setEnabled(true);
		}
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		for (int i = 0, numberOfTabs = getChildCount(); i < numberOfTabs; ++i)
			getChildAt(i).setClickable(clickable);
	}

	private void constructorSetup(Context context) {
		mContext = context;
		initTabLayoutParams();
		initTabOnClickListener();
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		mListener = listener;
	}

	private void initTabLayoutParams() {
		mTabLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 with wrap_content splits the leftover width equally among tabs.
		mTabLayoutParams.weight = 1;
	}

	private void initTabOnClickListener() {
		mTabOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// select the clicked tab and deselect the others
				v.setEnabled(false);
				// The selected tab gets font variant 1, every other tab gets 0.
				CustomFont.getInstance(getContext()).applyfont((TextView)v, 1);

				for (View tab : mTabs) {
					if (!tab.equals(v)) {
						tab.setEnabled(true);
						CustomFont.getInstance(getContext()).applyfont((TextView)tab, 0);
					}
				}
				if (mListener != null)
					mListener.onTabSelected(v, (Integer) v.getTag());
			}
		};
	}

	public void addTextTab(int tabId, String text, boolean selected) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		Button tab = (Button) inflater.inflate(R.layout.tab_button, this,
				false);
		tab.setTag(tabId);
		tab.setLayoutParams(mTabLayoutParams);
		tab.setTextAppearance(mContext, R.style.tabbar_button_model_text);
		tab.setOnClickListener(mTabOnClickListener);
		tab.setText(text);
		// A tab added with selected=true starts disabled. updateTabs then decides which disabled
		// tab stays selected.
		tab.setEnabled(!selected);

		mTabs.add(tab);

		this.addView(tab);

		updateTabs();
	}

	private void updateTabs() {
		final int numTabs = mTabs.size();
		boolean foundSelected = false;
		for (int i = 0; i < numTabs; i++) {
			View tab = mTabs.get(i);
			tab.setBackgroundResource(R.drawable.vpi_tab);
			// Only the first disabled tab stays selected, and any later one is re-enabled. If none
			// is disabled, no tab is selected and mSelectedTabIndex keeps its old value.
			if (!foundSelected && !tab.isEnabled()) {
				foundSelected = true;
				mSelectedTabIndex = i;
				CustomFont.getInstance(getContext()).applyfont((TextView)tab, 1);
			} else {
				tab.setEnabled(true);
				CustomFont.getInstance(getContext()).applyfont((TextView)tab, 0);
			}
		}
	}

	/**
	 * Unlike a click, this does not change fonts, mSelectedTabIndex or notify the listener.
	 */
	public void setSelectedTab(int tabId) {
		for (View tab : mTabs) {
			if (tab.getTag().equals(new Integer(tabId))) {
				tab.setEnabled(false);
			} else {
				tab.setEnabled(true);
			}
		}
	}

	/**
	 * Selects the first tab
	 * 
	 * @return The ID of the first tab, or -1 if there are no tabs
	 */
	public int setSelectedFirstTab() {
		// Stays -1 when there are no tabs.
		int firstTabId = -1;
		int counter = 0;
		for (View tab : mTabs) {
			if (counter++ == 0) {
				firstTabId = (Integer) tab.getTag();
				tab.setEnabled(false);
			} else {
				tab.setEnabled(true);
			}
		}
		return firstTabId;
	}

	public void removeAllTabs() {
		mTabs.clear();
		this.removeAllViews();
	}
}
