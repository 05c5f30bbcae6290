/*
 * Shows a bar holding a single button; onCreateView inflates the bar layout, and initDataset finds
 * the button there and makes each tap export all notes through NoteFavorites.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selbero.azimov.R;
import com.selbero.azimov.model.favorites.NoteFavorites;

public class ExportAllNotes_F extends Azimov_F {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_export_all_notes_bar, container, false);
	}

	@Override
	protected void initDataset(Bundle savedInstanceState) {

		// Set up the button
		Button button = (Button) getView().findViewById(R.id.export_all_notes_btn);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NoteFavorites.exportAllNotes(getActivity());
			}
		});
	}

}
