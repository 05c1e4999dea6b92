/*
 * Shows a preference screen inflated from the poipreferences XML resource in onCreate, after
 * super.onCreate; SHOW is a public string constant.
 */
package de.rallenia.androidutils.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import de.rallenia.androidutils.R;

public class PoiPreferenceActivity extends PreferenceActivity {

	public static final String SHOW = "SHOW";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.poipreferences);
	}
	
}
