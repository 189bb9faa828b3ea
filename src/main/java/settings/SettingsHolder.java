/*
 * Keeps the app's own store and the default shared preferences side by side, both created from one
 * context.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import securedprefs.AppPreferences;

/**
 * The app's store and the settings screen's default preferences, side by side.
 */
public final class SettingsHolder {
    public final AppPreferences activePrefs;
    public final SharedPreferences defaultPrefs;

    public SettingsHolder(Context context) {
        activePrefs = new AppPreferences(context);
        // This is the store where the settings screen's preferences are saved, separate from
        // activePrefs.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
