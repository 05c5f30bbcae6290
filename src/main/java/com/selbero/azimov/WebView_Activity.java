/*
 * Shows web content in a WebView_F, or a WebViewTwitter_F for twitter.com URLs, after applying the
 * optional full-screen and landscape extras. The URL comes from the first non-empty source in a
 * chain: the EXTRA_URL extra, the top-level tab's home URL, a bundled asset page named by the tab,
 * then configured info URLs. The last step is skipped when raw HTML is passed instead. Page-load
 * progress drives the inherited activity indicator, and drawer changes refresh the fragment.
 */
package com.selbero.azimov;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.selbero.azimov.fragments.WebViewTwitter_F;
import com.selbero.azimov.fragments.WebView_F;
import com.selbero.azimov.model.NavigationTabs;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class WebView_Activity extends Azimov_Activity implements WebView_F.OnProgressChangedListener {

   public static final String EXTRA_FORCE_LANDSCAPE = "com.selbero.azimov.fragments.WebView_F.EXTRA_FORCE_LANDSCAPE";
   public static final String EXTRA_FULL_SCREEN = "com.selbero.azimov.fragments.WebView_F.EXTRA_FULL_SCREEN";

   @SuppressWarnings("deprecation")
   @Override
   protected void onCreate(Bundle savedState) {
      // requestWindowFeature must be called before any content is set, so the full-screen and
      // orientation extras are applied ahead of super.onCreate and setContentView.
      if (getIntent().getExtras() != null
            && getIntent().getExtras().containsKey(EXTRA_FULL_SCREEN)
            && getIntent().getExtras().getBoolean(EXTRA_FULL_SCREEN)) {
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
               WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }

      if (getIntent().getExtras() != null
            && getIntent().getExtras().containsKey(EXTRA_FORCE_LANDSCAPE)
            && getIntent().getExtras().getBoolean(EXTRA_FORCE_LANDSCAPE)) {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }

      super.onCreate(savedState);
      if (requiresInit) {
         return;
      }

      setContentView(R.layout.fragments_activity);

      if (savedState == null) {
         FragmentTransaction ft = getFragmentTransaction();

         WebView_F webview_f = new WebView_F();

         // The extras bundle itself is reused and extended, so the fragment sees the original
         // extras plus the resolved URL.
         Bundle webviewArgs = getIntent().getExtras();
         if (webviewArgs == null) {
            webviewArgs = new Bundle();
         }

         String url = null;

         if (webviewArgs.containsKey("com.selbero.azimov.fragments.WebView_F.EXTRA_URL")) {
            url = getIntent().getExtras().getString("com.selbero.azimov.fragments.WebView_F.EXTRA_URL");
         }

         // Load homeUrl of toplevel tab
         if (TextUtils.isEmpty(url) && mIsTopLevel && mTopLevelIndex >= 0) {
            url = NavigationTabs.getInstance(this).getOptions(mTopLevelIndex).getHomeUrl();
         }

         // Load bundle html of toplevel tab
         if (TextUtils.isEmpty(url) && mIsTopLevel && mTopLevelIndex >= 0) {
            String bundleFilename = NavigationTabs.getInstance(this).getOptions(mTopLevelIndex)
                  .getBundleFilename();
            if (!TextUtils.isEmpty(bundleFilename)) {
               try {
                  List<String> assets = Arrays.asList(getResources().getAssets().list("html"));
                  if (assets.contains(bundleFilename + ".html")) {
                     url = "file:///android_asset/html/" + bundleFilename + ".html";
                  }
               }
               catch (IOException e) {
                  e.printStackTrace();
               }
            }
         }

         // When EXTRA_HTML_STRING is supplied, the default URL lookup is skipped, and url can stay
         // empty so that no EXTRA_URL is written.
         if (TextUtils.isEmpty(url) && !webviewArgs.containsKey(WebView_F.EXTRA_HTML_STRING)) {
            url = getUrl();
         }

         if (!TextUtils.isEmpty(url)) {
            webviewArgs.putString("com.selbero.azimov.fragments.WebView_F.EXTRA_URL", url);
            // Any URL containing "twitter.com" swaps in WebViewTwitter_F. The arguments are set
            // after this swap, so whichever fragment is chosen receives them.
            if (url.contains("twitter.com")) {
               webview_f = new WebViewTwitter_F();
            }
         }

         webview_f.setArguments(webviewArgs);

         ft.add(R.id.layout, webview_f);
         ft.commit();
      }
   }

   @Override
   protected boolean hasProgressIndicator() {
      return true;
   }

   protected String getUrl() {
      // The string resource wins. The two Settings keys are tried in order only while the result
      // is still empty, so the method can still return null or an empty string.
      String url = getResources().getString(R.string.web_info_url);
      if (TextUtils.isEmpty(url)) {
         url = Settings.getString("info_info_website_url");
      }
      if (TextUtils.isEmpty(url)) {
         url = Settings.getString("INFO_webvc_website_url");
      }
      return url;
   }

   @Override
   public void onProgressChanged(int newProgress) {
      // Any value below 100 shows the indicator and 100 or more hides it; for example, 40 shows it
      // and 100 hides it.
      if (newProgress < 100) {
         showActivityIndicator();
      } else {
         hideActivityIndicators();
      }
   }

   public static void launch(Context context, String url) {
      Intent intent = new Intent(context, WebView_Activity.class);
      intent.putExtra("com.selbero.azimov.fragments.WebView_F.EXTRA_URL", url);
      context.startActivity(intent);
   }

    @Override
    protected void OnDrawerStateChanged() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout);
        // WebViewTwitter_F is assigned as a WebView_F above, so it is refreshed here too.
        if (fragment instanceof WebView_F) {
            ((WebView_F) fragment).refresh();
        }
    }
}
