package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.Filters_F;

import java.util.ArrayList;

/**
 * Full screen host of a filters fragment (the dialog form is used on extra large screens). It
 * keeps the category selection the fragment edits until the fragment saves it.
 */
public abstract class Filters_Activity extends Azimov_Activity implements Filters_F.CategoriesListener {

	private ArrayList<Integer> mCategories = new ArrayList<Integer>();

	/**
	 * @return the filters fragment to show
	 */
	protected abstract Fragment getFragmentLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// check if we need to initialize
		if (requiresInit)
			return;

		setContentView(R.layout.fragments_activity);

		if (savedInstanceState == null) {
			FragmentTransaction ft = getFragmentTransaction();

			Fragment fragment = getFragmentLayout();
			fragment.setArguments(getIntent().getExtras());
			ft.add(R.id.layout, fragment);

			ft.commit();
		}
	}

	@Override
	public ArrayList<Integer> getCategories() {
		// The fragment adds and removes entries on this list directly.
		return mCategories;
	}

	@Override
	public void setCategories(ArrayList<Integer> categories) {
		mCategories = categories;
	}
}
