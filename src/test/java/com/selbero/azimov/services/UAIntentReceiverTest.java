package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.urbanairship.push.PushManager;
import com.selbero.azimov.Loader;
import com.selbero.azimov.PushMessageList_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.PushMessageAdapter;
import com.selbero.azimov.model.PersistentStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push handed to the app by Urban Airship lands in the inbox, and its notification opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class UAIntentReceiverTest {

	@Test
	public void receivedPushIsListedInTheInboxAndItsNotificationOpensIt() {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent(PushManager.ACTION_PUSH_RECEIVED);
		push.putExtra(PushManager.EXTRA_ALERT, "Keynote moved to Hall B");
		push.putExtra(PushManager.EXTRA_NOTIFICATION_ID, 3);
		push.putExtra(UAIntentReceiver.EXTRA_URL, "http://localhost/news/3");
		new UAIntentReceiver().onReceive(app, push);

		// the inbox (PushMessageList_F) lists it, unread, with its url
		PersistentStorage storage = new PersistentStorage();
		storage.open(app);
		assertEquals(1, storage.pushMessageCount(false));
		assertEquals("http://localhost/news/3", storage.getMessageExtraUrl(3));
		Cursor inbox = storage.pushMessagesCursor(true);
		storage.close();
		View row = new PushMessageAdapter(app, inbox).getView(0, null, new FrameLayout(app));
		assertEquals("Keynote moved to Hall B", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(3, row.getTag());

		// tapping the notification starts the app, which routes to the inbox
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(3);
		assertNotNull(notification);
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Loader.class.getName(), tapped.getComponent().getClassName());
		assertEquals(3, tapped.getIntExtra(PushMessageList_Activity.KEY_MESSAGE_ID, -1));
	}
}
