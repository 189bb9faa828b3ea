package com.zalrevan.ohmvpn;

import static com.zalrevan.ohmvpn.TestSupport.nextStarted;
import static com.zalrevan.ohmvpn.TestSupport.startMain;
import static com.zalrevan.ohmvpn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.zalrevan.ohmvpn.sevice.SocksHttpService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vpnstatus.VpnStatus;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicking the row opens an AlertDialog. The dialog's list item at position is then clicked,
     * and idling the looper lets the choice update prefs and the screen.
     */
    private static void pick(MainActivity activity, View row, int position) {
        row.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // No view is passed, and the position also serves as the row id.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsAndShowsTheServerList() throws Exception {
        // Until a server list is stored, only the loading layout shows.
        System.setProperty("backend.url", "http://localhost:1/config");
        try {
            MainActivity loading = TestSupport.launchMain();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, loading.binding.loadingLayout.getVisibility());
            assertEquals(View.GONE, loading.binding.mainLayout.getVisibility());
        } finally {
            // Cleared in finally, so the later startMain and other tests use the default backend
            // even if an assertion failed.
            System.clearProperty("backend.url");
        }
        MainActivity activity = startMain();
        assertEquals("Singapore 1", text(activity, R.id.selected_server_text));
        // The description is filled in later than the name, so the test polls for it instead of
        // reading it once.
        waitFor(() -> text(activity, R.id.selected_server_description_text).equals("127.0.0.1"));
        assertNotNull(((ImageView) activity.findViewById(R.id.flag_icon)).getDrawable());
        assertEquals("HTTP CONNECT", text(activity, R.id.selected_payload_text));
        assertEquals("Plain CONNECT through the server", text(activity, R.id.selected_payload_description_text));
        assertEquals(R.drawable.ic_payload_http,
                shadowOf(((ImageView) activity.findViewById(R.id.payload_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("1.0", activity.binding.versionText.getText().toString());
    }

    @Test
    public void serverRowPicksAServer() throws Exception {
        MainActivity activity = startMain();
        pick(activity, activity.binding.serverPickerLayout, 1);
        // The chosen index is stored: position 1 gives 1 under "LastSelectedServer".
        assertEquals(1, activity.prefs.getInt("LastSelectedServer", 0));
        assertEquals("Japan 1", text(activity, R.id.selected_server_text));
        waitFor(() -> text(activity, R.id.selected_server_description_text).equals("127.0.0.1"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flag_icon).getVisibility());
    }

    @Test
    public void payloadRowPicksAPayloadAndHidesWhatItLacks() throws Exception {
        MainActivity activity = startMain();
        pick(activity, activity.binding.payloadPickerLayout, 1);
        assertEquals(1, activity.prefs.getInt("LastSelectedPayload", 0));
        assertEquals("Custom", text(activity, R.id.selected_payload_text));
        // The "Custom" payload at position 1 has no icon and no description, so both views are
        // hidden rather than left empty.
        assertEquals(View.GONE, activity.findViewById(R.id.payload_icon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.selected_payload_description_text).getVisibility());
    }

    @Test
    public void actionButtonReloadsAndReportsFailure() throws Exception {
        MainActivity activity = startMain();
        System.setProperty("backend.url", "http://localhost:8088/missing");
        try {
            activity.binding.actionButton.performClick();
            waitFor(() -> activity.getString(R.string.failedl).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("backend.url");
        }
        // Stores an older version by hand. updateServerInfo shows it, and the next successful
        // reload brings back the backend's "1.0".
        activity.prefsEditor.putString("update", "0.9").apply();
        activity.updateServerInfo();
        assertEquals("0.9", activity.binding.versionText.getText().toString());
        activity.binding.actionButton.performClick();
        waitFor(() -> activity.binding.versionText.getText().toString().equals("1.0"));
    }

    @Test
    public void countdownFollowsItsRules() throws Exception {
        MainActivity activity = startMain();
        long now = System.currentTimeMillis();
        long end = activity.prefs.getLong("timer_launch", 0);
        // timer_launch holds the end time in epoch milliseconds, checked here to within one
        // minute.
        assertEquals(now + activity.initialTimerMs, end, 60000.0);
        // The 5 granted hours show as 05:00:00 at first and as 04:59:59 a second later, so both
        // leading digits are allowed.
        assertTrue(activity.binding.secondText.getText().toString().matches("0[45]:\\d\\d:\\d\\d"));

        // The end survives a restart, and the 5 hours are granted once.
        MainActivity again = startMain();
        assertEquals(end, again.prefs.getLong("timer_launch", 0));

        // A destroyed screen's countdown stops ticking.
        ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> gone.get().binding.mainLayout.getVisibility() == View.VISIBLE);
        // The text is read right after destroy(). After two more seconds of looper time it must be
        // unchanged.
        String left = gone.destroy().get().binding.secondText.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(left, gone.get().binding.secondText.getText().toString());

        // Puts the end one second in the past. updateServerInfo then moves it to now plus
        // minTimerMs.
        again.prefsEditor.putLong("timer_launch", now - 1000).apply();
        again.updateServerInfo();
        assertEquals(now + again.minTimerMs, again.prefs.getLong("timer_launch", 0), 60000.0);

        // Asking for 100 hours still stops at now plus maxTimerMs.
        again.extendTimer(100 * 3600000L);
        assertEquals(now + again.maxTimerMs, again.prefs.getLong("timer_launch", 0), 60000.0);

        // At the end: 00:00:00, and a running tunnel is stopped.
        again.prefsEditor.putLong("timer_launch", System.currentTimeMillis() + 2000).apply();
        again.updateServerInfo();
        // With the state at STARTED when the 2 seconds run out, the countdown treats the tunnel as
        // running and sends ACTION_STOP. It is reset right after, so later tests start from
        // NOPROCESS.
        VpnStatus.state = "STARTED";
        // Three seconds of looper time covers the 2 seconds that are left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        VpnStatus.state = "NOPROCESS";
        assertEquals("00:00:00", again.binding.secondText.getText().toString());
        assertEquals(SocksHttpService.ACTION_STOP, nextStarted(SocksHttpService.class, true).getAction());
    }

    @Test
    public void bottomNavigationOpensTheScreens() throws Exception {
        MainActivity activity = startMain();
        activity.binding.bottomNavigation.setSelectedItemId(R.id.nav_hotspot);
        // false makes nextStarted search the started activities rather than services.
        assertNotNull(nextStarted(MainHotspot.class, false));
        activity.binding.bottomNavigation.setSelectedItemId(R.id.nav_settings);
        assertNotNull(nextStarted(MainSettingsActivity.class, false));
        // Home stays selected, because the other screens open as separate activities.
        assertEquals(R.id.nav_home, activity.binding.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void settingsScreenKeepsAutoClearLogs() {
        MainSettingsActivity activity = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        SwitchPreferenceCompat autoClearLogs = fragment.findPreference("autoClearLogs");
        // The switch starts checked when nothing has been stored yet.
        assertTrue(autoClearLogs.isChecked());
        autoClearLogs.performClick();
        // The click is written to the default shared preferences under the same key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("autoClearLogs", true));
        // The up (home) menu item finishes the settings activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
