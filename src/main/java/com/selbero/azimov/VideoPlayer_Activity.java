/*
 * Hosts a VideoPlayer_F that takes the intent extras as its arguments, using the
 * fragment_events_listtoday_activity layout. The activity registers as a MediaPlayer completion
 * listener whose callback does nothing.
 */
package com.selbero.azimov;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.VideoPlayer_F;

public class VideoPlayer_Activity extends Azimov_Activity implements MediaPlayer.OnCompletionListener {

   public static final String TAG = "VideoPlayer_Activity";

   @Override
   protected void onCreate(Bundle savedState) {
      super.onCreate(savedState);
      if (requiresInit) {
         return;
      }

      setContentView(R.layout.fragment_events_listtoday_activity);

      if (savedState == null) {
         // This gets its transaction from getSupportFragmentManager directly, not through the
         // inherited getFragmentTransaction helper.
         FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
         VideoPlayer_F contentFragment = new VideoPlayer_F();
         Intent intent = getIntent();
         if (intent != null) {
            contentFragment.setArguments(intent.getExtras());
         }
         ft.add(R.id.layout, contentFragment);
         ft.commit();
      }
   }

   /**
    * Completion of playback is ignored, so the activity stays open.
    */
   @Override
   public void onCompletion(MediaPlayer mp) {
   }
}
