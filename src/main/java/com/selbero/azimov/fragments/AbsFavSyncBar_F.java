/*
 * Abstract fragment for a favorites bar with login, logout and sync buttons. The account work
 * itself is left to subclasses through isLoggedIn, login, logout and sync. initDataset binds the
 * buttons, builds the shared login progress dialog and shows a one-time tooltip on the login
 * button, and onResume then picks which buttons are visible from the login state. The login dialog
 * checks the entered credentials, can ask to clear favorites for a different user through
 * overridable hooks, and hands off to login. The host activity must implement
 * OnFavoriteBarChangedListener, which updateList notifies, and must be an Azimov_Activity for
 * initGA.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFavoriteBarChangedListener;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.TooltipUtil;
import com.selbero.azimov.util.ViewUtil;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

public abstract class AbsFavSyncBar_F extends Azimov_F {

	private final static String TAG = "AbsFavoriteBar_F";
	
	/**
	 * Preference key whose presence alone marks the login tooltip as already shown; the stored
	 * value is never read.
	 */
	private static final String PREF_TOOLTIP_SHOWN_LOGIN_TO_SYNC = "pref_tooltip_shown_login_to_sync";
	
	protected Context mContext;
	
	protected Button mLoginBtn;
	protected Button mLogoutBtn;
	protected Button mSyncBtn;
	protected View mSeparator;

	private OnFavoriteBarChangedListener mListener;

	/**
	 * Created once in initDataset and reused by startProgressIndicator and stopProgressIndicator,
	 * so neither may be called before initDataset has run.
	 */
	protected ProgressDialog mLoginProgressDialog;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_favoritesbar, container,
				false);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		try {
			mListener = (OnFavoriteBarChangedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFavoriteBarChangedListener");
		}
	}
	

	@Override
	protected void initDataset(Bundle savedInstanceState) {
		// The page URI is built first; it reads the host activity, so the fragment must already be
		// attached.
		initGA();
		mContext = getActivity();
		mLoginBtn = (Button) getView().findViewById(R.id.login_btn);
		mLoginBtn.setOnClickListener(getLoginListener());
		
		mLogoutBtn = (Button) getView().findViewById(R.id.logout_btn);
		mLogoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbsFavSyncBar_F.this.logout();
			}
		});
		
		mSyncBtn = (Button) getView().findViewById(R.id.sync_btn);
		mSyncBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbsFavSyncBar_F.this.sync();
			}
		});
		
		mSeparator = getView().findViewById(R.id.separator);
		
		mLoginProgressDialog = new ProgressDialog(mContext);
		mLoginProgressDialog.setMessage(getString(R.string.login) + "...");
		mLoginProgressDialog.setIndeterminate(true);
				
		// show tooltip once
		mLoginBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Unregisters on the first layout pass, so the check below runs at most once per
				// initDataset call and not on every later relayout.
				mLoginBtn.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				// do not show if button is invisible
				if (!mLoginBtn.isShown()) {
					return;
				}
				
				// Runs only while the key is absent, and the key is written right after, so later
				// launches skip the tooltip. The button's measured height is only known after
				// layout, which is why this waits for a layout pass.
				if (!Prefs.getInstance(getActivity()).contains(PREF_TOOLTIP_SHOWN_LOGIN_TO_SYNC)) {
					String message = getActivity().getString(R.string.favorites_tootlip_login_to_sync);
					TooltipUtil.showTooltipGoldBottomCenter(getActivity(), mLoginBtn.getMeasuredHeight(), message);
					Prefs.getInstance(getActivity()).put(PREF_TOOLTIP_SHOWN_LOGIN_TO_SYNC, 1);
				}
			}
		});
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so a login or logout made elsewhere shows when the fragment
		// comes back to the foreground.
		if (isLoggedIn()) {
			updateBtnsOnLoggedIn();
		} else {
			updateBtnsOnLoggedOut();
		}
	}


	protected View.OnClickListener getLoginListener() {
		return new View.OnClickListener() {
			public void onClick(View view) {
				showLoginDialog();
			}
		};
	}

	
	protected void showLoginDialog() {		
		// AlertDialog closes on either button. An empty username or password therefore only shows
		// a Crouton, and the user has to reopen the dialog.
		AlertDialog loginDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.login_to_your_account)
				.setView(getLoginDialogView())
				.setPositiveButton(R.string.login,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								final String username = ((EditText) ((Dialog) dialog)
										.findViewById(R.id.sync_username))
										.getText().toString();
								final String password = ((EditText) ((Dialog) dialog)
										.findViewById(R.id.sync_password))
										.getText().toString();

								if (TextUtils.isEmpty(username)
										|| TextUtils.isEmpty(password)) {
									Crouton.showText(getActivity(),
											R.string.login_password_error,
											Style.INFO);
								} else {
									// When the subclass reports a different account, the user must
									// confirm first. On confirm, favorites are removed, the host
									// is told to refresh, and only then does login run with the
									// captured credentials. Cancel changes nothing and no login
									// happens.
									if (needToRemoveFavForNewUser(username)) {
										new AlertDialog.Builder(mContext)
												.setTitle(
														R.string.multiple_accounts_title)
												.setMessage(
														R.string.multiple_accounts_text)
												.setPositiveButton(
														R.string.multiple_accounts_positive,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																removeFavForNewUser();
																updateList();
																AbsFavSyncBar_F.this.login(username, password);
															}
														})
												.setNegativeButton(R.string.cancel, null)
												.show();
									} else {
										AbsFavSyncBar_F.this.login(username, password);
									}
								}
							}
						}).setNegativeButton(R.string.cancel, null).create();
		loginDialog.show();
		
		// Runs after show() because the dialog's content, including the inflated login layout with
		// its signup and forgot-password views, is only installed once the dialog is shown.
		configureLoginDialog(loginDialog);
	}
	
	/**
	 * Hook that returns false by default, so the base class always logs in directly; a subclass
	 * returns true to require the confirm-and-clear step.
	 */
	protected boolean needToRemoveFavForNewUser(String username) {
		return false;
	}
	
	protected View getLoginDialogView() {
		LayoutInflater factory = LayoutInflater.from(mContext);
		View loginLayout = factory.inflate(R.layout.sync_login, null);
		return loginLayout;
	}
	
	
	protected void configureLoginDialog(Dialog dialog) {
		// Both URLs come from app configuration and are bound to the two link views in the login
		// layout.
		String signUpUrl = Settings.getString("CONFIG_favorite_sync_new_account");
		TextView signUpTv =	(TextView) dialog.findViewById(R.id.signup);
		ViewUtil.linkTextViewToWebsite(mContext, signUpTv, signUpUrl, R.string.sync_new_user_sign_up);
		
		String forgotPwdUrl = Settings.getString("CONFIG_favorite_sync_forgot_password");
		TextView forgotPwdTv =	(TextView) dialog.findViewById(R.id.forgotPassword);
		ViewUtil.linkTextViewToWebsite(mContext, forgotPwdTv, forgotPwdUrl, R.string.sync_forgot_password);
	}

	public void updateBtnsOnLoggedIn() {		
		mLoginBtn.setVisibility(View.GONE);
		mLogoutBtn.setVisibility(View.VISIBLE);
		
		// The sync button and separator become visible only when the config flag is true.
		// Otherwise they keep their previous visibility, which after updateBtnsOnLoggedOut is
		// GONE.
		if (Settings.getBoolean("CONFIG_show_favorite_sync_button", false)) {
			mSeparator.setVisibility(View.VISIBLE);
			mSyncBtn.setVisibility(View.VISIBLE);
		}
	}

	public void updateBtnsOnLoggedOut() {		
		mLoginBtn.setVisibility(View.VISIBLE);
		mLogoutBtn.setVisibility(View.GONE);
		mSyncBtn.setVisibility(View.GONE);
		mSeparator.setVisibility(View.GONE);		
	}
	

	protected abstract boolean isLoggedIn();
	
	protected abstract void logout();
	
	protected abstract void login(String username, String password);
	
	protected abstract void sync();
	
	/**
	 * Hook that does nothing by default; it is only called from the multiple-accounts
	 * confirmation.
	 */
	protected void removeFavForNewUser() {
	}
	
	protected void updateList() {
		// Notifies the host activity captured in onAttach.
		mListener.onFavoriteBarChanged();
	}

	protected void startProgressIndicator() {
		mLoginProgressDialog.show();
	}
	
	protected void stopProgressIndicator() {
		mLoginProgressDialog.dismiss();
	}

	
	@Override
	protected void initGA() {
		// The URI has the form "<pid>/<title>"; the cast throws if the host is not an
		// Azimov_Activity.
		this.mGAPageUri = Model.getPid(getActivity())
				+ "/"
				+ ((Azimov_Activity) getActivity()).getAzimovTitle();
	}
}
