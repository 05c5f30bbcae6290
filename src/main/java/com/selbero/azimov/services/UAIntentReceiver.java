package com.selbero.azimov.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.urbanairship.push.PushManager;
import com.selbero.azimov.Loader;
import com.selbero.azimov.PushMessageList_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.util.Notifications;

/**
 * Receives the pushes Urban Airship hands to the app (set as its intent receiver in
 * UrbanAirship.initAirMail). A push is kept in the inbox (PersistentStorage) as unread and shown
 * as a notification; tapping it starts the app on the inbox (Loader routes an intent carrying
 * PushMessageList_Activity.KEY_MESSAGE_ID to PushMessageList_Activity).
 */
public class UAIntentReceiver extends BroadcastReceiver {

    /**
     * Extra of a push holding the url of its full message
     */
    public static final String EXTRA_URL = "url";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PushManager.ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
            return;
        }

        String alert = intent.getStringExtra(PushManager.EXTRA_ALERT);
        if (TextUtils.isEmpty(alert)) {
            return;
        }
        // The message id is the notification id too: the inbox cancels the notification of a
        // message when it is read.
        int messageId = intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID,
                (int) (System.currentTimeMillis() & 0x7fffffff));

        PersistentStorage storage = new PersistentStorage();
        storage.open(context);
        try {
            storage.addPushMessage(messageId, alert, intent.getStringExtra(EXTRA_URL));
        } finally {
            storage.close();
        }

        Intent inboxIntent = new Intent(context, Loader.class);
        inboxIntent.putExtra(PushMessageList_Activity.KEY_MESSAGE_ID, messageId);
        inboxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, messageId, inboxIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notifications.launchNotif(context, context.getString(R.string.app_name), alert,
                contentIntent, messageId);
    }
}
