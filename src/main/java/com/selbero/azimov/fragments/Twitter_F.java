/*
 * Lets the user sign in to Twitter through OAuth inside an embedded WebView and then post a status
 * of at most 140 characters. Pressing login fetches a request token in the background and loads
 * its authentication page. The WebViewClient watches the pages that finish loading, and on the
 * authorize page or the callback redirect it calls requestToken, which trades the request token
 * for an access token. That token pair is stored in Prefs, and its presence is the logged-in test
 * used at startup and in updateCounter; logout clears it. mTwitter and mRequestToken are shared
 * between the UI thread and background tasks, and those tasks reach the UI through runOnUiThread.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.CustomWebView;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.DataUtil;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.util.Timer;
import java.util.TimerTask;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationContext;

public class Twitter_F extends Azimov_F {

    private static final String TAG = "Twitter_F";
    /**
     * Consumer credentials come from app Settings; KEY and SECRET are set on every Twitter client
     * this fragment creates.
     */
    private static final String KEY = Settings.getString("AUTH_twitter_key");
    private static final String SECRET = Settings.getString("AUTH_twitter_secret");
    private static final String MEDIA_KEY = Settings.getString("AUTH_twitter_media_key_android");
    /**
     * Callback the DESKTOP flow asks Twitter to redirect to; the WebViewClient parses URLs
     * starting with it instead of loading them.
     */
    private static final String DESKTOP_CALLBACK = "xomo-android:///";

    /**
     * CLIENT asks for a request token without a callback and exchanges it once the page after
     * the user allowed the app (the authorize page) finishes loading. DESKTOP passes
     * DESKTOP_CALLBACK and reads oauth_verifier or denied from that redirect.
     */
    private static enum MODE_TYPE {
        CLIENT,
        DESKTOP
    }

    /**
     * Nothing in this class reassigns MODE, so the CLIENT branches are the ones that run.
     */
    private MODE_TYPE MODE = MODE_TYPE.CLIENT;

    // after login
    private static final String DESKTOP_CALLBACK_KO = "https://api.twitter.com/oauth/authenticate";
    // standard url to authenticate a user
    private static final String CLIENT_CALLBACK = "http://api.twitter.com/oauth/authenticate";
    // url used by mobile devices after clicked allow and PIN is requested: twitter4j's
    // authorization URL (https://api.twitter.com/oauth/authorize unless configured)
    private static final String CLIENT_CALLBACK_AFTER_LOGIN = ConfigurationContext.getInstance().getOAuthAuthorizationURL();
    
    
    /**
     * The counter shows this limit minus the text length, so 130 typed characters display 10.
     */
    private static final int TWITTER_MAX_CHARS = 140;
    
    /**
     * The user counts as logged in only when both keys are present; logout removes both.
     */
    private static final String PREFS_ACCESS_TOKEN = "Twitter_AccessToken";
    private static final String PREFS_ACCESS_TOKEN_SECRET = "Twitter_AccessTokenSecret";
    /**
     * Matched as a substring of a TwitterException message to tell the rate-limit refusal apart
     * from other failures.
     */
    private static final String LIMIT_REACHED = "The request is understood, but it has been refused. An accompanying error message will explain why. This code is used when requests are being denied due to update limits";

    private Twitter mTwitter;
    private CustomWebView mWebView;
    /**
     * Set by the login task and read by requestToken, so a token exchange needs a login attempt
     * that already got a request token.
     */
    private RequestToken mRequestToken;

    private Prefs mPrefs;

    private Button mTweet;
    private Button mLogin;
    private EditText mText;
    private TextView mCounter;

    /**
     * Compose form that alternates with mWebView: login hides it, showTwitter brings it back.
     */
    private View twitter_layout;

    /**
     * Created only on a login click, so manageDialogLogin must allow null; it is dismissed when
     * the first page finishes or when fetching the URL fails.
     */
    private ProgressDialog progressDialogLogin;

    @Override
    public View onCreateView(android.view.LayoutInflater inflater,
            android.view.ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.twitter, container, false);
    };

    @Override
    protected void initDataset(Bundle savedInstanceState) {

        String message = "";

        Bundle args = this.getArguments();
        if (args != null) {
            // An optional message argument prefills the tweet text; without arguments the text
            // starts empty.
            message = args.getString("message", "");

            if (args.containsKey("EXTRA_INTENT_IMAGE_PATH")) {
            }
        }

        mPrefs = Prefs.getInstance(getActivity());
        mWebView = (CustomWebView) getView().findViewById(R.id.webview);
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Keeps the WebView from remembering what is typed into the login form.
        mWebView.getSettings().setSaveFormData(false);

        twitter_layout = (View) getView().findViewById(R.id.twitter_layout);

        // This client holds only the consumer credentials until a stored access token is applied
        // at the end of this method.
        mTwitter = new TwitterFactory().getInstance();
        mTwitter.setOAuthConsumer(KEY, SECRET);

        mText = (EditText) getView().findViewById(R.id.twitter_text);
        mCounter = (TextView) getView().findViewById(R.id.twitter_counter);
        mTweet = (Button) getView().findViewById(R.id.twitter_tweet);

        mText.setText(message);
        mText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // Recounts on every edit so the counter and the tweet button follow the text.
                updateCounter();
            }

        });

        // Initial count for the prefilled message, since setText ran before the watcher was
        // attached.
        updateCounter();
        mTweet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Indeterminate, non-cancelable dialog, so the user waits until the post finishes.
                final ProgressDialog progressDialog = ProgressDialog.show(
                        getActivity(), "",
                        getString(R.string.Twitter_sending), true, false);
                // Disabled while a post is pending to prevent a second tweet; it is re-enabled on
                // the UI thread after the attempt, whatever its outcome.
                mTweet.setEnabled(false);
                final Timer t = new Timer();
                // The Timer runs the network call on its own thread after a one-second delay.
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // One-shot: cancelling lets the timer thread end after this run.
                        t.cancel();
                        try {
                            String msg = mText.getText().toString().trim();
                            mTwitter.updateStatus(msg);
                            toast(getString(R.string.Twitter_successful), true);
                        } catch (TwitterException e) {
                            e.printStackTrace();
                            // Rate-limit refusals get their own message; every other Twitter error
                            // gets the generic one.
                            if (e.getMessage().contains(LIMIT_REACHED)) {
                                toast(getString(R.string.Twitter_error_limit), false);
                            } else {
                                toast(getString(R.string.Twitter_error), false);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            toast("Error while Tweeting: check your credentials", false);
                        }

                        // The fragment may have been detached during the network call, so the
                        // button is touched only while an activity is still attached.
                        android.app.Activity activity = Twitter_F.this
                                .getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTweet.setEnabled(true);
                                }
                            });
                        }
                        progressDialog.dismiss();
                    }
                }, 1000);
            }
        });

        mLogin = (Button) getView().findViewById(R.id.twitter_login);
        mLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The button label doubles as the state: the login text starts OAuth, any other
                // text logs out.
                if (((Button) v).getText().equals(
                        getString(R.string.login))) {

                    progressDialogLogin = new ProgressDialog(getActivity());
                    progressDialogLogin.setMessage("Connecting to Twitter...");
                    progressDialogLogin.setCancelable(true);
                    // Backing out of the dialog returns to the compose form.
                    progressDialogLogin.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showTwitter();
                        }
                    });
                    progressDialogLogin.show();

                    AsyncTask<Void, Void, String> loginTask = new AsyncTask<Void, Void, String>() {

                        @Override
                        protected String doInBackground(Void... params) {
                            try {
                                // A fresh client for each attempt, so no earlier request or access
                                // token carries into the new OAuth flow.
                                mTwitter = new TwitterFactory()
                                        .getInstance();
                                mTwitter.setOAuthConsumer(KEY, SECRET);

                                if (MODE == MODE_TYPE.DESKTOP) {
                                    mRequestToken = mTwitter
                                            .getOAuthRequestToken(DESKTOP_CALLBACK);
                                } else {
                                    mRequestToken = mTwitter
                                            .getOAuthRequestToken();
                                }
                                // This is the URL the WebView will load; any exception while
                                // fetching the token yields null instead.
                                return mRequestToken.getAuthenticationURL();
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    return null;
                                } catch (Exception e2) {

                                }
                            }
                            return null;
                        }

                        protected void onPostExecute(String url) {
                            // Runs on the UI thread; a rejected result closes the login dialog and
                            // tells the user the site is unreachable.
                            if (DataUtil.isStringEmpty(url)) {
                                // Try again later
                                manageDialogLogin();
                                toast(getString(R.string.Twitter_website_down), false);
                            } else {
                                // The progress dialog stays up until the first page finishes
                                // loading, where onPageFinished dismisses it.
                                mWebView.loadUrl(url);
                                twitter_layout.setVisibility(View.GONE);
                                mWebView.setVisibility(View.VISIBLE);
                                mWebView.requestFocus(View.FOCUS_DOWN);
                            }
                        }
                    };

                    loginTask.execute();
                } else {
                    // Logout
                    mText.setEnabled(false);
                    mTweet.setEnabled(false);
                    ((Button) v).setText(R.string.login);
                    mLogin.setTypeface(null, Typeface.BOLD);

                    // Removing both stored tokens makes the startup check and updateCounter treat
                    // the user as logged out; clearing cookies and cache keeps the next login from
                    // reusing the old web session.
                    mPrefs.remove(PREFS_ACCESS_TOKEN);
                    mPrefs.remove(PREFS_ACCESS_TOKEN_SECRET);
                    clearWebviewCache();

                    // The next login click builds a new client, so this shut-down instance is not
                    // used for signing in again.
                    mTwitter.shutdown();
                }
            }
        });

        // Restores a saved session on start: the button switches to logout and the stored token
        // pair is applied to mTwitter.
        if (mPrefs.contains(PREFS_ACCESS_TOKEN)
                && mPrefs.contains(PREFS_ACCESS_TOKEN_SECRET)) {
            mLogin.setText(R.string.logout);
            mLogin.setTypeface(null, Typeface.NORMAL);
            mText.setEnabled(true);
            // A prefilled message over the limit keeps tweeting off; a 150-character message gives
            // -10 and the button stays disabled.
            if (TWITTER_MAX_CHARS - message.length() >= 0) {
                mTweet.setEnabled(true);
            }

            mTwitter.setOAuthAccessToken(new AccessToken(mPrefs.get(
                    PREFS_ACCESS_TOKEN, ""), mPrefs.get(
                            PREFS_ACCESS_TOKEN_SECRET, "")));

        }
    }

    /**
     * Keeps OAuth navigation inside mWebView and drives the token exchange from the pages it sees.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true means the WebView does not handle the URL itself: every URL is loaded
            // into this same view except the DESKTOP callback, which is parsed rather than loaded.
            if (MODE == MODE_TYPE.CLIENT && url.startsWith(CLIENT_CALLBACK)) {
                view.loadUrl(url);
            } else if (MODE == MODE_TYPE.DESKTOP
                    && url.startsWith(DESKTOP_CALLBACK)) {

                manageCallbackDesktop(url);

            } else {

                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each finished page closes the login progress dialog if it is still showing.
            manageDialogLogin();
            if (MODE == MODE_TYPE.DESKTOP) {
                if (url.startsWith(DESKTOP_CALLBACK)) {
                    manageCallbackDesktop(url);
                } else if (url.startsWith(CLIENT_CALLBACK_AFTER_LOGIN)) {
                    showTwitter();
                }
            } else {
                if (url.startsWith(CLIENT_CALLBACK_AFTER_LOGIN)) {
                    // In CLIENT mode the page shown once the user allowed the app triggers the
                    // token exchange without a verifier.
                    requestToken(null);
                }
            }

            super.onPageFinished(view, url);
        }
    };

    /**
     * Shows the remaining characters, switches the counter color once 10 or fewer remain, and
     * disables tweeting below zero; 145 characters show -5 and disable the button, while 0 to 140
     * remaining re-enable it only when a token pair is stored.
     */
    private void updateCounter() {
        String message = mText.getText().toString();
        int lenght = TWITTER_MAX_CHARS - message.length();
        mCounter.setText(String.valueOf(lenght));
        if (lenght > 10) {
            mCounter.setTextColor(Color.WHITE);
        } else {
            mCounter.setTextColor(0xFFFFCE00);
        }

        if (lenght < 0) {
            mTweet.setEnabled(false);
        } else if (mPrefs.contains(PREFS_ACCESS_TOKEN)
                && mPrefs.contains(PREFS_ACCESS_TOKEN_SECRET)) {
            mTweet.setEnabled(true);
        }

        return;
    }

    /**
     * Removes all WebView cookies and the cache so a later login starts without the previous
     * session.
     */
    private void clearWebviewCache() {
        CookieManager.getInstance().removeAllCookie();
        mWebView.clearCache(true);
    }

    /**
     * Called from background threads and dialog callbacks, so the view switch is posted to the UI
     * thread and skipped when the fragment has no activity.
     */
    private void showTwitter() {
        android.app.Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.stopLoading();
                mWebView.clearView();
                mWebView.setVisibility(View.GONE);
                twitter_layout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Does nothing before any login click, when the dialog was never created, or once it is
     * already closed.
     */
    private void manageDialogLogin() {
        if (progressDialogLogin != null) {
            if (progressDialogLogin.isShowing()) {
                progressDialogLogin.dismiss();
            }
        }
    }

    /**
     * Handles the DESKTOP callback: an oauth_verifier parameter starts the token exchange, a
     * denied parameter returns to the form, and a URL with neither is ignored.
     */
    private void manageCallbackDesktop(String url) {
        Uri uri = Uri.parse(url);

        String oauth_verifier = uri
                .getQueryParameter("oauth_verifier");
        if (oauth_verifier != null) {

            requestToken(uri.getQueryParameter("oauth_verifier"));

        } else {
            String denied = uri.getQueryParameter("denied");
            if (denied != null) {
                showTwitter();
            }
        }
    }

    /**
     * Trades mRequestToken for an access token in the background; the CLIENT flow passes a null
     * verifier, the DESKTOP callback a non-null one.
     */
    private void requestToken(final String oauth_verifier) {

        // Non-cancelable, so it stays until onPostExecute dismisses it after the exchange.
        final ProgressDialog progressDialog = ProgressDialog.show(
                getActivity(),
                "",
                getString(R.string.Request_x_user_token,
                        getString(R.string.Twitter)), true, false);

        AsyncTask<Void, Void, Void> loginTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                AccessToken accessToken = null;
                try {
                    // A TwitterException leaves accessToken null, which is handled as a failed
                    // login below.
                    if (oauth_verifier == null) {
                        accessToken = mTwitter
                                .getOAuthAccessToken(mRequestToken);
                    } else {
                        accessToken = mTwitter.getOAuthAccessToken(
                                mRequestToken, oauth_verifier);
                    }
                } catch (TwitterException e) {
                    e.printStackTrace();
                }

                if (accessToken != null) {
                    toast(getString(R.string.Login_successful), true);

                    // The persisted pair is what later runs of initDataset and updateCounter check
                    // to treat the user as logged in.
                    mPrefs.put(PREFS_ACCESS_TOKEN,
                            accessToken.getToken());
                    mPrefs.put(
                            PREFS_ACCESS_TOKEN_SECRET,
                            accessToken.getTokenSecret());

                    mTwitter.setOAuthAccessToken(accessToken);
                    android.app.Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mText.setEnabled(true);
                                mLogin.setText(R.string.logout);
                                // Recounting here enables the tweet button now that the tokens are
                                // stored, provided the text fits the limit.
                                updateCounter();
                                mLogin.setTypeface(null,
                                        Typeface.NORMAL);
                            }
                        });
                    }

                } else {
                    toast(getString(R.string.Error_access_x_account, getString(R.string.Twitter)), false);
                    // After a failed exchange, cookies and cache are cleared through the WebView's
                    // own thread.
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            clearWebviewCache();
                        }
                    });
                }
                // Both outcomes hide the WebView and return to the form.
                showTwitter();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                progressDialog.dismiss();
            };
        };

        loginTask.execute();
    }

    /**
     * Shows an INFO crouton on success and an ALERT one otherwise; it can be called from any
     * thread and is silently dropped if the fragment is detached.
     */
    private void toast(final String text, final boolean success) {
        android.app.Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    Crouton.showText(Twitter_F.this.getActivity(), text,
                            Style.INFO);
                } else {
                    Crouton.showText(Twitter_F.this.getActivity(), text,
                            Style.ALERT);
                }
            }
        });
    }

    /**
     * Relayouts the WebView when one exists; before initDataset runs, mWebView is still null.
     */
    public void refresh() {

        if (mWebView != null) {
            mWebView.requestLayout();
        }
    }

}
