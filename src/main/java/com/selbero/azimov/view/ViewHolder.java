package com.selbero.azimov.view;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the child views of a list row by id, so a recycled row finds them without another
 * findViewById. It is stored as the row's tag.
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();

	public void put(int id, View view) {
		mViews.put(id, view);
	}

	/**
	 * Returns null for an id that was never put.
	 */
	public View getView(int id) {
		return mViews.get(id);
	}
}
