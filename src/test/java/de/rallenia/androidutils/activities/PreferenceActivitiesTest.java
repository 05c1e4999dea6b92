/*
 * Robolectric tests that start the POI and the lines preference screens. They check that each
 * expected type has a checkbox preference under the key category + "_" + class. Checking one box
 * must write true under that key into the default shared preferences.
 */
package de.rallenia.androidutils.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import de.rallenia.androidutils.adt.types.LandmarkType;
import de.rallenia.androidutils.adt.types.LineType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivitiesTest {

	/**
	 * Expects a fresh, unchecked box, then checks it. The stored value is read with a default of
	 * false, so a key that was never written fails the last assertion just as a stored false
	 * would.
	 */
	@SuppressWarnings("deprecation")
	private static void assertCheckboxStored(PreferenceActivity activity, String key) {
		CheckBoxPreference box = (CheckBoxPreference) activity.findPreference(key);
		assertFalse(box.isChecked());
		box.setChecked(true);
		assertTrue(box.isChecked());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, false));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void poiScreenHasACheckboxPerLandmarkClassAndStoresIt() {
		PoiPreferenceActivity activity = Robolectric.setupActivity(PoiPreferenceActivity.class);
		// Only landmark types whose enum name contains an underscore are expected to have a
		// checkbox; the others are skipped.
		for (LandmarkType type : LandmarkType.values()) {
			if (!type.name().contains("_"))
				continue;
			String key = LandmarkType.getCategory(type) + "_" + LandmarkType.getClass(type);
			assertTrue(key, activity.findPreference(key) instanceof CheckBoxPreference);
		}
		// The preference's parent is the group it sits in: the amenity_cafe box must sit under a
		// group titled Amenity and carry the title Cafe.
		PreferenceGroup category = (PreferenceGroup) activity.findPreference("amenity_cafe").getParent();
		assertEquals("Amenity", category.getTitle().toString());
		assertEquals("Cafe", activity.findPreference("amenity_cafe").getTitle().toString());
		assertCheckboxStored(activity, "amenity_cafe");
	}

	@Test
	@SuppressWarnings("deprecation")
	public void linesScreenHasACheckboxPerHighwayClassAndStoresIt() {
		LinesPreferenceActivity activity = Robolectric.setupActivity(LinesPreferenceActivity.class);
		// Only these eight highway types are required on the lines screen, not every LineType.
		for (LineType type : new LineType[] { LineType.HIGHWAY_MOTORWAY, LineType.HIGHWAY_TRUNK,
				LineType.HIGHWAY_PRIMARY, LineType.HIGHWAY_SECONDARY, LineType.HIGHWAY_TERTIARY,
				LineType.HIGHWAY_RESIDENTIAL, LineType.HIGHWAY_LIVING_STREET, LineType.HIGHWAY_TRACK }) {
			String key = LineType.getCategory(type) + "_" + LineType.getClass(type);
			assertTrue(key, activity.findPreference(key) instanceof CheckBoxPreference);
		}
		assertCheckboxStored(activity, "highway_residential");
	}
}
