package com.selbero.azimov.fragments;

import android.support.v4.app.Fragment;

/**
 * Headless fragment that tells its activity each time it resumes, i.e. when fragment
 * transactions can be committed again.
 */
public class EmptyFragmentWithCallbackOnResume extends Fragment {

	public interface OnFragmentAttachedListener {
		void OnFragmentAttached();
	}

	/**
	 * The host activity must implement OnFragmentAttachedListener.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((OnFragmentAttachedListener) getActivity()).OnFragmentAttached();
	}
}
