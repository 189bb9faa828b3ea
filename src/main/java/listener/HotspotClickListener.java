/*
 * Click listener that opens the system tethering settings screen from the hotspot screen.
 */
package listener;

import android.content.Intent;
import android.view.View;

import com.zalrevan.ohmvpn.MainHotspot;

/**
 * The hotspot button (4): opens the system's tethering settings.
 */
public final class HotspotClickListener implements View.OnClickListener {
    public final MainHotspot activity;

    public HotspotClickListener(int index, MainHotspot activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Targets the settings app's tethering activity by explicit class name. Where that class
        // is absent, startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_MAIN)
                .setClassName("com.android.settings", "com.android.settings.TetherSettings"));
    }
}
