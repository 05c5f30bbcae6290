// Stand-in for the Urban Airship Android library (com.urbanairship, not served by Maven Central and not rebuilt
// here): push registration. It keeps the enabled state, tags and the app's intent receiver class (in
// PushPreferences), and deliverPush() hands a push message to that receiver the way the library does:
// a broadcast of ACTION_PUSH_RECEIVED, with the alert, push id and the message's extras, aimed at the
// receiver class (which the manifest must declare). Nothing is delivered while push is disabled.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_PUSH_ID = "com.urbanairship.push.PUSH_ID";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";

    private static PushManager sShared;

    private final Context mContext;
    private final PushPreferences mPreferences;
    private Class<? extends BroadcastReceiver> mIntentReceiver;
    private int mNotificationCount;

    private PushManager(Context context) {
        mContext = context;
        mPreferences = new PushPreferences(context);
    }

    /** The push manager of the app; IllegalStateException before UAirship.takeOff. */
    public static synchronized PushManager shared() {
        Context context = UAirship.shared().getApplicationContext();
        if (sShared == null || sShared.mContext != context) {
            sShared = new PushManager(context);
        }
        return sShared;
    }

    public static void enablePush() {
        shared().mPreferences.setPushEnabled(true);
    }

    public static void disablePush() {
        shared().mPreferences.setPushEnabled(false);
    }

    public PushPreferences getPreferences() {
        return mPreferences;
    }

    public Set<String> getTags() {
        return mPreferences.getTags();
    }

    public void setTags(Set<String> tags) {
        mPreferences.setTags(tags);
    }

    /** The app's receiver of push broadcasts. */
    public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
        mIntentReceiver = receiver;
    }

    public Class<? extends BroadcastReceiver> getIntentReceiver() {
        return mIntentReceiver;
    }

    /**
     * A push message arrives: sends ACTION_PUSH_RECEIVED to the intent receiver, with the alert text and
     * the message's extras. Returns the broadcast Intent, or null when push is disabled or no receiver is
     * set (the message is then dropped, as the library drops it).
     */
    public Intent deliverPush(String alert, Map<String, String> extras) {
        if (!mPreferences.isPushEnabled() || mIntentReceiver == null) {
            return null;
        }
        Intent intent = new Intent(ACTION_PUSH_RECEIVED);
        intent.setClass(mContext, mIntentReceiver);
        if (extras != null) {
            for (Map.Entry<String, String> e : extras.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
        }
        intent.putExtra(EXTRA_ALERT, alert);
        intent.putExtra(EXTRA_PUSH_ID, UUID.randomUUID().toString());
        intent.putExtra(EXTRA_NOTIFICATION_ID, ++mNotificationCount);
        mContext.sendBroadcast(intent);
        return intent;
    }
}
