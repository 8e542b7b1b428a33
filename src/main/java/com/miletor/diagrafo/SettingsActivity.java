/*
 * Builds the settings screen from the header resource and lets only one fragment class open from
 * it. Each fragment loads the XML preference file whose name its "resource" argument holds. When
 * that file has a guide_reset entry, a click on it resets the guide.
 */
package com.miletor.diagrafo;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import java.util.List;

/**
 * The settings screen. Each header of pref_headers opens a SettingsFragment with the preference
 * file its "resource" extra names. What it stores is what Settings and ResourceUtils read.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.pref_headers, target);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// PreferenceActivity asks this before it creates a fragment from a header. Only
		// SettingsFragment passes; any other fragment name is refused.
		return SettingsFragment.class.getName().equals(fragmentName);
	}

	public static class SettingsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			String resource = getArguments().getString("resource");
			// The argument holds a resource name, not an id, so it is looked up by name among this
			// package's xml resources at run time.
			addPreferencesFromResource(getResources().getIdentifier(resource, "xml", getActivity().getPackageName()));

			Preference reset = findPreference("guide_reset");
			// Only the preference files that contain guide_reset have this entry; the other
			// screens skip the listener.
			if (reset != null) {
				reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Guide.reset(getActivity());
						// Returning true marks the click as handled.
						return true;
					}
				});
			}
		}
	}
}
