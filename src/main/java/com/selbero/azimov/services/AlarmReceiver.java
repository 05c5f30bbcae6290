/*
 * Turns an alarm broadcast into a notification that opens Loader, using the request code, title
 * and subtitle carried in the intent extras.
 */
package com.selbero.azimov.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selbero.azimov.Loader;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Notifications;

/**
 * Broadcast Receiver which catches events triggered by the Alarm Manager.
 */
public class AlarmReceiver extends BroadcastReceiver {

	public static final String TAG = "AlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// These defaults stay in place when reading the extras throws, for example when the intent
		// has no extras bundle; values read before the exception are kept, and the notification is
		// launched either way.
		int requestCode = 0;
		String title = "Reminder";
		String subtitle = "";
		
		try {
			Bundle extras = intent.getExtras();
			
			requestCode = extras.getInt("requestCode");
			 title = extras.getString("title");
			 subtitle = extras.getString("subtitle");
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
		}

		//launch Notif
		Notifications.launchNotif(context, title, subtitle, Loader.class, requestCode);
	}

}
