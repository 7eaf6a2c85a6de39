package com.quarino.tvplayer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Lets the user pick the channel category, saved as "selectedCategory" in the default preferences.
 */
public class PreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// This is set up front, so leaving with Back still reports RESULT_OK. The caller reloads
		// on request code 1 whatever the result.
		setResult(RESULT_OK);
	}
}
