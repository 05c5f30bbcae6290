/*
 * Hosts a GalleryImage_F for one gallery image and shows the activity indicator while the fragment
 * loads it. On first creation the intent extras become the fragment's arguments, and on every
 * creation KEY_ITEM_ID is read into mImageId. The two static buildGalleryImageUrl overloads build
 * the image address from server_root, the cid resource, the pid from Model and the item id.
 */
package com.selbero.azimov;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.GalleryImage_F;
import com.selbero.azimov.model.Model;

import java.net.URLEncoder;

/**
 *	GalleryImage/GallerySingle activity, for any Azimov application.
 */
public class GalleryImage_Activity extends Azimov_Activity implements GalleryImage_F.OnImageStatusListener {
	
	private static final int DIALOG_SHARE = 1;
	
	private GalleryImage_F mGalleryImageFragment;
	private String mImageId;
	
	public static final String KEY_ITEM_ID= "itemId";
	public static final String KEY_ITEM_AUTHOR = "itemAuthor";
	public static final String KEY_ITEM_RATING = "itemRating";
	public static final String KEY_ITEM_DESCRIPTION = "itemDescription";
	public static final String KEY_ITEM_THUMBNAIL_URL = "com.selbero.azimov.GalleryImage_Activity.KEY_ITEM_THUMBNAIL_URL";
	public static final String KEY_ITEM_IMAGE_URL = "com.selbero.azimov.GalleryImage_Activity.KEY_ITEM_IMAGE_URL";
	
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
				mGalleryImageFragment = new GalleryImage_F();
				Bundle args = getIntent().getExtras();
				// Missing extras are replaced by an empty bundle, so the fragment always has an
				// arguments bundle.
				if(args == null){
					args = new Bundle();
				}
				mGalleryImageFragment.setArguments(args);
				ft.add(R.id.layout, mGalleryImageFragment);
				ft.commit();
			}
			
			// Read outside the savedInstanceState check so that mImageId is also set after
			// recreation.
			if(getIntent()!= null){
				Bundle args = getIntent().getExtras();
				if(args != null){
					mImageId = args.getString(KEY_ITEM_ID);
				}
			}
			
		}
		
	}
	
	@Override
	protected boolean hasProgressIndicator() {
		return true;
	}
	
	/**
	 * @param context
	 * @param id
	 * @return url of the gallery image.
	 */
	public static String buildGalleryImageUrl(Context context, String id) {
		// Builds server_root + "event", then the lowercased, URL-encoded cid and pid, then
		// "/live/" + id. server_root is joined without a separator, so it must end with a slash,
		// and the id is appended unencoded. With cid "Abc", pid "P1" and id "7", the path after
		// the root is event/abc/p1/live/7.
		Resources res = context.getResources();
		String server_root = res.getString(R.string.server_root);
		String cid = res.getString(R.string.cid);
		String pid = Model.getPid(context);
		StringBuilder buffer = new StringBuilder(server_root + "event");
		buffer.append("/" + URLEncoder.encode(cid.toLowerCase()));
		buffer.append("/" + URLEncoder.encode(pid.toLowerCase()));
		buffer.append("/live/" + id);
		return buffer.toString();
	}
	
	/**
	 * @param context
	 * @param id
	 * @param fullSize
	 * @return url of the full size or thumb gallery image.
	 */
	public static String buildGalleryImageUrl(Context context, String id, boolean fullSize) {
		// Same address as the two-argument overload plus a size suffix. With cid "Abc", pid "P1"
		// and id "7", fullSize true ends in event/abc/p1/live/7/full and false ends in
		// event/abc/p1/live/7/thumb.
		Resources res = context.getResources();
		String server_root = res.getString(R.string.server_root);
		String cid = res.getString(R.string.cid);
		String pid = Model.getPid(context);
		StringBuilder buffer = new StringBuilder(server_root + "event");
		buffer.append("/" + URLEncoder.encode(cid.toLowerCase()));
		buffer.append("/" + URLEncoder.encode(pid.toLowerCase()));
		buffer.append("/live/" + id);
		if (fullSize) {
			buffer.append("/full");
		}else{
			buffer.append("/thumb");
		}
		return buffer.toString();
	}

	@Override
	public void onImageLoadStarted() {
		showActivityIndicator();
	}

	@Override
	public void onImageLoadFinished() {
		// Hiding is posted to the UI thread so the indicator view is touched there, whatever
		// thread the fragment reports completion from.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideActivityIndicator();
			}
		});
	}

}
