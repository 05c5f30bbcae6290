package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.RssFeed_F;
import com.selbero.azimov.interfaces.RssFeedStatusListener;

public class RssFeed_Activity extends Azimov_Activity implements RssFeedStatusListener{

	public static final String TAG = "RssFeed_Activity";
	
	public static final String EXTRA_FEED_URL = "com.selbero.azimov.RssFeed_Activity.EXTRA_FEED_URL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (requiresInit)
			return;
		setContentView(R.layout.fragments_activity);

		// The fragment is added only on a fresh start. After recreation the fragment manager
		// restores it itself, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction ft = this.getFragmentTransaction();
			
			String url = getIntent().getStringExtra(EXTRA_FEED_URL);
			
			if(url.startsWith("feed://")){
				url = url.replace("feed://", "http://");
			}
			
			RssFeed_F mRssFeed_f = new RssFeed_F();
			Bundle args = new Bundle();
			args.putString(RssFeed_Activity.EXTRA_FEED_URL, url);
			mRssFeed_f.setArguments(args);
			
			ft.add(R.id.layout, mRssFeed_f);
			ft.commit();
		}
	}
	
	@Override
	protected boolean hasProgressIndicator(){
		return true; 
	}

	@Override
	public void onRssFeedStartedLoading() {
		showActivityIndicator();
	}

	@Override
	public void onRssFeedFinishedLoading() {
		hideActivityIndicator();
	}

}
