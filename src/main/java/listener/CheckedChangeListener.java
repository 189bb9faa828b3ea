/*
 * Listener for the hotspot screen's proxy switch. Every change is saved as proxy_enable and then
 * the screen's status is refreshed.
 */
package listener;

import android.widget.CompoundButton;

import com.zalrevan.ohmvpn.MainHotspot;

/**
 * The hotspot screen's proxy switch (1): saves it as "proxy_enable" and brings the proxy in line.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final MainHotspot activity;

    public CheckedChangeListener(MainHotspot activity, int index) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The value is saved before updateStatus runs, so the refresh sees the new switch state.
        activity.prefs.edit().putBoolean("proxy_enable", checked).apply();
        activity.updateStatus();
    }
}
