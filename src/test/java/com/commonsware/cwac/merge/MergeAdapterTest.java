package com.commonsware.cwac.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MergeAdapterTest {

    /** An adapter with two view types: even rows 0, odd rows 1. */
    static class TwoTypes extends ArrayAdapter<String> {
        TwoTypes(Application app, String... items) {
            super(app, android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList(items)));
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position % 2;
        }
    }

    @Test
    public void rowsOfAdaptersAndViewsFollowEachOtherWithTheirOwnViewTypes() {
        Application app = RuntimeEnvironment.getApplication();
        TwoTypes first = new TwoTypes(app, "a", "b", "c");
        View header = new TextView(app);
        ArrayAdapter<String> second = new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1,
                new ArrayList<String>(Arrays.asList("x", "y")));

        MergeAdapter merge = new MergeAdapter();
        merge.addAdapter(first);
        merge.addView(header);
        merge.addAdapter(second);

        assertEquals(6, merge.getCount());
        assertEquals("c", merge.getItem(2));
        assertSame(header, merge.getItem(3));
        assertEquals("y", merge.getItem(5));
        assertNull(merge.getItem(6));

        assertSame(first, merge.getAdapter(2));
        assertSame(second, merge.getAdapter(4));
        assertNull(merge.getAdapter(6));
        assertEquals(1, merge.getItemId(5));    // the row's id in its own adapter

        // 2 types of the first adapter, 1 of the view, 1 of the second
        assertEquals(4, merge.getViewTypeCount());
        assertEquals(0, merge.getItemViewType(0));
        assertEquals(1, merge.getItemViewType(1));
        assertEquals(2, merge.getItemViewType(3));
        assertEquals(3, merge.getItemViewType(4));

        // an added view is a row that is shown as given and not clickable as a list item
        assertSame(header, merge.getView(3, null, null));
        assertFalse(merge.isEnabled(3));
        assertTrue(merge.isEnabled(4));
        assertEquals("x", ((TextView) merge.getView(4, null, null)).getText().toString());
    }

    @Test
    public void aChangedPieceChangesTheMergedList() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayAdapter<String> piece = new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1,
                new ArrayList<String>(Arrays.asList("a")));
        MergeAdapter merge = new MergeAdapter();
        merge.addView(new TextView(app));
        merge.addAdapter(piece);
        final int[] changes = { 0 };
        merge.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        piece.add("b");

        assertEquals(1, changes[0]);
        assertEquals(3, merge.getCount());
        assertEquals("b", merge.getItem(2));
    }
}
