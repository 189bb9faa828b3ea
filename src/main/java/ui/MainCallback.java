/*
 * One class serves three roles chosen by index. As an activity-result callback, only index 0
 * reacts; as a Runnable, run does nothing.
 */
package ui;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.zalrevan.ohmvpn.MainActivity;

/**
 * 0: the VPN consent screen's result; 1 and 2: completion listeners of the consent refresh.
 */
public final class MainCallback implements ActivityResultCallback<ActivityResult>, Runnable {
    public final MainActivity activity;
    public final int index;

    public MainCallback(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // The service starts only from instance 0 after the user accepts consent; a refusal does
        // nothing.
        if (index == 0 && result.getResultCode() == Activity.RESULT_OK) {
            activity.startVpnService();
        }
    }

    /** The consent refresh completed; there is nothing to show. */
    @Override
    public void run() {
    }
}
