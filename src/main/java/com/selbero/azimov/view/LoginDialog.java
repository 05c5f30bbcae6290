/*
 * Shows a login dialog whose custom layout has username, password and confirmation-code fields
 * plus an optional message. The login button checks the fields and passes either a code or a
 * username and password to the listener. If the needed fields are empty, it shows an alert and
 * reports this to the listener instead. Both buttons close the dialog, and the listener may be
 * null.
 */
package com.selbero.azimov.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selbero.azimov.R;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

public class LoginDialog extends AlertDialog {

    private EditText mUsernameET;
    private EditText mPasswordET;
    private EditText mTokenET;
    private boolean mShowEmptyPasswordToast;
    private boolean mCheckUsername;
    private OnLoginDialogListener mListener;
    private View mCustomView;

    public LoginDialog(final Activity activity, OnLoginDialogListener listener) {
        super(activity);
        mListener = listener;
        // By default the username is required and an empty-field alert is shown, until
        // setUsernameVisible or setShowAllMessages change this.
        mCheckUsername = true;
        mShowEmptyPasswordToast = true;
        LayoutInflater factory = LayoutInflater.from(activity);
        mCustomView = factory.inflate(R.layout.sync_login, null);
        setView(mCustomView);

        mUsernameET = (EditText) mCustomView.findViewById(R.id.sync_username);
        mPasswordET = (EditText) mCustomView.findViewById(R.id.sync_password);
        mTokenET = (EditText) mCustomView.findViewById(R.id.sync_conf_code);

        setTitle(R.string.login_to_your_account);
        // The two-argument setButton sets the positive button, and setButton2 below sets the
        // negative one.
        setButton(activity.getString(R.string.login), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String username = mUsernameET.getText().toString();
                String password = mPasswordET.getText().toString();
                String token = mTokenET.getText().toString();
                // A code takes priority: if all three fields are filled, only the code is sent.
                // Without a code, the password is always needed, and the username is needed only
                // while mCheckUsername is true. For example, with the username hidden and only a
                // password typed, the second branch sends an empty username.
                if (!TextUtils.isEmpty(token)) {
                    if (mListener != null)
                        mListener.onLoginClick(null, null, token);
                } else if ((!TextUtils.isEmpty(username) && mCheckUsername || !mCheckUsername)
                        && !TextUtils.isEmpty(password)) {
                    if (mListener != null)
                        mListener.onLoginClick(username, password, null);
                } else {
                    // The alert can be turned off, but the listener is still told about the empty
                    // fields.
                    if (mShowEmptyPasswordToast)
                        Crouton.showText(activity, R.string.login_password_error, Style.ALERT);
                    if (mListener != null)
                        mListener.onEmptyUsernameOrPassword();
                }
                // The dialog closes after every branch, including a failed check, so a retry means
                // showing the dialog again.
                dismiss();
            }
        });

        setButton2(activity.getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null)
                    mListener.onCancelClick();
                dismiss();
            }
        });
    }

    /**
     * Affects only the alert; onEmptyUsernameOrPassword is still called.
     */
    public void setShowAllMessages(boolean show) {
        mShowEmptyPasswordToast = show;
    }

    public interface OnLoginDialogListener {
        /**
         * Gets either a code with null username and password, or a username and password with a
         * null code; the username may be empty when its check is off.
         */
        public void onLoginClick(String username, String password, String token);

        public void onEmptyUsernameOrPassword();

        public void onResetPasswordClick();

        public void onCreateAccountClick();

        public void onCancelClick();
    }

    public void setUsernameVisible(boolean visible) {
        // Hiding the username also drops the need for it, so a password alone is enough to log in.
        mCheckUsername = visible;
        View container = mCustomView.findViewById(R.id.username_container);
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMessage(CharSequence message) {
        // The message is shown in the custom layout's own TextView. Null hides it, while an empty
        // string leaves it visible but blank.
        final TextView messageTv = (TextView) mCustomView.findViewById(R.id.message);
        if (message == null)
            messageTv.setVisibility(View.GONE);
        else
            messageTv.setVisibility(View.VISIBLE);
        messageTv.setText(message);
    }
}
