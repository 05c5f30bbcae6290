/*
 * Builds a vertical feedback form for one event from question rows in the local SQLite database,
 * fills in any answers already stored, and submits the answers on a background thread. The
 * constructor picks a FeedbackDelegate first, then addForms fills mQuestionSet, the parallel lists
 * mInputForms and mAnswers and the saved-answer flag; the thank-you note and both buttons read
 * that state to set their initial visibility. A submit click goes through the delegate's checks
 * and an optional login or confirmation dialog, then sendFeedbacks copies view values into
 * mAnswers and starts the delegate's Runnable. DefaultFeedbackResultListener carries the outcome
 * back to the UI thread, where it saves answers and switches between form and thank-you views.
 */
package com.selbero.azimov.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.FeedbackQuestionSet;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.favorites.FeedbackAnswer;
import com.selbero.azimov.services.PostFeedbackRequest;
import com.selbero.azimov.util.DataUtil;
import com.selbero.azimov.util.NetworkUtil;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.util.ArrayList;

public class FeedbackViewGroup extends LinearLayout {

    private static final String TAG = FeedbackViewGroup.class.getSimpleName();

    /**
     * Returns the event's question-set reference; the event serial is bound as a string argument.
     */
    private static String QST_SET_QUERY = "SELECT feedback_set_ref FROM event WHERE serial = ?";

    /**
     * Upper bound passed to setMax on every rating bar; with a step size of 1 the rating is read
     * back as a whole number.
     */
    private static int MAX_RATING = 5;

    /**
     * Input views in question order; index i here belongs to the answer at index i in mAnswers,
     * which readAnswers relies on.
     */
    private ArrayList<View> mInputForms = new ArrayList<View>();

    /**
     * One answer per question of a supported type; entries for other types are removed in addForms
     * so this list stays aligned with mInputForms.
     */
    private ArrayList<FeedbackAnswer> mAnswers = new ArrayList<FeedbackAnswer>();

    private FeedbackQuestionSet mQuestionSet;

    private Button mSubmitButton;

    private Button mReSubmitButton;

    private View mThankyouNotes;

    private Activity mActivity;

    private Prefs mPrefs;

    private int mEventSerial;
    
    private LinearLayout mFormsWrapper;
    
    /**
     * Set in addForms when any question already has a stored answer; it decides the starting
     * visibility of the form, thank-you note, submit and resubmit buttons.
     */
    private boolean mHasOneOfAnswersSavedinDb;
    
    private DefaultFeedbackResultListener mOnResultListener;
    
    private FeedbackDelegate mFeedbackDelegate;

     /** 
      * Answers can report back success or failure, and if there was a failure we may need to show a specific message. */
    public static interface FeedbackResultListener {
        void onSuccess();
        void onFailure(int statusCode, String message);
    }
    
    /** 
     * A delegate allows hooking into the process to modify the result. */
    public static interface FeedbackDelegate {
        void setContext(Context context);
        boolean requiresLogin();
        boolean hasAnsweredMandatoryQuestions(ArrayList<View> forms);
        boolean allowsRepost();
        void handleSuccess();
        void handleFailure(int statusCode, String message);
        boolean shouldShowConfirmation();
        int getDialogTitle();
        int getDialogConfirmation();
        String interpretErrorMsg(int statusCode, String message);
        Runnable createSubmissionHandler(Context context, int feedbackSet, ArrayList<FeedbackAnswer> answers, FeedbackResultListener resultListener);
    }
    
