/*
 * On each resume, sets mGAPageUri to the project id, a slash and the activity title, which
 * requires the host to be an Azimov_Activity, then rebuilds the subclass dataset.
 */
package com.selbero.azimov.fragments;

import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.model.Model;

public abstract class Favorites_List_F extends AzimovList_F {

	@Override
	public void onResume() {
		super.onResume();
		initGA();
		initDataset();
	}

	@Override
	protected void initGA() {
		mGAPageUri = Model.getPid(getActivity()) + "/"
				+ ((Azimov_Activity) getActivity()).getAzimovTitle();
	}

}
