/*
 * Sends one set of feedback answers for an event as a JSON request and turns the server's reply
 * into a success or failure call on the result listener. The constructor fixes the target address
 * from the API_conference_name setting. These HttpRequest overrides then supply the headers, the
 * body and the reply handling. The body carries the answers keyed by question serial, the event
 * serial, and the user's email and password. A separate basic-auth pair from Settings goes in the
 * headers. Transport, parse and server failures all reach the listener, with code 0 unless the
 * server sent a numeric error code.
 */
package com.selbero.oreilly.feedback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selbero.azimov.Settings;
import com.selbero.azimov.model.favorites.FeedbackAnswer;
import com.selbero.azimov.services.HttpRequest;
import com.selbero.azimov.util.DataUtil;
import com.selbero.azimov.view.FeedbackViewGroup;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OReillyPostFeedbackRequest extends HttpRequest {
    private static String TAG = OReillyPostFeedbackRequest.class.getSimpleName();
    private Context mContext;
    private int mEventSerial;
    private String mUrl;
    private ArrayList<FeedbackAnswer> mAnswers;
    private FeedbackViewGroup.FeedbackResultListener mListener;
    private String mUsername;
    private String mPassword;

    public OReillyPostFeedbackRequest(Context context,
                                      int eventSerial,
                                      String username,
                                      String password,
                                      ArrayList<FeedbackAnswer> answers,
                                      FeedbackViewGroup.FeedbackResultListener listener) {
        mContext = context;
        mEventSerial = eventSerial;
        mAnswers = answers;
        mListener = listener;
        mUsername = username;
        mPassword = password;

        String api = Settings.getString("API_conference_name");
        // The setting's value becomes a path segment: for a value of abc, the address ends in
        // /abc/public/mobile_app/grade.
        mUrl = "https://conference.example/"+api+"/public/mobile_app/grade";

    }

    @Override
    protected void onFinish(boolean ok) {
        // A failed exchange is reported with code 0 and the request's own error text.
        if (!ok) {
            mListener.onFailure(0, getErrorMessage());
            Log.e(TAG, getErrorMessage());
        }
    }

    @Override
    public String uri() {
        return mUrl;
    }

    @Override
    protected boolean onSendHeaders(HttpURLConnection C) throws IOException {
        super.onSendHeaders(C);

        C.setRequestProperty("Content-Type", "application/json");
        // These basic-auth credentials come from Settings and are separate from the user's email
        // and password in the body.
        set_basic_auth(C, Settings.getString("feedback_http_auth_username"), Settings.getString("feedback_http_auth_password"));

        return false;
    }

    @Override
    protected Object onWrite() throws IOException {
        return buildJsonDoc();
    }

    /**
     * For answer 4 to question 7 on event 123, this yields
     * {"data":{"7":"4"},"event":"123","email":...,"password":...}. When answers share a question
     * serial, the last one overwrites the earlier ones. A JSONException makes this return null.
     */
    protected String buildJsonDoc() {
        String jsonDoc = null;

        JSONObject rootobject = new JSONObject();
        try {
            // add the questions
            JSONObject dataObject = new JSONObject();
            for (FeedbackAnswer answer: mAnswers) {
                dataObject.put(String.valueOf(answer.getQuestionSerial()), answer.getAnswer());
            }

            rootobject.put("data", dataObject);
            rootobject.put("event", String.valueOf(mEventSerial));
            rootobject.put("email", mUsername);
            rootobject.put("password", mPassword);

            jsonDoc = rootobject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonDoc;
    }

    @Override
    protected void onRead(HttpURLConnection C) throws IOException {
        String jsonReceived = readString(C);

        // An empty body is reported as a failure with code 0.
        if (jsonReceived.length() > 0) {

            JSONObject jso = null;
            try {
                jso = new JSONObject(jsonReceived);
            } catch (JSONException e) {
                e.printStackTrace();
                mListener.onFailure(0, e.toString());
                return;
            }

            // Check if there is an error attribute
            try {
                // getString throws when there is no error key. That exception is swallowed below,
                // and the success key is checked instead.
                String strErrorCode = jso.getString("error");
                if (!TextUtils.isEmpty(strErrorCode)) {
                    String strNote = jso.optString("note");

                    // A present error is passed on as its integer code with the optional note, so
                    // {"error":"3","note":"x"} gives onFailure(3, "x"), and the success key is not
                    // checked.
                    mListener.onFailure(Integer.parseInt(strErrorCode), strNote);
                    Log.e(TAG, "json get error: " + strErrorCode);
                    if (!TextUtils.isEmpty(strNote)) {
                        Log.d(TAG, "note: " + strNote);
                    }

                    return;
                }
            } catch (JSONException e) {
                //ignore
            }

            try {
                String strSuccess = jso.getString("success");
                if (DataUtil.isStringEmpty(strSuccess)) {
                    mListener.onFailure(0, "Web server returned nothing");
                    Log.e(TAG, "web server returns nothing");
                } else {
                    // Only the text true, in any letter case, counts as success. Any other value,
                    // such as yes or 1, is reported as a failure with code 0.
                    boolean success = Boolean.parseBoolean(strSuccess);
                    if (success) {
                        mListener.onSuccess();
                    } else {
                        mListener.onFailure(0, getErrorMessage());
                        Log.e(TAG, getErrorMessage());
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Reached when the reply has neither a non-empty error key nor a success key.
                mListener.onFailure(0, e.toString());
            }

        } else {
            mListener.onFailure(0, getErrorMessage());
            Log.e(TAG, getErrorMessage());

        }
    }

}
