/*
 * Drives the schedule's named-filter screen, PreferencesFromCode, against a sample event database
 * opened before each test and closed after it. Instead of tapping, the tests call the preferences'
 * listeners directly, as taps and dialogs would. Filters are numbered in the order they are
 * created. The checks read the screen's preferences, through keys built from that number, and the
 * Prefs store, where FilterName_n holds each name.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.EventDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The schedule's named filters (PreferencesFromCode): create a filter, pick its categories, find
 * them counted when the screen is opened again, and clear the active filters.
 */
@RunWith(RobolectricTestRunner.class)
public class NamedFiltersJobTest {

	/**
	 * Set in setUp and closed in tearDown, so each test gets its own backend.
	 */
	private Backend mBackend;

	@Before
	public void setUp() throws Exception {
		mBackend = EventDb.openSampleEvent();
	}

	@After
	public void tearDown() throws Exception {
		mBackend.close();
	}

	@Test
	public void aNamedFilterKeepsItsCategoriesAndIsCleared() {
		PreferencesFromCode screen = Robolectric.buildActivity(PreferencesFromCode.class).setup().get();
		// "Create a New Filter": the name typed in its dialog
		EditTextPreference create = (EditTextPreference) ((PreferenceGroup) screen.getPreferenceScreen()
				.getPreference(0)).getPreference(0);
		// The listener returns true to accept the name. The first filter created is number 1, as
		// the keys below show.
		assertTrue(create.getOnPreferenceChangeListener().onPreferenceChange(create, "Morning"));
		assertEquals("Morning", screen.findPreference("pref_myfilter1_title").getTitle());
		assertEquals("Morning", Prefs.getInstance(RuntimeEnvironment.getApplication()).get("FilterName_1", ""));

		// Select Categories... > Data > Workshops ticked, as a tap does
		CheckBoxPreference workshops = (CheckBoxPreference) screen.findPreference("1_100");
		// The key 1_100 belongs to filter 1's box titled Workshops.
		assertEquals("Workshops", workshops.getTitle());
		// Ticks the box only if the listener accepts, as Android does for a tapped
		// CheckBoxPreference.
		if (workshops.getOnPreferenceChangeListener().onPreferenceChange(workshops, true)) {
			workshops.setChecked(true);
		}
		// The Data group's summary counts its categories and how many are ticked, in the screen's
		// own wording.
		assertEquals("1 categorie (1 selected)", screen.findPreference("pref_myfilter1_Data").getSummary());

		// opened again, the screen counts what was picked
		screen = Robolectric.buildActivity(PreferencesFromCode.class).setup().get();
		// The count survives a new activity, so it is rebuilt from what was stored.
		assertEquals("1 categorie (1 selected)", screen.findPreference("pref_myfilter1_Data").getSummary());
		CheckBoxPreference enabled = (CheckBoxPreference) screen.findPreference("pref_myfilter1_enable");
		// The filter is on after a category has been picked.
		assertTrue(enabled.isChecked());

		// "Clear Filters" disables the active ones
		Preference clear = ((PreferenceGroup) screen.getPreferenceScreen().getPreference(0)).getPreference(1);
		clear.getOnPreferenceClickListener().onPreferenceClick(clear);
		assertFalse(enabled.isChecked());
		// Clearing also changes the box's title.
		assertEquals("Filter Disabled", enabled.getTitle());
	}

	/**
	 * The delete dialog lists the stored names. A comma inside a name must not split it into two
	 * rows.
	 */
	@Test
	public void deleteAFilterListsEachFilterByItsWholeName_andDeletesTheOneTapped() {
		PreferencesFromCode screen = Robolectric.buildActivity(PreferencesFromCode.class).setup().get();
		PreferenceGroup top = (PreferenceGroup) screen.getPreferenceScreen().getPreference(0);
		EditTextPreference create = (EditTextPreference) top.getPreference(0);
		Preference delete = top.getPreference(2);
		// no filters yet: "Delete a Filter..." offers none
		delete.getOnPreferenceClickListener().onPreferenceClick(delete);
		// With no filters the dialog still appears, with an empty item list.
		assertEquals(0, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

		// a name with a comma stays one filter
		create.getOnPreferenceChangeListener().onPreferenceChange(create, "a,b");
		create.getOnPreferenceChangeListener().onPreferenceChange(create, "c");
		delete.getOnPreferenceClickListener().onPreferenceClick(delete);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("a,b", "c"), Arrays.asList(dialog.getItems()));
		// Tapping row 1, "c", deletes filter 2 and leaves filter 1 untouched.
		dialog.clickOnItem(1);
		Prefs prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("a,b", prefs.get("FilterName_1", ""));
		assertFalse(prefs.contains("FilterName_2"));
	}
}
