/*
 * Lists the files in the assets folder "gallery" and passes their asset-relative paths to a
 * LocalGalleryAdapter shown in a Gallery widget.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.LocalGalleryAdapter;

import java.io.File;
import java.io.IOException;

/**
 * Displays the content of a local folder: [APP_ROOT]/assets/gallery as a series
 * of Android images list in an {@link Gallery}.
 * 
 */
public class LocalGallery_F extends Azimov_F {

	private String[] mGalleryItems;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_local_gallery, container,
				false);
	}

	@Override
	protected void initDataset(Bundle savedInstanceState) {

		try {
			String[] galleryItems = getActivity().getAssets().list("gallery");
			mGalleryItems = new String[galleryItems.length];
			for (int i = 0; i < galleryItems.length; i++) {
				// Prefixes the folder so the paths can be opened from assets; for example, a.jpg
				// becomes "gallery/a.jpg".
				mGalleryItems[i] = "gallery" + File.separator + galleryItems[i];
			}
		} catch (IOException e) {
			// On IOException the field stays null, and the adapter below receives null instead of
			// a list.
			e.printStackTrace();
		}

		Gallery gal = (Gallery) getView().findViewById(R.id.gallery);
		LocalGalleryAdapter adapter = new LocalGalleryAdapter(getActivity(),
				mGalleryItems);
		gal.setAdapter(adapter);

	}
}
