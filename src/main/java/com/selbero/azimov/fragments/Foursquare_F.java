/*
 * Runs a Foursquare sign-in page and a check-in form for one venue inside a fragment. initDataset
 * reads the launch arguments, binds the views, and then does one of two things: it loads the OAuth
 * authenticate URL from getUrl into the WebView, or for action 1 it shows the check-in form.
 * FoursquareWebViewClient watches for a redirect URL that contains an access_token. It packs the
 * token with the client id, action and venue id into a Bundle and hands that Bundle to both host
 * listeners. A check-in sends the typed shout and the last known location through
 * Foursquare.checkIntoPlaceRequest, and meta.code in the JSON reply picks either a success message
 * or an error message that allows a retry. The host activity must implement both
 * OnFoursquareListener and OnFoursquareLoginListener.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.location.AzimovLocationManager;
import com.selbero.azimov.social.Foursquare;
import com.selbero.azimov.social.FoursquareError;
import com.selbero.azimov.util.Util;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Foursquare Fragment
 *
 */
public class Foursquare_F extends Azimov_F {

	private String 					mClientKey;
	private String 					mClientSecret;
	private String 					mPlaceId;
	private String 					mPlaceName;
	/**
	 * Action code from the arguments. Value 1 opens the check-in form when no authentication is
	 * needed, and the code is also copied into the login Bundle.
	 */
	private int 					mAction;
	private String 					mRedirectUri;
	private WebView 				mWebView;
	/**
	 * mNeedsAuth and mAuthOnly are treated alike in this class: if either is set, the web view is
	 * shown and getUrl builds the authenticate URL.
	 */
	private boolean 				mNeedsAuth;
	private boolean 				mAuthOnly;
	private OnFoursquareListener 	mListener;
	private OnFoursquareLoginListener mOnLoginListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_foursquare, container, false);
		return v;
	}

	@Override
	protected void initDataset(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if(args != null)
		{
			// The Parcelable read here is not kept; the calls below pull the remaining settings
			// from the same arguments.
			args.getParcelable("fake");
			mClientKey = args.getString("clientId");
			mClientSecret = args.getString("clientSecret");
			mRedirectUri = args.getString("redirectUrl");
			mNeedsAuth = args.getBoolean("needsAuth");
			mAuthOnly = args.getBoolean("authOnly");
			mAction = args.getInt("action");
			mPlaceId = args.getString("venueId");
			mPlaceName = args.getString("venueName");
		}
		
		// Both casts throw ClassCastException unless the host activity implements both interfaces.
		// They must run before initUiElements, because the web view client captures
		// mOnLoginListener when it is constructed. With the order swapped, the client would hold
		// null and no login would reach the login listener.
		mListener = (OnFoursquareListener) getActivity();
		mOnLoginListener = (OnFoursquareLoginListener) getActivity();
		
		// initUiElements looks every view up through getView(), so initDataset must only run once
		// the layout from onCreateView exists. mPlaceName must also be read before this call so
		// the venue name can be shown.
		initUiElements();
		
		// Authentication has priority over mAction. Only the web view stays visible, and it starts
		// loading the authenticate URL at once.
		if(mAuthOnly || mNeedsAuth)
		{
			setHeaderBarVisible(false);
			setWebViewVisibile(true);
			setMessageLayoutVisible(false, false, false);
			setCheckinLayoutVisible(false);
			mWebView.loadUrl(getUrl());
		}
		else
		{
			// Only action 1 has a screen here; any other value leaves the views as the layout
			// inflated them.
			switch (mAction) {
			case 1:
				showCheckinLayout();
				break;
			}
		}
		
	}

	private View mHeader;
	private Button mCheckInButton;
	private View mCheckInLayout;
	private View mMessageLayout;
	private TextView mSuccess;
	private TextView mWarning;
	private TextView mMessageTextView;
	private ImageView mProgressIndicator;
	private AnimationDrawable mProgressIndicatorDrawable;
	/**
	 * Caches every view the later show/hide helpers use and wires the check-in and cancel buttons.
	 * All of these fields are null until this method has run.
	 */
	private void initUiElements()
	{
		mHeader = getView().findViewById(R.id.header);
		// Web view.
		mWebView = (WebView)getView().findViewById(R.id.webview);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(true);
		// The client is given the login listener as it stands now, which is why the listener
		// fields are set first.
		mWebView.setWebViewClient(new FoursquareWebViewClient(mOnLoginListener));
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		mMessageLayout = getView().findViewById(R.id.messageLayout);
		mProgressIndicator = (ImageView)mMessageLayout.findViewById(R.id.progress);
		// The cast requires the progress ImageView's drawable to be an AnimationDrawable;
		// setProgressIndicatorVisible later starts it.
		mProgressIndicatorDrawable = (AnimationDrawable)mProgressIndicator.getDrawable();
		mSuccess = (TextView)mMessageLayout.findViewById(R.id.success);
		mWarning = (TextView)mMessageLayout.findViewById(R.id.warning);
		mMessageTextView = (TextView)getView().findViewById(R.id.message);
		TextView placeNameTextView = (TextView)getView().findViewById(R.id.placeName);
		// With no venue name in the arguments, the label keeps the text from the layout.
		if(mPlaceName != null)
		{
			placeNameTextView.setText(mPlaceName);
		}
		
		mCheckInLayout = getView().findViewById(R.id.checkinLayout);
		mCheckInButton = (Button)mCheckInLayout.findViewById(R.id.checkInButton);
		mCheckInButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkInCurrentPlace();
			}
		});
		
		Button cancelButton = (Button)mCheckInLayout.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling only notifies the host; the fragment itself changes no view.
				if(mListener!=null)mListener.onFoursquareCancel();
			}
		});
	}

	/**
	 * Catches the OAuth redirect: a URL with an access token is handled in place instead of being
	 * loaded.
	 */
	private class FoursquareWebViewClient extends WebViewClient
	{
		private final OnFoursquareLoginListener mLoginListener;
		
		public FoursquareWebViewClient(OnFoursquareLoginListener loginListener) {
			mLoginListener = loginListener;
        }

		@Override
        public void onPageFinished(WebView view, String url) {
			Log.d("FoursquareWebViewClient","onPageFinished: " + url);
			
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			// Fires for every page start, redirects included, so the host may receive several
			// load-begin calls during one sign-in.
			if(mListener!=null)mListener.onFoursquareLoadBegin();
			
			super.onPageStarted(view, url, favicon);
        }

		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.d("FoursquareWebViewClient","shouldOverrideUrlLoading: " + url);
			
			// true tells the WebView the URL was handled, so the redirect target carrying the
			// token is never loaded. The match is a plain substring test anywhere in the URL.
			boolean result = true;
			if (url.contains("access_token")) {
				// get access token from the callback url
				Bundle values = Util.parseUrl(url);
				values.putString("clientId", mClientKey);
				values.putInt("action", mAction);
				values.putString("venueId", mPlaceId);
				// The token is stored a second time under the oauth_token key, next to
				// access_token.
				values.putString("oauth_token", values.getString("access_token"));
				// The login listener is called first, then onFoursquareLoadEnd, and both get the
				// same Bundle instance.
				if(mLoginListener != null)mLoginListener.onFoursquareLogin(values);
				
				if(mListener!=null)mListener.onFoursquareLoadEnd(values);
				
            } else {
	            // Any other URL falls back to WebViewClient's default decision.
	            result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
            
		}
	}

	public interface OnFoursquareListener{
		/**
		 * Called right before initiating an action.
		 */
		public void onFoursquareLoadBegin();
		
		/**
		 * Called when the access token has been received.
		 * @param values
		 */
		public void onFoursquareLoadEnd(Bundle values);
		
		/**
		 * Called when the checkin is successfully completed.
		 */
		public void onFoursquareCheckinSuccess();
		
		/**
		 * Called when an error occurs.
		 * @param error
		 */
		public void onFoursquareError(FoursquareError error);
		
		/**
		 * Called when the user cancels the action.
		 */
		public void onFoursquareCancel();
	}
	
	public interface OnFoursquareLoginListener{
		/**
		 * Called when the user succesfully logs in.
		 * @param values
		 */
		public void onFoursquareLogin(Bundle values);
	}
	
	/**
	 * Posts the update to the UI thread, whatever thread the request listener calls from. The
	 * check-in button is re-enabled only on error so the user can retry. After a success it stays
	 * disabled, which blocks a second check-in to the same venue.
	 */
	private void setMessage(final String message, final boolean isError)
	{
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mMessageTextView.setText(message);
				mCheckInButton.setEnabled(isError);
				setMessageLayoutVisible(true, false, isError);	
			}
		});
	}
	
	private void hideKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(
	        Context.INPUT_METHOD_SERVICE);
        // Uses the message view's window token to close the soft keyboard opened for the shout
        // field.
        inputManager.hideSoftInputFromWindow(mMessageTextView.getWindowToken(), 0);
	}
	
	/**
	 * Shows the spinner, disables the button and sends the check-in. It bails out early, restoring
	 * the button, when no location fix is available yet.
	 */
	private void checkInCurrentPlace()
	{
		hideKeyboard();
		setMessageLayoutVisible(false, true, false);
		EditText checkInMessageTextView = (EditText)getView().findViewById(R.id.checkInMessage);
		String checkInMessage = checkInMessageTextView.getText().toString();
		
		// Disabled while the request is in flight so repeated taps cannot send duplicate
		// check-ins; setMessage re-enables it on failure.
		mCheckInButton.setEnabled(false);
		
		// These credentials come from Settings, not from the client id and secret passed in the
		// arguments.
		String clientKey =  Settings.getString("AUTH_foursquare_key");
		String clientSecret = Settings.getString("AUTH_foursquare_secret");
		String redirectUrl = Settings.getString("AUTH_foursquare_redirect_url");
		// An empty or missing stored redirect URL falls back to the configured default.
		if(TextUtils.isEmpty(redirectUrl))
		{
			redirectUrl = Settings.getString("CONFIG_foursquare_redirect_url");
		}
		
		AzimovLocationManager locManager = AzimovLocationManager.getInstance(getActivity());
		if(locManager!=null)
		{
			Location loc = locManager.getLastLocation();
			// With no fix yet, the user gets an informational Crouton, the button is re-enabled
			// and the spinner is hidden, so they can tap again later.
			if(loc == null)
			{
				Crouton.showText(getActivity(), R.string.waiting_for_location, Style.INFO);
				mCheckInButton.setEnabled(true);
				setMessageLayoutVisible(false, false, false);
				return;
			}

			Foursquare fs = new Foursquare(getActivity(), clientKey, clientSecret, redirectUrl);
			Bundle params = new Bundle();
			params.putString("venueId", mPlaceId);
			params.putString("shout", checkInMessage);
			// Locale.US keeps a dot as the decimal separator, so the comma reliably splits
			// latitude from longitude. For example 48.8566 and 2.3522 become "48.856600,2.352200"
			// even on a device whose locale writes decimals with a comma.
			params.putString("ll", String.format(Locale.US, "%f,%f", loc.getLatitude(),loc.getLongitude()));
			params.putString("broadcast", "public");
			fs.checkIntoPlaceRequest(params, new Foursquare.OnFoursquareRequestListener() {

				@Override
				public void onFoursquareRequestLoadFail(String errorMessage) {
					setMessage(getString(R.string.could_not_check_in), true);
				}

				@Override
				public void onFoursquareRequestBegin() {
					if(mListener!=null)mListener.onFoursquareLoadBegin();
				}

				@Override
				public void onFoursquareRequestLoad(String jsonString) {

					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						// Success is judged by meta.code in the response body: 200 counts as
						// checked in and any other code as a failure. A body without "meta" throws
						// JSONException, which is reported as a failed check-in.
						int errorCode = jsonObject.getJSONObject("meta").getInt("code");
						String errorMessage;
						if (errorCode == 200)
						{
							// The host is told of the success before the confirmation text is
							// shown.
							if(mListener!=null)mListener.onFoursquareCheckinSuccess();
							errorMessage = getString(R.string.checked_in_success);
							setMessage(errorMessage, false);
						}
						else
						{
							errorMessage = getString(R.string.could_not_check_in);
							setMessage(errorMessage, true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						setMessage(getString(R.string.could_not_check_in), true);
					}
				}
			});
		}
	}

	
	/**
	 * Public so the host can switch to the form after a login; it shows the header and the form,
	 * and hides the web view and the message area.
	 */
	public void showCheckinLayout()
	{
		setHeaderBarVisible(true);
		setWebViewVisibile(false);
		setMessageLayoutVisible(false, false, false);
		setCheckinLayoutVisible(true);
	}
	
	private void setCheckinLayoutVisible(boolean visible)
	{
		mCheckInLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void setWebViewVisibile(boolean visible)
	{
		mWebView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void setHeaderBarVisible(boolean visible)
	{
		mHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Drives the message area in three modes. showMessage wins over showProgresssIndicator, and
	 * isError only matters in message mode. It returns early once the fragment is detached,
	 * because loading an animation needs the activity as context.
	 */
	private void setMessageLayoutVisible(boolean showMessage, boolean showProgresssIndicator, final boolean isError)
	{
		Activity activity = getActivity();
		if(activity == null)
		{
			return;
		}
		
		// The container is made visible in every mode. "Hidden" below means its text parts are
		// hidden, not the layout itself.
		mMessageLayout.setVisibility(View.VISIBLE);
		if(showMessage)
		{
			setProgressIndicatorVisible(false);
			mWarning.setVisibility(isError ? View.VISIBLE :  View.GONE);
			// Exactly one of the warning and success markers is visible, chosen by isError.
			mSuccess.setVisibility(!isError ? View.VISIBLE :  View.GONE);
			mMessageTextView.setVisibility(View.VISIBLE);
			
			Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
			mMessageLayout.startAnimation(anim);
		}
		else if(showProgresssIndicator)
		{
			hideMessageLayoutParts();
			setProgressIndicatorVisible(true);
		}
		else
		{
			// Clearing mode: the container fades in and its text parts are hidden when the
			// animation ends, so it ends up visible but empty.
			setProgressIndicatorVisible(false);
			Animation anim  = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					hideMessageLayoutParts();
				}
			});
			mMessageLayout.startAnimation(anim);
		}
	}
	
	private void hideMessageLayoutParts()
	{
		mWarning.setVisibility(View.GONE);
		mSuccess.setVisibility(View.GONE);
		mMessageTextView.setVisibility(View.GONE);
	}
	
	private void setProgressIndicatorVisible(boolean visible)
	{
		mProgressIndicator.setVisibility(visible ? View.VISIBLE :  View.GONE);
		if(visible)
		{
			// Starting the animation is posted to the view's queue, so it runs after the
			// visibility change has been processed.
			mProgressIndicator.post(new Runnable() {
				
				@Override
				public void run() {
					mProgressIndicatorDrawable.start();
				}
			});
		}
	}
	
	/**
	 * Builds the sign-in URL. When authentication is requested, the result is the OAuth base URL
	 * (the setting, else Foursquare.OAUTH_API_URL) plus "authenticate?" and the encoded client_id,
	 * display=touch, response_type=token and redirect_uri. Otherwise it is only "?" followed by
	 * client_id and display, with no host.
	 */
	String getUrl(){
		
		String url = "";
		
		Bundle parameters = new Bundle();
		parameters.putString("client_id", mClientKey);
        parameters.putString("display", "touch");

        if(mAuthOnly || mNeedsAuth)
        {
        	url += Settings.getString("API_foursquare_oauth_url", Foursquare.OAUTH_API_URL) + "authenticate";
	        parameters.putString("response_type", "token");
	        parameters.putString("redirect_uri", mRedirectUri);	        
        }
        
		url += "?" + Util.encodeUrl(parameters);

		return url;
	}
}
