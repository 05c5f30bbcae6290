package com.selbero.azimov.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;

/**
 * Shows the splash image while the loader prepares the database. The hosting activity is told
 * when the splash is attached, so it can time how long the splash has been up.
 */
public class Splash_F extends Azimov_F {

	public interface OnSplashAttachedListener {
		void OnSplashAttached();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_splash, container, false);
	}

	/**
	 * The host activity must implement OnSplashAttachedListener, or attaching fails at once.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		OnSplashAttachedListener listener;
		try {
			listener = (OnSplashAttachedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement Splash_F.OnSplashAttachedListener");
		}
		listener.OnSplashAttached();
	}
}
