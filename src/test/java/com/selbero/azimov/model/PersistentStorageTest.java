package com.selbero.azimov.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.PersistentStorage.PushMessageState;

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

    @Test
    public void pushMessagesKeepTheirReadState() {
        storage.addPushMessage(7, "Keynote moved", "http://localhost/keynote");
        storage.addPushMessage(8, "Lunch is served", null);
        reopen();
        assertEquals(2, storage.pushMessageCount(false));

        // tapping a message in the inbox (PushMessageList_F)
        storage.setPushMessageState(7, PushMessageState.READ);
        assertEquals("http://localhost/keynote", storage.getMessageExtraUrl(7));
        assertNull(storage.getMessageExtraUrl(8));
        reopen();
        assertEquals(1, storage.pushMessageCount(false));
        assertEquals(2, storage.pushMessageCount(true));

        // the inbox reads the cursor after the storage is closed
        Cursor all = storage.pushMessagesCursor(true);
        storage.close();
        assertTrue(all.moveToFirst());
        assertEquals(8, all.getInt(all.getColumnIndex("messageId")));
        assertEquals(PushMessageState.UNREAD.ordinal(), all.getInt(all.getColumnIndex("state")));
        assertTrue(all.moveToNext());
        assertEquals("Keynote moved", all.getString(all.getColumnIndex("message")));
        assertEquals(PushMessageState.READ.ordinal(), all.getInt(all.getColumnIndex("state")));
        // stored in UTC in the form DateUtil.datetime_from_iso reads
        assertTrue(all.getString(all.getColumnIndex("date_received"))
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        all.close();
    }

    @Test
    public void userPinsAreKeptRenamedAndRemoved() {
        long id = storage.addUserLocation("My hotel", "37.7749", "-122.4194", "pin_red");
        storage.renameUserLocationTitle(id, "Hotel");
        reopen();

        // MapExtended_F reads the columns by position
        Cursor pins = storage.userLocationsCursor();
        assertEquals(1, pins.getCount());
        pins.moveToFirst();
        assertEquals(id, pins.getLong(0));
        assertEquals("Hotel", pins.getString(1));
        assertEquals(37.7749, pins.getDouble(2), 1e-9);
        assertEquals(-122.4194, pins.getDouble(3), 1e-9);
        assertEquals("pin_red", pins.getString(4));
        pins.close();
        assertEquals("Hotel", storage.getUserLocationTitle(id));

        storage.removeUserLocation(id);
        pins = storage.userLocationsCursor();
        assertEquals(0, pins.getCount());
        pins.close();
    }

    @Test
    public void anImageIsRatedOnce() {
        // GalleryImage_F disables rating when a stored rating is above zero
        assertEquals(0, storage.ratingForImage("42"));
        storage.setRatingForImage("42", 4);
        reopen();
        assertEquals(4, storage.ratingForImage("42"));
        assertEquals(0, storage.ratingForImage("43"));
    }
}
