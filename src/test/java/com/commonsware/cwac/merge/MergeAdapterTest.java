/*
 * Checks, under Robolectric, how a MergeAdapter reports enabled rows when a plain view is added
 * before an adapter: the view's position must be disabled while the adapter's row after it stays
 * enabled.
 */
package com.commonsware.cwac.merge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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

    /** No job test taps an added view (a header such as Search_List_F's): it is not a list item to click. */
    @Test
    public void anAddedViewIsNotAnEnabledRow() {
        Application app = RuntimeEnvironment.getApplication();
        MergeAdapter merge = new MergeAdapter();
        merge.addView(new TextView(app));
        merge.addAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1,
                new ArrayList<String>(Arrays.asList("x"))));

        // Parts are numbered in the order they were added, so position 0 is the TextView and
        // position 1 is the adapter's single row.
        assertFalse(merge.isEnabled(0));
        assertTrue(merge.isEnabled(1));
    }
}
