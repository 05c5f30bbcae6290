/*
 * Lists YouTube videos in a YoutubeVideoList_F built from the intent extras. When this screen is a
 * navigation tab, the tab's home URL is added under the KEY_URL argument. A selected video is
 * opened through Util.youtube_intent, and the RSS feed status callbacks do nothing.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.YoutubeVideoList_F;
import com.selbero.azimov.interfaces.OnYoutubeVideoSelectedListener;
import com.selbero.azimov.interfaces.RssFeedStatusListener;
import com.selbero.azimov.model.NavigationTabs;
import com.selbero.azimov.util.Util;

public class YoutubeVideoList_Activity extends Azimov_Activity implements
      OnYoutubeVideoSelectedListener, RssFeedStatusListener {

   public static final String TAG = "YoutubeVideoList_Activity";

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (requiresInit) {
         return;
      }

      setContentView(R.layout.fragments_activity);

      if (savedInstanceState == null) {
         FragmentTransaction ft = getFragmentTransaction();
         YoutubeVideoList_F contentFragment = new YoutubeVideoList_F();
         // The extras bundle is changed in place and passed on, so it must be non-null whenever
         // the top-level branch writes to it.
         Bundle args = getIntent().getExtras();
         // A navigation tab gives its channel URL as its home URL
         if (mIsTopLevel && mTopLevelIndex >= 0) {
            args.putString("com.selbero.azimov.model.Constants.KEY_URL", NavigationTabs.getInstance(this).getOptions(mTopLevelIndex).getHomeUrl());
         }
         contentFragment.setArguments(args);
         ft.replace(R.id.layout, contentFragment);
         ft.commit();
      }
   }

   @Override
   public void onYoutubeVideoSelected(String videoUrl) {
      Util.youtube_intent(this, videoUrl, "...");
   }

   @Override
   public void onRssFeedStartedLoading() {
   }

   @Override
   public void onRssFeedFinishedLoading() {
   }
}
