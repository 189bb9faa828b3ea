/*
 * Builds the settings screen from the root_preferences XML. The framework saves the declared
 * preferences in the default shared preferences, which SettingsHolder exposes as defaultPrefs.
 */
package fragment;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.zalrevan.ohmvpn.R;

/**
 * The settings screen's preferences: the autoClearLogs switch.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);
    }
}