    /**
     * Both callbacks may be invoked off the UI thread, so each posts its work through
     * runOnUiThread before touching views; the activity must be an Azimov_Activity for the
     * indicator cast.
     */
    private class DefaultFeedbackResultListener implements FeedbackResultListener {
        @Override
        public void onSuccess() {
            // On success the stored answers are written, the form and submit button hidden and the
            // thank-you note shown; resubmit appears only when the delegate allows reposting.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Crouton.showText(mActivity, R.string.feedback_submit_successful, Style.INFO);
                    saveAnswersToDb();
                    mFeedbackDelegate.handleSuccess();
                    mThankyouNotes.setVisibility(View.VISIBLE);
                    mSubmitButton.setVisibility(View.GONE);
                    mFormsWrapper.setVisibility(View.GONE);
                    if(mFeedbackDelegate.allowsRepost()) {
                        mReSubmitButton.setVisibility(View.VISIBLE);
                    }
                    ((Azimov_Activity)mActivity).hideActivityIndicator();
                }
            });
            
            
        }
        @Override
        public void onFailure(final int statusCode, final String message) {
            // On failure the submit button is re-enabled and its label restored, so the user can
            // send again; the shown text comes from the delegate's interpretErrorMsg.
            mActivity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    mFeedbackDelegate.handleFailure(statusCode, message);
                    String errorMsg = mFeedbackDelegate.interpretErrorMsg(statusCode, message);
                    Crouton.showText(mActivity, errorMsg, Style.ALERT);
                    mSubmitButton.setEnabled(true);
                    mSubmitButton.setText(R.string.submit);
                    ((Azimov_Activity)mActivity).hideActivityIndicator();
                }
            });    
        }
        
    }
    
    /**
     * Default behaviour: no login, a confirmation dialog, no reposting, one generic failure
     * message, and a PostFeedbackRequest as the submission Runnable.
     */
    public static class DefaultFeedbackDelegate implements FeedbackDelegate {
        
        /**
         * Protected so delegates that extend this class can read resources through it.
         */
        protected Context mContext;
        
        public DefaultFeedbackDelegate(Context ctx) {
            setContext(ctx);
        }
        
        @Override
        public void setContext(Context ctx) {
            mContext = ctx;
        }

        @Override
        public boolean requiresLogin() {
            return false;
        }

        @Override
        public void handleFailure(int statusCode, String message) { }

        @Override
        public void handleSuccess() { }

        @Override
        public String interpretErrorMsg(int statusCode, String message) {
            // return general message
            return mContext.getResources().getString(R.string.feedback_submit_failed); 
        }
        
        @Override
        public boolean allowsRepost() {
            return false;
        }

        @Override
        public int getDialogTitle() {
            return R.string.feedback_dialog_title;
        }

        @Override
        public int getDialogConfirmation() {
            return R.string.feedback_confirmation;
        }

        @Override
        public boolean shouldShowConfirmation() {
            return true;
        }
        
        @Override 
        public boolean hasAnsweredMandatoryQuestions(ArrayList<View> forms) {
            // Returns true as soon as one text box has non-empty text or one rating bar is above
            // zero; other view types are ignored and an empty list gives false. Example: empty
            // text plus a rating of 3 gives true.
            for(View v : forms) {
                if( v instanceof EditText &&
                        !(DataUtil.isStringEmpty(((EditText)v).getText().toString())) ) {
                    return true;
                }
                
                if( v instanceof RatingBar &&
                        ((RatingBar)v).getRating() > 0 ) {
                    return true;
                }
            }
            
            return false;
        }

        @Override
        public Runnable createSubmissionHandler(Context ctx, int feedbackSet, ArrayList<FeedbackAnswer> answers, FeedbackResultListener resultListener) {
            return new PostFeedbackRequest(ctx, feedbackSet, answers, resultListener);
        }
    }

    
    /**
     * Joins the event to its feedback set and that set's question rows; true only if at least one
     * joined row exists, so a set reference with no matching question yields false.
     */
    public static boolean hasQuestionSets(int eventSerial){
        SqliteDB db = Database.getDB();
        Cursor mainCursor = db.query("SELECT event.serial from event JOIN feedback_set JOIN feedback_question "
                + "WHERE event.feedback_set_ref = feedback_set.set_id AND feedback_set.feedback_question_ref = feedback_question.serial "
                + "AND event.serial =?", new String[] { String.valueOf(eventSerial) });
        boolean hasSets = mainCursor.moveToFirst();
        mainCursor.close();
        return hasSets;
    }
    
    /**
     * The delegate is created before the views because addReSubmitButton asks it about reposting;
     * addForms must run before the other add methods since they read mQuestionSet and the
     * saved-answer flag.
     */
    public FeedbackViewGroup(Activity activity, int eventSerial) {
        super(activity);
        
        mActivity = activity;
        mEventSerial = eventSerial;
        
        mOnResultListener = new DefaultFeedbackResultListener();
        mFeedbackDelegate = createFeedbackDelegate();
        mPrefs = Prefs.getInstance(activity);
                
        setOrientation(VERTICAL);
        addForms();
        addThankYouNotes();
        addSubmitButton();
        addReSubmitButton();
    }
    
    protected void addForms(){
        
        mFormsWrapper = new LinearLayout(mActivity);
        mFormsWrapper.setOrientation(VERTICAL);
        
        Cursor mainCursor = getQuestionSetCursor();
        
        // Only the first row's set reference is used.
        if(mainCursor.moveToFirst()){
            
            //Gather question set Id
            int setId = (mainCursor.getInt(mainCursor.getColumnIndexOrThrow("feedback_set_ref")));
            
            //Get all question of the set
            mQuestionSet = new FeedbackQuestionSet(setId);
            
            //Prepare all form views
            for(FeedbackQuestionObj qst : mQuestionSet.getAllQuestions()){

                //Add question title
                addQuestionTitle(qst.getTitle());
                
                // Each answer is keyed by event serial, set id and question serial, and is removed
                // again below if the question type has no input view.
                FeedbackAnswer answer = new FeedbackAnswer(mEventSerial, mQuestionSet.getSetId(), qst.serial());
                
                mAnswers.add(answer);
                
                String storedAnswer = null;

                // A stored answer for any single question marks the whole form as already
                // answered.
                if(answer.doesDbHaveAnswer()) {
                    storedAnswer = answer.getAnswerFromDb();
                    mHasOneOfAnswersSavedinDb = true;
                }
                
                String type = qst.getQstType();

                // Type matching ignores case and surrounding spaces, so " Number " selects a
                // rating bar and "DESCRIPTION" a text box.
                if((type != null) && (type.trim().equalsIgnoreCase("number"))){
                    //Add number rating bar         
                    mInputForms.add(addRatingBar(storedAnswer));
                }else if((type != null) && (type.trim().equalsIgnoreCase("description"))){
                    //Add edit text
                    mInputForms.add(addTextBox(qst.getHint(), storedAnswer));
                }else{
                    // A null or unknown type gets no input view, so its answer is dropped to keep
                    // both lists index-aligned; its title stays on screen.
                    mAnswers.remove(mAnswers.size() - 1);
                }
                //Separator between two questions
                addQuestionSeparator(mFormsWrapper);
            }
          }
        mainCursor.close();
        addView(mFormsWrapper, getFormsLayout());

        // A previously answered form starts hidden; the resubmit button can reveal it.
        if(hasOneOfAnswersSavedInDb()) {
            mFormsWrapper.setVisibility(View.GONE);
        }

    }

    protected boolean hasOneOfAnswersSavedInDb() {
        return mHasOneOfAnswersSavedinDb;
    }

    /**
     * Overridable layout for the forms wrapper, full width and content height by default.
     */
    protected ViewGroup.LayoutParams getFormsLayout() {
        return new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
    }
    

    private void addQuestionTitle(String title) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View ctrl = inflater.inflate(R.layout.feedback_title_row, null, false);
        TextView instruction = (TextView)ctrl.findViewById(R.id.feedback_title);
        instruction.setText(title);

        mFormsWrapper.addView(ctrl, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

    }
    
    private RatingBar addRatingBar(String storedAnswer) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View ctrl = inflater.inflate(R.layout.generic_ratingbar, null, false);
        RatingBar bar = (RatingBar)ctrl.findViewById(R.id.genericRatingBar);
        bar.setMax(MAX_RATING);
        bar.setStepSize(1f);
        // A stored rating is parsed as a float, so "4" becomes 4.0 stars; readAnswers writes
        // ratings as whole-number strings.
        if(!DataUtil.isStringEmpty(storedAnswer)) {
            bar.setRating(Float.valueOf(storedAnswer));
        }

        mFormsWrapper.addView(ctrl, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        
        return bar;
    }
    
    private EditText addTextBox(String hint, String storedAnswer) {
        
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Inflating against mFormsWrapper without attaching keeps the layout parameters from the
        // XML, which the parameterless addView below then uses.
        View ctrl = inflater.inflate(R.layout.feedback_textbox, mFormsWrapper, false);
        EditText editText = (EditText)ctrl.findViewById(R.id.feedbackEditText);
        editText.setHint(hint);
        if(!DataUtil.isStringEmpty(storedAnswer)) {
            editText.setText(storedAnswer);
        }

        mFormsWrapper.addView(ctrl);

        return editText;
    }
    
    /**
     * Empty hook called after every question; subclasses can add a divider to the container.
     */
    protected void addQuestionSeparator(ViewGroup container){
    }


    
    private void addSubmitButton() {
        // Both buttons are created only when the set has at least one question.
        if(mQuestionSet.getAllQuestions().size() > 0){           
            
            mSubmitButton = new AzimovButton(mActivity);
            mSubmitButton.setBackgroundResource(R.drawable.btn_default);
            mSubmitButton.setTextColor(getResources().getColor(R.color.default_btn_text_color));
            mSubmitButton.setTextSize(16);

            
            setSubmitButton(mSubmitButton);
            
            
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;


            mSubmitButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {

                    // Checks run in order: some answer given, network connected, login needed,
                    // confirmation wanted; the first that applies shows its message or dialog and
                    // ends the click.
                    if(!mFeedbackDelegate.hasAnsweredMandatoryQuestions(mInputForms)){
                        Crouton.showText(mActivity, R.string.feedback_answer_missing, Style.INFO);                              
                        
                    } else if (!NetworkUtil.isInternetConnected(mActivity)){
                        Crouton.showText(mActivity, R.string.feedback_internet_connection_required, Style.INFO);      
                        
                    } else if (mFeedbackDelegate.requiresLogin()) {
                        showLoginDialog();
                        
                    } else if (mFeedbackDelegate.shouldShowConfirmation()) {
                        showConfirmationDialog();
                        
                    } else {
                        sendFeedbacks();
                        
                    }

                }
            });
            
            addView(mSubmitButton, params);

            if(hasOneOfAnswersSavedInDb()) {
                mSubmitButton.setVisibility(View.GONE);
            }

        }
        
    }
    
    /**
     * Overridable hook that sets the submit button's label.
     */
    protected void setSubmitButton(Button btn) {
        btn.setText(getResources().getString(R.string.submit));
    }

    
    private void addReSubmitButton() {
        if(mQuestionSet.getAllQuestions().size() > 0){          

            mReSubmitButton = new AzimovButton(mActivity);
            mReSubmitButton.setBackgroundResource(R.drawable.btn_default);
            mReSubmitButton.setTextColor(getResources().getColor(R.color.default_btn_text_color));
            mReSubmitButton.setTextSize(16);

            setReSubmitButton(mReSubmitButton);
            
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;


            mReSubmitButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mFormsWrapper.setVisibility(View.VISIBLE);
                    mReSubmitButton.setVisibility(View.GONE);
                    mSubmitButton.setVisibility(View.VISIBLE);
                    mSubmitButton.setEnabled(true);
                    mSubmitButton.setText(R.string.submit);
                    mThankyouNotes.setVisibility(View.GONE);
                }
            });
            
            addView(mReSubmitButton, params);
            
            // Resubmit starts visible only when the delegate allows reposting and a stored answer
            // exists.
            if(!mFeedbackDelegate.allowsRepost()) {
                mReSubmitButton.setVisibility(View.GONE);
            } else if (!hasOneOfAnswersSavedInDb()){
                mReSubmitButton.setVisibility(View.GONE);
            }
        }
        
    }

    
    protected void setReSubmitButton(Button btn) {
        btn.setText(getResources().getString(R.string.resubmit));
    }

    
    private void showLoginDialog(){
        AlertDialog loginDialog = new AlertDialog.Builder(mActivity)
        .setTitle(R.string.login_to_your_account)
        .setView(getLoginDialogView())
        .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Both fields come from the sync_login layout set as the dialog's view.
                String username = ((EditText)((Dialog)dialog).findViewById(R.id.sync_username))
                        .getText().toString();
                String password = ((EditText)((Dialog)dialog).findViewById(R.id.sync_password))
                        .getText().toString();
                
                
                // If either field is empty an alert is shown and nothing is sent.
                if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {

                    // The credentials are kept in Prefs under these keys before the flow continues
                    // to confirmation or sending.
                    mPrefs.put("fav_sync_username", username);
                    mPrefs.put("fav_sync_password", password);
                    
                    if(mFeedbackDelegate.shouldShowConfirmation()){
                        showConfirmationDialog();
                    } else {
                        sendFeedbacks();

                    }
                    
                } else {
                    Crouton.showText(mActivity, R.string.login_password_error, Style.ALERT);                    
                }

            }
        })
        .setNegativeButton(R.string.cancel, null)
        .create();
            
        loginDialog.show();
    }
    
    
    private void showConfirmationDialog(){

        AlertDialog confirmationDialog = new AlertDialog.Builder(mActivity)
        .setTitle(mFeedbackDelegate.getDialogTitle())
        .setMessage(mFeedbackDelegate.getDialogConfirmation())
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            // Confirming goes straight to sendFeedbacks; cancel just closes the dialog.
            public void onClick(DialogInterface dialog, int whichButton) {
                
                sendFeedbacks();
            }
        })
        .create();
        
        confirmationDialog.show();

    }

    /**
     * readAnswers runs first so mAnswers holds the current input before the handler receives the
     * list; the handler then runs on a new plain thread and reports to mOnResultListener.
     */
    private void sendFeedbacks(){
        
        readAnswers();
        
        Runnable handler = mFeedbackDelegate.createSubmissionHandler(mActivity, mEventSerial, mAnswers, mOnResultListener);
        new Thread(handler).start();

        // Disabled while the request runs so it cannot be started twice; onFailure re-enables it
        // and onSuccess hides it.
        mSubmitButton.setEnabled(false);
        mSubmitButton.setText(R.string.submiting);
        ((Azimov_Activity)mActivity).showActivityIndicator();
    }
    
    
    private View getLoginDialogView() {
        LayoutInflater factory = LayoutInflater.from(mActivity);
        View loginLayout = factory.inflate(R.layout.sync_login, null);
        return loginLayout;
    }
    
    /**
     * Copies each input into the answer at the same index: text is trimmed and ratings are
     * truncated to an int string, so 3.0 becomes "3".
     */
    private void readAnswers(){
        
        for(int i=0; i<mInputForms.size(); i++){
            
            View v = mInputForms.get(i);
            if(v instanceof EditText){
                mAnswers.get(i).setAnswer(((EditText)v).getText().toString().trim());                
            }else if(v instanceof RatingBar){
                mAnswers.get(i).setAnswer(String.valueOf((int)((RatingBar)v).getRating()));
            }
        }
    }
    
    /**
     * Called from onSuccess on the UI thread; writes every entry of mAnswers, whatever value
     * readAnswers gave it.
     */
    protected void saveAnswersToDb(){
        for(FeedbackAnswer ans : mAnswers){
            ans.saveToDb();
        }
    }
    
    /**
     * Reuses the question title row layout for the thank-you text, visible at start only when
     * stored answers exist.
     */
    private void addThankYouNotes(){
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        mThankyouNotes = inflater.inflate(R.layout.feedback_title_row, null, false);
        TextView titleTv = ((TextView)mThankyouNotes.findViewById(R.id.feedback_title));
        titleTv.setText(R.string.feedback_thank_you);
        addView(mThankyouNotes, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        if(!hasOneOfAnswersSavedInDb()) {
            mThankyouNotes.setVisibility(View.GONE);
        }
    }


    /**
     * Overridable source of the question-set row; addForms closes the returned cursor.
     */
    protected Cursor getQuestionSetCursor() {

        SqliteDB db = Database.getDB();

        return db.query(QST_SET_QUERY,
                    new String[] { String.valueOf(mEventSerial)});
    }
    
    
    /**
     * The Settings key "feedback_submissions_delegate" may name a delegate class, which is created
     * through its no-argument constructor and then given the activity. A null name or any
     * exception while loading, casting or creating it falls back to the default delegate, and the
     * exception is logged.
     */
    private FeedbackDelegate createFeedbackDelegate() {
        final String delegateName = Settings.getString("feedback_submissions_delegate");

        FeedbackDelegate fsd;

        if(delegateName == null) {
            fsd = new DefaultFeedbackDelegate(mActivity);
        } else {

            try
            {
                Class<?> submissionsClass = Class.forName(delegateName);
                fsd = (FeedbackDelegate)submissionsClass.newInstance();
                fsd.setContext(mActivity);
            }
            catch(Exception e)
            {
                Log.e(TAG, e.toString());
                fsd = new DefaultFeedbackDelegate(mActivity);
            }
            
        }

        return fsd;
    }

}
