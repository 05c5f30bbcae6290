package com.selbero.azimov.interfaces;

/**
 * Tab changed listener
 */
public interface OnTabsChangedListener {

	public void onTabsChanged(final int tab_id);

}
