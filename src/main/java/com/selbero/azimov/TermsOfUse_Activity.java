/*
 * Shows the terms text from the app's assets in a WebView and records acceptance. Agreeing stores
 * PREF_TERMSOFUSE_ACCEPTED as true in PrefsGlobal, launches the first activity through Loader and
 * closes this screen. Declining only closes the screen and stores nothing.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.selbero.azimov.model.PrefsGlobal;

public class TermsOfUse_Activity extends Azimov_Activity {
    
    public static final String TAG = TermsOfUse_Activity.class.getSimpleName();
    
    public final static String termOfUseFileName = "TermsOfUse.txt";
    
    public static final String PREF_TERMSOFUSE_ACCEPTED = "PREF_TERMSOFUSE_ACCEPTED";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (requiresInit)
            return;

        setContentView(R.layout.termsofuse);
        
        // Try to load the Terms of Use
        WebView view = (WebView) findViewById(R.id.webview);
        // Try to load from assets
        view.loadUrl("file:///android_asset/" + termOfUseFileName);
        
        // The view with id search is hidden on this screen.
        findViewById(R.id.search).setVisibility(View.GONE);
        
        Button button_agree = (Button) findViewById(R.id.button_agree);
        button_agree.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
              // The flag is written before the first activity is launched, so it is already stored
              // when that screen starts.
              PrefsGlobal.getInstance(TermsOfUse_Activity.this).put(PREF_TERMSOFUSE_ACCEPTED, true);
              Loader.launchFirstActivity(TermsOfUse_Activity.this);
              finish();
            }
        });
        Button button_disagree = (Button) findViewById(R.id.button_disagree);
        button_disagree.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
        
              finish();
            }
        });
    }

}
