/*
 * Hosts a GalleryPreview_F and lets the user switch its contents between recent and popular
 * images, either by selecting a HorizontalTabsView tab or through a Sort action-bar item that
 * opens a chooser dialog. The fragment's load start and finish callbacks show and hide the
 * activity indicator. On first creation the fragment is added with an optional feed URL argument.
 * On recreation the restored fragment is looked up, so both switching paths keep a reference to
 * it.
 */
package com.selbero.azimov;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selbero.azimov.fragments.GalleryPreview_F;
import com.selbero.azimov.view.HorizontalTabsView;

/**
 * This activity displays a horizontal gallery view with all gallery pics.
 * 
 */
public class GalleryPreview_Activity extends Azimov_Activity implements GalleryPreview_F.OnGalleryStatusListener, HorizontalTabsView.OnTabSelectedListener {
	
	public static final int TAB_RECENT = 1;
	public static final int TAB_POPULAR = 2;
	
	
	public GalleryPreview_F mGalleryPreviewFragment;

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
				mGalleryPreviewFragment = new GalleryPreview_F();
				
				// Pass some extras
				Bundle arguments = new Bundle();
				// The feed URL argument is set only when INFO_livexp_gallery_clubzone_city is
				// non-empty; otherwise the fragment gets an empty arguments bundle.
				String clubzoneRss = Settings.getString("INFO_livexp_gallery_clubzone_city");
				if(!TextUtils.isEmpty(clubzoneRss)){
					arguments.putString("com.selbero.azimov.fragments.GalleryPreview_F.EXTRA_FEED_URL", clubzoneRss);
				}
				mGalleryPreviewFragment.setArguments(arguments);
				ft.add(R.id.layout, mGalleryPreviewFragment);
				ft.commit();
			} else {
				// After recreation the fragment manager has already restored the fragment, so it
				// is found by container id instead of being created again; if none is found, the
				// field stays null.
				Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.layout);
				if (existingFragment != null && existingFragment instanceof GalleryPreview_F) {
					mGalleryPreviewFragment = (GalleryPreview_F) existingFragment;
				}
			}
		}
	}
	
	
	@Override
	protected boolean hasProgressIndicator() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onGalleryLoadStarted() {
		showActivityIndicator();
	}
	
	@Override
	public void onGalleryLoadFinished() {
		hideActivityIndicator();
	}

	@Override
	public void onTabSelected(View v, int tabId) {
		// Tab ids other than TAB_RECENT and TAB_POPULAR are ignored.
		switch (tabId){
			case TAB_RECENT:
				mGalleryPreviewFragment.loadRecent();
				break;
				
			case TAB_POPULAR:
				mGalleryPreviewFragment.loadPopular();
				break;
		}
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	protected boolean addActionBarSherlockMenu(Menu menu) {
		
		final MenuItem item = menu.add("Sort");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				final CharSequence[] items = { getString(R.string.recent), getString(R.string.popular)};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(GalleryPreview_Activity.this);
				builder.setTitle("Sort by");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// The chosen entry is matched against the localized label strings rather
						// than by index, so reordering the items does not change which load runs.
						if(getString(R.string.recent).equals(items[item])){
							mGalleryPreviewFragment.loadRecent();
						} else if(getString(R.string.popular).equals(items[item])){
							mGalleryPreviewFragment.loadPopular();
						}
					}
				});
				builder.create().show();
				return true;
			}
		});
		
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}
	
}
