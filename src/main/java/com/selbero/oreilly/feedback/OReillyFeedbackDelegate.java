/*
 * Supplies the feedback form's rules for login, validation, error text and submission for one
 * feedback service. setContext must run first, because it creates the preference store and the
 * error-text table that the other methods read. Submission builds an OReillyPostFeedbackRequest
 * from the stored sync username and password. handleFailure and handleSuccess take the resulting
 * codes and keep the shared fav_sync_is_logged_in preference in step with them. The same flag
 * drives requiresLogin, so a refused login makes the form ask for credentials again.
 */
package com.selbero.oreilly.feedback;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.favorites.FeedbackAnswer;
import com.selbero.azimov.view.FeedbackViewGroup;

import java.util.ArrayList;

public class OReillyFeedbackDelegate implements FeedbackViewGroup.FeedbackDelegate {

    private static final String TAG = OReillyFeedbackDelegate.class.getSimpleName();

    private Context mContext;
    private Prefs mPrefs;
    private APIErrorMessages mErrorMessages;

    @Override
    public void setContext(Context context) {
        mContext = context;
        mPrefs = Prefs.getInstance(context);
        mErrorMessages = new APIErrorMessages();
    }

    @Override
    public boolean requiresLogin() {
        // Reads the same flag that the favourite sync bar sets, so a login made there also unlocks
        // feedback.
        return !mPrefs.get("fav_sync_is_logged_in", false);
    }

    @Override
    public void handleFailure(int code, String note) {
        // Codes 3 and 12 mean the credentials were refused and clear the flag. Code 0 leaves the
        // flag alone. Any other code, such as 16, sets the flag to true, as handleSuccess does.
        switch (code) {
            case APIErrorMessages.CODE_AUTHENTICATION_FAILED:
            case APIErrorMessages.CODE_INVALID_CREDENTIALS:
                mPrefs.put("fav_sync_is_logged_in", false);
                break;

            case 0:
                // no verdict on the login (a network or parse failure): the state stays
                break;

            default:
                mPrefs.put("fav_sync_is_logged_in", true);
                break;
        }
    }

    @Override
    public void handleSuccess() {
        mPrefs.put("fav_sync_is_logged_in", true);
    }

    @Override
    public String interpretErrorMsg(int code, String note) {
        // The note is ignored, and only the numeric code picks the text, through APIErrorMessages.
        String msg = mErrorMessages.getErrorMessage(code);
        return msg;
    }

    @Override
    public boolean allowsRepost() {
        return true;
    }

    @Override
    public int getDialogTitle() {
        return R.string.feedback_dialog_title;
    }

    @Override
    public int getDialogConfirmation() {
        return 0;
    }

    @Override
    public boolean shouldShowConfirmation() {
        return false;
    }

    @Override
    public boolean hasAnsweredMandatoryQuestions(ArrayList<View> inputs) {
        // Returns true as soon as one RatingBar has a rating above zero. Other view types are
        // skipped, and an empty list or all-zero ratings give false. For example, bars rated 0 and
        // 3 give true at the second bar.
        boolean isAnswered = false;
        for(View view: inputs) {

            if (view instanceof RatingBar) {
                RatingBar rating = (RatingBar) view;

                if (rating.getRating() > 0.0f) {
                    isAnswered = true;
                    break;
                }
            }
        }

        return isAnswered;
    }

    @Override
    public Runnable createSubmissionHandler(final Context context,
                                            final int eventSerial,
                                            final ArrayList<FeedbackAnswer> answers,
                                            final FeedbackViewGroup.FeedbackResultListener resultListener) {
        // Replaces the context set by setContext, so later error texts are looked up through this
        // one.
        mContext = context;
        Runnable request;
        // Any exception while reading credentials, converting the original serial or building the
        // request falls to the catch. The catch returns a Runnable that reports failure code 0
        // with the exception text, so the caller gets a Runnable in either case.
        try {

            String username = mPrefs.get("fav_sync_username", "");
            String password = mPrefs.get("fav_sync_password", "");

            // Get the original serial for the event
            int scheduleId = Integer.parseInt(Event.getOriginalSerial_from_serial(eventSerial));
            request = new OReillyPostFeedbackRequest(context, scheduleId, username, password, answers, resultListener);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            request = new Runnable() {

                @Override
                public void run() {
                    resultListener.onFailure(0, e.toString());
                }
            };
        }

        return request;
    }

    /**
     * Maps the service's numeric error codes to localized text. Only codes 3 and 20 have their own
     * strings; every other code, for example 12 or 0, gets the general error text.
     */
    private class APIErrorMessages {
        static final int CODE_POST_REQUIRED = 1;
        static final int CODE_JSON_PARSE_ERROR = 2;
        static final int CODE_AUTHENTICATION_FAILED = 3;
        static final int CODE_RECORD_NOT_FOUND = 4;
        static final int CODE_UNKNOWN_ACCESS_KEY = 6;

        static final int CODE_MISSING_KEY_GRADE = 10;
        static final int CODE_MISSING_KEY_EVENT = 11;
        static final int CODE_INVALID_CREDENTIALS = 12;
        static final int CODE_EVAL_NOT_PERMITTED = 15;
        static final int CODE_NOT_REGISTERED = 16;
        static final int CODE_SESSION_EVAL_NOT_PERMITTED = 17;
        static final int CODE_SELF_EVAL_NOT_PERMITTED = 18;
        static final int CODE_UNABLE_TO_SAVE = 20;

        String getErrorMessage(int code) {
            Resources res = mContext.getResources();
            String msg;
            switch(code) {

                case CODE_AUTHENTICATION_FAILED:
                    msg = res.getString(com.selbero.oreilly.R.string.oreilly_feedback_authentication_error);
                    break;

                // Code 20 is shown with the missing-rating text.
                case CODE_UNABLE_TO_SAVE:
                    msg = res.getString(com.selbero.oreilly.R.string.oreilly_feedback_missing_rating);
                    break;

                default:
                    msg = res.getString(com.selbero.oreilly.R.string.oreilly_feedback_general_error);
            }
            return msg;
        }

    }

}
