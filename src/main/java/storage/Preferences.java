/*
 * AppPreferences opened from a context, under the type the hotspot screen uses.
 */
package storage;

import android.content.Context;

import securedprefs.AppPreferences;

/**
 * The app's store as the hotspot screen sees it (it keeps "proxy_enable").
 */
public class Preferences extends AppPreferences {
    public Preferences(Context context) {
        super(context);
    }
}
