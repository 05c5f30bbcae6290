/*
 * Hands a push to PushManager, follows the posted notification's content intent into Loader, and
 * waits for Loader to start the push message list. The list's first row is then checked before and
 * after a tap: its title, its unread or read icon, the stored unread count, the notification being
 * cleared, and the message dialog. The dialog's positive button must start WebView_Activity with
 * the push's url extra. icon() and unread() read state the list does not show directly.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.selbero.azimov.fragments.WebView_F;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.testutil.MediaEvent;
import com.urbanairship.push.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/**
 * The push inbox: a push handed to the app by Urban Airship is kept and listed; its notification
 * starts the app, which goes to the inbox; opening the message marks it read and shows it, and
 * its URL opens in the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class PushInboxJobTest {

	@Before
	public void setUp() {
		// Runs before each test, so the device is prepared before any backend or activity starts.
		Host.prepareDevice();
	}

	@Test
	public void pushIsKeptListedAndReadFromTheInbox() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			MediaEvent.open(backend);
			PrefsGlobal.getInstance(app).put("PREF_TERMSOFUSE_ACCEPTED", true); // an earlier start
			// The same URL is sent in the push and expected in the web view intent at the end.
			String url = "http://localhost:" + Backend.port() + "/media/news/news/1012.html";
			assertNotNull(PushManager.shared().deliverPush("Keynote moved to Hall B", Collections.singletonMap("url", url)));
			// Runs the main looper's pending work so the notification is posted before it is read.
			shadowOf(Looper.getMainLooper()).idle();

			// the notification starts the app (Loader), which goes to the inbox
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = shadowOf(nm).getAllNotifications().get(0);
			Robolectric.buildActivity(Loader.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
			// A one-element array because the lambda can only capture effectively final locals; it
			// holds the inbox intent once found.
			Intent[] inbox = new Intent[1];
			assertTrue(Host.idleUntil(() -> {
				// Every started intent is taken off the queue; any that is not the message list is
				// skipped, and polling continues up to 20000.
				Intent next = Host.nextStartedActivity();
				if (next != null && PushMessageList_Activity.class.getName().equals(next.getComponent().getClassName())) {
					inbox[0] = next;
				}
				return inbox[0] != null;
			}, 20000));

			PushMessageList_Activity messages = Robolectric.buildActivity(PushMessageList_Activity.class, inbox[0]).setup().get();
			ListView list = (ListView) messages.findViewById(android.R.id.list);
			assertEquals("Keynote moved to Hall B", MediaEvent.rows(list).get(0).get(0));
			assertEquals(R.drawable.ic_mail_unread, icon(list));

			// Tapping the message shows a dialog instead of starting an activity, so tap yields no
			// intent.
			assertNull(MediaEvent.tap(list, "Keynote moved to Hall B"));
			assertEquals(0, unread(app));
			assertEquals(R.drawable.ic_mail_read, icon(list));
			assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Keynote moved to Hall B", shadowOf(shown).getMessage().toString());

			// The positive button opens the push's url; idling lets that start be queued before it
			// is read.
			shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent page = Host.nextStartedActivity();
			assertEquals(WebView_Activity.class.getName(), page.getComponent().getClassName());
			assertEquals(url, page.getStringExtra(WebView_F.EXTRA_URL));
		}
	}

	private static int icon(ListView list) {
		// A fresh view for row 0 is built from the adapter with no view to reuse, so it reflects
		// the message's current read state.
		ImageView thumb = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.thumbnail);
		// Compares the drawable by the resource id it was created from, which the Robolectric
		// shadow records.
		return shadowOf(thumb.getDrawable()).getCreatedFromResId();
	}

	private static int unread(Application app) {
		// A separate storage handle, closed in finally so a failing count does not leave it open.
		PersistentStorage storage = new PersistentStorage();
		storage.open(app);
		try {
			return storage.pushMessageCount(false);
		} finally {
			storage.close();
		}
	}
}
