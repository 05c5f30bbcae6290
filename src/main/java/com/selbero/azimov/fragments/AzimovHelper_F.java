/*
 * Bridges fragments and the hosting activity's progress display: the interface lists the indicator
 * and progress callbacks, and the static method scales progress and posts it to the UI handler.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.os.Handler;

import com.selbero.azimov.Azimov_Activity;

public class AzimovHelper_F {

  public interface helper {

    void showActivityIndicator();

    void showActivityIndicators(int nbIndicators);

    void hideActivityIndicator();

    void setSupportProgress(long progress, long contentLength);

  }
  
  public static void setSupportProgress(final Activity activity, Handler handler, long progress, long contentLength) {
    // Progress is scaled to 0–10000, so 512 of 2048 bytes gives 2500; a contentLength of zero
    // throws ArithmeticException before anything is posted.
    final int progressNormalized = (int) (progress * 10000 / contentLength);
    handler.post(new Runnable(){
      @Override
      public void run() {
        if (activity != null && !activity.isFinishing()) {
          ((Azimov_Activity) activity).setSupportProgress(progressNormalized); 
        }                        
      }});
  }

}
