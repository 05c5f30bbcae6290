package com.selbero.azimov.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Model;

/**
 * Notification utils
 * 
 */
public class Notifications {
	public static final int ID_NEW_DB = -10;
	
	/**
	 * Prepare a pending intent
	 * 
	 * @param context
	 * @param requestCode
	 * @param title
	 * @param subtitle
	 * @param className
	 * @return the pending intent, or null if the class is not found
	 */
	public static PendingIntent preparePendingIntent(final Context context, int requestCode, final String title, final String subtitle,
			final String className) {
		// A name that does not resolve gives null here, and null is returned instead of an intent.
		Class<?> mClass = Util.getClassFromString(className);
		if (mClass != null) {
			return preparePendingIntent(context, requestCode, title, subtitle, mClass);
		}
		return null;
	}

	/**
	 * Prepare a pending intent
	 * 
	 * @param context
	 * @param requestCode
	 * @param title
	 * @param subtitle
	 * @param mClass
	 * @return
	 */
	public static PendingIntent preparePendingIntent(final Context context, int requestCode, final String title, final String subtitle,
			final Class mClass) {		
		final Intent intent = new Intent(context, mClass);
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("title", title);
		intent.putExtra("subtitle", subtitle);
		
		// getBroadcast means mClass must be a BroadcastReceiver. It uses Model.CONTEXT, not the
		// given context. FLAG_UPDATE_CURRENT replaces the extras of an existing matching intent
		// with the same requestCode.
		return PendingIntent.getBroadcast(Model.CONTEXT, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Call to display a notification
	 * 
	 * @param context
	 *            application context
	 * @param title
	 *            title of notification
	 * @param subtitle
	 *            subtitle of notification
	 * @param launchActivity
	 *            the activity class
	 */
	public static void launchNotif(final Context context, final String title, final String subtitle, final Class launchActivity, int requestCode) {		
		// intent
		Intent newIntent = new Intent(context, launchActivity);
		// Needed to start an activity from a context that is not an activity.
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// pending intent
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, newIntent, 0);

		// launches notif
		launchNotif(context, title, subtitle, contentIntent, requestCode);
	}

	/**
	 * Fired a new notification
	 * 
	 * @param context
	 * @param title
	 * @param subtitle
	 * @param contentIntent
	 */
	public static void launchNotif(final Context context, final String title, final String subtitle, final PendingIntent contentIntent,
			int requestCode) {
		// notification
		final Notification notif = new Notification(R.drawable.app_icon, title, System.currentTimeMillis());
		// The notification is dismissed once tapped. Sound and vibration use the system defaults.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		notif.defaults |= Notification.DEFAULT_SOUND;
		notif.defaults |= Notification.DEFAULT_VIBRATE;

		// set the content
		notif.setLatestEventInfo(context, title, subtitle, contentIntent);

		// notif manager
		final NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// requestCode is also the notification id, so reusing a code replaces the earlier
		// notification.
		notifManager.notify(requestCode, notif);
	}
}
