/*
 * Checks that PersistentStorage keeps push messages and user pins in the application context's
 * storage. Each test works on a storage opened in setUp and closed in tearDown. reopen swaps in a
 * fresh instance, so a read has to come from what was written and not from the old object.
 */
package com.selbero.azimov.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PersistentStorageTest {

    private Context ctx;
    private PersistentStorage storage;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        storage = new PersistentStorage();
        storage.open(ctx);
    }

    @After
    public void tearDown() {
        storage.close();
    }

    private void reopen() {
        storage.close();
        storage = new PersistentStorage();
        storage.open(ctx);
    }

    /** PushInboxJobTest delivers one push. */
    @Test
    public void pushMessagesAreListedNewestFirst() {
        storage.addPushMessage(7, "Keynote moved", null);
        storage.addPushMessage(8, "Lunch is served", null);
        // Message 8 was added after 7, so it leads the cursor.
        Cursor all = storage.pushMessagesCursor(true);
        assertTrue(all.moveToFirst());
        assertEquals(8, all.getInt(all.getColumnIndex("messageId")));
        all.close();
    }

    /** VenueMapJobTest does not rename a pin (ShareMarkerUtil's rename dialog). */
    @Test
    public void aRenamedPinKeepsItsNewTitle() {
        // The returned id is the key for both the rename and the lookup.
        long id = storage.addUserLocation("My hotel", "37.7749", "-122.4194", "pin_red");
        storage.renameUserLocationTitle(id, "Hotel");
        // The rename is checked only after reopening, so it must have been written through.
        reopen();
        assertEquals("Hotel", storage.getUserLocationTitle(id));
    }
}
