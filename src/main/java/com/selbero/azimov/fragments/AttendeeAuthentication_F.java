/*
 * A login screen that reads a username and password and sends them through SyncLoginRequest. Login
 * starts from the login button or the keyboard's Go action on the password field. On success it
 * sends the INTENT_ACTION_LOGIN broadcast; on a network error it shows an alert Crouton. An
 * account-help button appears only when at least one of three settings (forgot-password URL,
 * support email, sign-up URL) is non-empty. The button opens a dialog that lists only the options
 * that are set and acts on the one chosen.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.services.SyncLoginRequest;
import com.selbero.azimov.util.Util;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.util.ArrayList;

public class AttendeeAuthentication_F extends Azimov_F {

    /**
     * Read only when login runs, so whatever is in the fields at that moment is sent.
     */
    private EditText mUsernameET;
    private EditText mPasswordET;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attendee_authentication, container, false);
    }

    /**
     * Views are looked up through getView, so this must run after onCreateView has inflated the
     * layout.
     */
    @Override
    protected void initDataset(Bundle savedInstanceState) {
        initGA();

        mUsernameET = (EditText) getView().findViewById(R.id.username);
        mPasswordET = (EditText) getView().findViewById(R.id.password);
        mPasswordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only IME_ACTION_GO is consumed; other actions return false and keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                    handled = true;
                }
                return handled;
            }
        });

        Button accountHelpView = (Button) getView().findViewById(R.id.account_help);
        // Read once here; the dialog and its click handler use these captured values, not fresh
        // reads.
        final String configFavoriteSyncForgotPassword = Settings
                .getString("CONFIG_favorite_sync_forgot_password");
        final String configFavoriteSyncEmailSupport = Settings
                .getString("CONFIG_favorite_sync_email_support");
        final String signUpUrl = Settings
                .getString("CONFIG_favorite_sync_new_account");

        // True unless all three settings are empty; for example, only a sign-up URL set still
        // shows the button.
        boolean accountHelpAvailable = !(TextUtils.isEmpty(configFavoriteSyncForgotPassword)
                && TextUtils.isEmpty(configFavoriteSyncEmailSupport) && TextUtils
                    .isEmpty(signUpUrl));

        if (!accountHelpAvailable) {
            accountHelpView.setVisibility(View.GONE);
        } else {

            accountHelpView.setText(getString(R.string.sync_account_help).toUpperCase());
            // show account help
            accountHelpView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showHelpDialog(configFavoriteSyncForgotPassword, configFavoriteSyncEmailSupport,
                            signUpUrl);
                }
            });
        }

        Button loginBtn = (Button) getView().findViewById(R.id.login);
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Builds the option list from whichever settings are non-empty, so a dialog item's index does
     * not map to a fixed action.
     */
    private void showHelpDialog(final String configFavoriteSyncForgotPassword,
            final String configFavoriteSyncEmailSupport, final String signUpUrl) {
        // show account help options
        final Context activityContext = getActivity();

        final AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(R.string.sync_account_help);

        // Options are added in a fixed order: forgot password, email support, sign up. There are
        // at most three.
        final ArrayList<String> items = new ArrayList<String>(3);
        if (!TextUtils.isEmpty(configFavoriteSyncForgotPassword)) {
            items.add(getString(R.string.sync_forgot_password));
        }
        if (!TextUtils.isEmpty(configFavoriteSyncEmailSupport)) {
            items.add(getString(R.string.sync_email_support));
        }
        if (!TextUtils.isEmpty(signUpUrl)) {
            items.add(getString(R.string.sync_new_user_sign_up));
        }

        DialogInterface.OnClickListener share_listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // The tapped item is matched by its label, not its position. For example, with
                // only email support and sign-up set, index 0 is email support and index 1 is sign
                // up.
                if (items.get(item).equals(getString(R.string.sync_forgot_password))) {
                    Util.browser_intent(activityContext, configFavoriteSyncForgotPassword,
                            AttendeeAuthentication_F.this.getString(R.string.open_in_browser_title));
                } else if (items.get(item).equals(getString(R.string.sync_email_support))) {
                    // email support
                    Util.email(activityContext, new String[] {
                        configFavoriteSyncEmailSupport
                    }, null, null, null, null);
                } else if (items.get(item).equals(getString(R.string.sync_new_user_sign_up))) {
                    // sign up
                    Util.browser_intent(getActivity(), signUpUrl,
                            AttendeeAuthentication_F.this.getString(R.string.open_in_browser_title));
                }
            }
        };

        builder.setItems(items.toArray(new String[items.size()]), share_listener);
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    public void login() {

        // The tracking event is sent with an empty label before any request starts.
        GATrackEvent("Login", "", 0);

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard so it does not cover the result or an error Crouton.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        SyncLoginRequest.OnSyncLoginRequest onSyncLoginRequest = new SyncLoginRequest.OnSyncLoginRequest() {

            @Override
            public void onFullyFinished(boolean success) {
                // An unsuccessful result with no network error does nothing in this callback.
                if (success) {
                    getActivity().sendBroadcast(
                            new Intent("com.selbero.azimov.AttendeeAuthentication_Activity.INTENT_ACTION_LOGIN"));
                }
            }

            @Override
            public void onNetworkError() {
                Crouton.showText(getActivity(), R.string.internet_connection_error, Style.ALERT);

            }
        };

        // Values are passed as typed; empty fields go out as empty strings.
        final String username = mUsernameET.getText().toString();
        final String password = mPasswordET.getText().toString();

        SyncLoginRequest.run(getActivity(), onSyncLoginRequest, username, password, false);
    }

    @Override
    public void initGA() {

        // Sets the page label used for this fragment's tracking.
        mGAPageUri = "Multi-Event Picker";
    }
}
