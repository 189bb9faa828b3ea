/*
 * Countdown that shows the time left on the main screen each second. At zero it shows 00:00:00 and
 * stops the tunnel if it is connecting or connected.
 */
package ui;

import android.os.CountDownTimer;

import com.zalrevan.ohmvpn.MainActivity;

import java.util.Locale;

import tunnel.TunnelManager;

/**
 * The usage countdown: shows the time left as HH:MM:SS each second; at the end stops the tunnel.
 */
public final class LaunchTimer extends CountDownTimer {
    public final MainActivity activity;

    public LaunchTimer(MainActivity activity, long millisInFuture) {
        // Ticks once a second.
        super(millisInFuture, 1000);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Example: 3725000 ms left gives 3725 s, shown as 01:02:05.
        long seconds = millisUntilFinished / 1000;
        activity.binding.secondText.setText(String.format(Locale.US, "%02d:%02d:%02d",
                seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    @Override
    public void onFinish() {
        activity.binding.secondText.setText("00:00:00");
        // With no tunnel running, finishing sends no stop action.
        if (TunnelManager.isActive()) {
            TunnelManager.stop(activity);
        }
    }
}
