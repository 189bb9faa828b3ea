/*
 * Wraps a Preferences store built from the given context.
 */
package settings;

import android.content.Context;

import storage.Preferences;

/**
 * The hotspot screen's view of the app's store.
 */
public final class SettingsStore {
    public final Preferences preferences;

    public SettingsStore(Context context) {
        preferences = new Preferences(context);
    }
}
