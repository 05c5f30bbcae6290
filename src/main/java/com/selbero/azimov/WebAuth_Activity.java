/*
 * Runs a WebAuth_F with the intent extras as its arguments and hands the fragment's final values
 * back to the caller as a RESULT_OK result. Progress updates are accepted but ignored.
 */
package com.selbero.azimov;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.WebAuth_F;

public class WebAuth_Activity extends Azimov_Activity implements WebAuth_F.OnProgressChangedListener,
      WebAuth_F.OnWebAuthFinishListener {

   @Override
   protected void onCreate(Bundle savedState) {
      // No requiresInit check follows here, so the layout and fragment are always set up on a
      // fresh start.
      super.onCreate(savedState);

      setContentView(R.layout.fragments_activity);

      if (savedState == null) {
         FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
         WebAuth_F webview_f = new WebAuth_F();
         webview_f.setArguments(getIntent().getExtras());
         ft.add(R.id.layout, webview_f);
         ft.commit();
      }
   }

	@Override
	public void onProgressChanged(int newProgress) {
	}

	@Override
	public void onWebAuthFinish(Bundle values) {
	    // The result values become this activity's result just before it finishes.
	    Intent intent = new Intent();
	    intent.putExtras(values);

	    setResult(RESULT_OK, intent);
	    finish();
	}
}
