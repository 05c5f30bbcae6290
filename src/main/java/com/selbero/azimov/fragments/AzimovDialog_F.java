package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.selbero.azimov.util.AnalyticsUtils;

// This class should work just like AzimovList_F but to be used for Dialog
// Fragments instead.
public class AzimovDialog_F extends SherlockDialogFragment {

	protected String mGAPageUri;
	protected boolean mGATrackPage = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initGA runs first so subclasses can set the URI. A page view is tracked only when the
		// URI is non-empty and tracking is enabled.
		initGA();

		if (!TextUtils.isEmpty(mGAPageUri) && mGATrackPage) {
			AnalyticsUtils.getInstance(getActivity())
					.trackPageView(mGAPageUri);
		}
	}

	protected void GATrackEvent(String action, String label, int value) {
		// Events need only a non-empty URI; mGATrackPage is not checked.
		if (!TextUtils.isEmpty(mGAPageUri)) {
			AnalyticsUtils.getInstance(getActivity()).trackEvent(mGAPageUri,
					action, label, value);
		}
	}

	protected void initGA() {
	}

	protected boolean isDialog() {
		// getDialog() is null when this fragment is not shown as a dialog.
		return this.getDialog() != null;
	}

	// Create a new instance of this dialog
	public static AzimovDialog_F newInstance(String title, String message) {
		AzimovDialog_F frag = new AzimovDialog_F();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		frag.setArguments(args);
		return frag;
	}

	// Builds a simple alert dialog from the title and message arguments,
	// otherwise falls back to the default dialog.
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;

		// Both "title" and "message" are required; if either is missing, the default dialog is
		// used.
		if (getArguments()!=null && getArguments().containsKey("title") && getArguments().containsKey("message")) {
			// Create dialog from arguments
			String title = getArguments().getString("title");
			String message = getArguments().getString("message");

			dialog = new AlertDialog.Builder(getActivity()) // normally 'this'
					.setTitle(title).setMessage(message).create();
		} else {
			dialog = super.onCreateDialog(savedInstanceState);
		}

		return dialog;
	}
}
