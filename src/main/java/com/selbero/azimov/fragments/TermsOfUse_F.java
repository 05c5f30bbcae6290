/*
 * Shows the terms-of-use file bundled in the app's assets in a WebView, with agree and disagree
 * buttons. Accepting first stores PREF_TERMSOFUSE_ACCEPTED as true in the default shared
 * preferences. Each button then sends an analytics event with the seconds since the last onResume
 * and notifies the hosting activity through OnTermsOfUseListener. fileExists lets callers check
 * that the asset is packaged before showing this fragment.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.selbero.azimov.R;
import com.selbero.azimov.util.Logger;

import java.io.IOException;

public class TermsOfUse_F extends Azimov_F {

    public static final String TAG = "TermsOfUse_F";

    private OnTermsOfUseListener mListener;

    public interface OnTermsOfUseListener {
        void OnTermsOfUseAccepted();
        void OnTermsOfUseDeclined();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.termsofuse, container, false);
	}

	public static final String termOfUseFileName = "TermsOfUse.txt";

    @Override
    protected void initDataset(Bundle savedInstanceState) {
        // Sets the page tracking fields before anything else runs.
        initGA();

        // Throws ClassCastException if the hosting activity does not implement
        // OnTermsOfUseListener.
        mListener = (OnTermsOfUseListener) getActivity();

        WebView web = (WebView) getView().findViewById(R.id.webview);
        // The android_asset URL loads the file from the root of the app's assets folder.
        web.loadUrl("file:///android_asset/" + TermsOfUse_F.termOfUseFileName);
        web.setWebViewClient(new CustomWebViewClient());
        web.setWebChromeClient(new CustomWebChromeClient());

        Button button_agree = (Button) getView().findViewById(R.id.button_agree);
        button_agree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		        SharedPreferences.Editor editor = settings.edit();
		        editor.putBoolean("PREF_TERMSOFUSE_ACCEPTED", true);
		        // commit writes synchronously, so the flag is stored before the listener is
		        // notified.
		        editor.commit();
				
		        // The acceptance is saved even when there is no listener; only the event and
		        // callback are skipped.
		        if (mListener != null) {
                    // The cast applies to the millisecond difference, then integer division
                    // truncates, e.g. 12 345 ms gives 12.
                    int timeSpend = (int)( System.currentTimeMillis() - startTime)/1000;
                    GATrackEvent("Clicked", "Accepted", timeSpend);
                    mListener.OnTermsOfUseAccepted();
                }
			}
		});

        Button button_disagree = (Button) getView().findViewById(R.id.button_disagree);
        button_disagree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
                    int timeSpend = (int) (System.currentTimeMillis() - startTime) / 1000;
                    GATrackEvent("Clicked", "Declined", timeSpend);
                    mListener.OnTermsOfUseDeclined();
                }
			}
		});
	}

    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    protected class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load clicked links itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, url);
        }
    }

    /**
     * Reset on every onResume, so reported time counts from the latest resume, not the first
     * display.
     */
    private long startTime;

    @Override
    public void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
    }

    /**
     * Check the terms of use file exists
     * @param context Utilized context
     * @return True if file exists. False otherwise or if there was an exception.
     */
    public static boolean fileExists(Context context) {
        AssetManager assets = context.getAssets();

        try {
            // Lists only top-level asset entries, and the name must match exactly.
            String[] files = assets.list("");
            if (files != null) {
                for (String f: files) {
                    if (f.equals(termOfUseFileName))
                        return true;
                }
            }
        } catch (IOException e) {
            // An IOException is logged and reported as a missing file.
            Logger.e("TermsOfUse_F.fileExists()", e.getMessage());
        }

        return false;
    }

    @Override
    protected void initGA() {
        mGAPageUri = "Term of Use";
        mGATrackPage = true;
    }

}
