/*
 * Hosts a GalleryUpload_F, added without arguments, and shows the activity indicator from the
 * upload's start callback until its finish callback.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.GalleryUpload_F;

/**
 * This activity hosts the gallery image upload fragment.
 * 
 */
public class GalleryUpload_Activity extends Azimov_Activity implements GalleryUpload_F.OnGalleryImageUploadStatusListener {
	
	public GalleryUpload_F mGalleryUploadFragment;

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!requiresInit) {
			setContentView(R.layout.fragments_activity);
			if(savedInstanceState == null){
				// Add fragment here
				FragmentTransaction ft = getFragmentTransaction();  
				mGalleryUploadFragment = new GalleryUpload_F();
				ft.add(R.id.layout, mGalleryUploadFragment);
				ft.commit();
			} else {
				// On recreation the restored upload fragment is looked up by container id rather
				// than added again, so mGalleryUploadFragment points at the live instance.
				Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.layout);
				if (existingFragment != null && existingFragment instanceof GalleryUpload_F) {
					mGalleryUploadFragment = (GalleryUpload_F) existingFragment;
				}
			}
		}
	}
	
	

	@Override
	public void onGalleryImageUploadStarted() {
		showActivityIndicator();
	}



	@Override
	public void onGalleryImageUploadFinished() {
		hideActivityIndicator();
	}	
	
}
