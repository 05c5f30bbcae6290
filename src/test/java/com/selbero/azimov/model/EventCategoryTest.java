/*
 * Builds a small event_category table with its event and type links, then checks the cursors and
 * lookups EventCategory derives from it. The four categories form one tree: Talks (1) has the
 * children Keynotes (4) and Panels (3), and Workshops (2) stands alone. Events 10 and 11 link to
 * the two children and event 12 links to Workshops. setUp opens that database before each test,
 * and tearDown closes it through Database.
 */
package com.selbero.azimov.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.testutil.SchemaDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventCategoryTest {

	private FragmentActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
		// Talks has parent_ref 0 and Workshops has null; both appear at the root level, so either
		// value marks a root.
		String cols = "serial, name, sort_order, parent_ref, top_filter_ref";
		SchemaDb.create(activity)
				.insert("event_category", cols, 1, "Talks", 1, 0, 1)
				.insert("event_category", cols, 2, "Workshops", 2, null, 2)
				.insert("event_category", cols, 3, "Panels", 2, 1, 1)
				.insert("event_category", cols, 4, "Keynotes", 1, 1, 1)
				.insert("event_event_category_links", "event, event_category", 10, 4)
				.insert("event_event_category_links", "event, event_category", 11, 3)
				.insert("event_event_category_links", "event, event_category", 12, 2)
				.insert("event_categories_types_link", "event_type, event_category", 7, 4)
				.open();
	}

	@After
	public void tearDown() {
		Database.close();
	}

	@Test
	public void listsRootCategoriesThenTheChildrenOfOne() {
		// root level, "all" first: _id, events, name, picture, sort order, children, children selected
		Cursor roots = EventCategory.eventCategoriesCursor(activity, -1, -1, "4", true);
		assertTrue(roots.moveToNext());
		assertEquals(-1, roots.getInt(0));
		assertEquals(activity.getString(R.string.all), roots.getString(2));
		assertTrue(roots.moveToNext());
		// Talks is counted through its children: events 10 and 11 give 2, and Keynotes and Panels
		// give 2 in column 5.
		assertEquals(1, roots.getInt(0));
		assertEquals(2, roots.getInt(1)); // events of its sub-categories
		assertEquals(2, roots.getInt(5));
		assertEquals(1, roots.getInt(6)); // Keynotes is selected
		assertTrue(roots.moveToNext());
		assertEquals("Workshops", roots.getString(2));
		assertEquals(0, roots.getInt(5));
		assertFalse(roots.moveToNext());
		roots.close();

		// the children of Talks, by sort order, within top filter 1
		Cursor children = EventCategory.eventCategoriesCursor(activity, 1, 1, null, false);
		assertTrue(children.moveToNext());
		assertEquals("Keynotes", children.getString(2));
		assertEquals(1, children.getInt(1));
		assertTrue(children.moveToNext());
		assertEquals("Panels", children.getString(2));
		assertFalse(children.moveToNext());
		children.close();
		// Workshops has no children, so this parent and top filter pair yields an empty cursor.
		assertEquals(0, EventCategory.eventCategoriesCursor(activity, 2, 1, null, false).getCount());

		assertEquals(1, EventCategory.getParentSerial(4));
		assertEquals("Talks", EventCategory.getName(EventCategory.getParentSerial(3)));
		// One row of event_categories_types_link names category 4.
		assertEquals(1, new EventCategory(4).event_categories_types());

		// the filter preferences screen: root categories, then the children of one by name
		EventCategory category = new EventCategory(-1);
		Cursor top = category.event_categories_top();
		assertTrue(top.moveToNext());
		assertEquals("Talks", top.getString(0));
		assertEquals(2, top.getInt(1));
		assertEquals(1, top.getInt(2));
		top.close();
		// Lists the children of the category named Talks: two rows, with Keynotes and its serial 4
		// first.
		Cursor names = category.event_categories_name("Talks");
		assertEquals(2, names.getCount());
		assertTrue(names.moveToNext());
		assertEquals("Keynotes", names.getString(0));
		assertEquals(4, names.getInt(1));
		names.close();
	}
}
