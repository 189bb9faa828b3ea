/*
 * Broadcast receiver that refreshes the hotspot screen whenever a broadcast it is registered for
 * arrives.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrevan.ohmvpn.MainHotspot;

/**
 * Refreshes the hotspot screen (9) when the hotspot's state changes.
 */
public final class StateChangeReceiver extends BroadcastReceiver {
    public final MainHotspot activity;

    public StateChangeReceiver(int index, MainHotspot activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every delivery triggers the same refresh, whatever its action or extras.
        activity.updateStatus();
    }
}
