// Stand-in for the Urban Airship Android library (com.urbanairship, not served by Maven Central and not rebuilt
// here): the library's receiver of its own broadcasts. When the user opens a push notification
// (ACTION_NOTIFICATION_OPENED_PROXY) it tells the app's intent receiver with ACTION_NOTIFICATION_OPENED,
// keeping the push's extras.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;

public class CoreReceiver extends BroadcastReceiver {

    public static final String ACTION_NOTIFICATION_OPENED_PROXY = "com.urbanairship.ACTION_NOTIFICATION_OPENED_PROXY";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_NOTIFICATION_OPENED_PROXY.equals(intent.getAction())) {
            return;
        }
        Class<? extends BroadcastReceiver> receiver = PushManager.shared().getIntentReceiver();
        if (receiver != null) {
            Intent opened = new Intent(ACTION_NOTIFICATION_OPENED);
            if (intent.getExtras() != null) {
                opened.putExtras(intent.getExtras());
            }
            opened.setClass(context, receiver);
            context.sendBroadcast(opened);
        }
    }
}
