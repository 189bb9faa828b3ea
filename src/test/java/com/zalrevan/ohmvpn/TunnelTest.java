/*
 * Robolectric tests of the VPN tunnel. connect clicks the button, answers the consent screen with
 * OK, runs the SocksHttpService that the app started, and waits for the STARTED state. The tests
 * then fetch a page through the local proxy port found in TunnelManager.runtimeCache. They also
 * check the timer extension, the closing of the port on disconnect, and the refusal with no
 * password. Errors reported through VpnStatus.logEntries are checked as well: a wrong password and
 * an unreachable server. storeConfig rewrites the stored config so that a test can change one
 * value the backend sent.
 */
package com.zalrevan.ohmvpn;

import static com.zalrevan.ohmvpn.TestSupport.getThroughProxy;
import static com.zalrevan.ohmvpn.TestSupport.nextStarted;
import static com.zalrevan.ohmvpn.TestSupport.startMain;
import static com.zalrevan.ohmvpn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalrevan.ohmvpn.sevice.SocksHttpService;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import tunnel.TunnelManager;
import vpnstatus.VpnStatus;

@RunWith(RobolectricTestRunner.class)
public class TunnelTest {
    @After
    public void resetState() {
        // VpnStatus is static and survives from test to test, so a state left at STARTED would
        // change the next test's flow.
        VpnStatus.state = "NOPROCESS";
    }

    /** Stores the stand-in's config with one text replaced, as if the backend had sent it. */
    private static void storeConfig(MainActivity activity, String from, String to) throws IOException {
        // The path is relative to the working directory, like the one the backend is started with.
        String config = new String(Files.readAllBytes(Paths.get("stubs/config.json")), StandardCharsets.UTF_8);
        // replace changes every occurrence of from, and the result goes under the "config"
        // preference, which the app reads in place of the backend's answer.
        activity.prefsEditor.putString("config", config.replace(from, to)).apply();
    }

    /** Runs the service that the app started, as the host would. */
    private static ServiceController<SocksHttpService> runStartedService() {
        // nextStarted also removes the intent from the queue, so each call gets a newer start.
        Intent intent = nextStarted(SocksHttpService.class, true);
        ServiceController<SocksHttpService> service = Robolectric.buildService(SocksHttpService.class, intent).create();
        // Called directly: the main looper runs what the start posts only when the test idles it.
        service.get().onStartCommand(intent, 0, 1);
        return service;
    }

    /** The connect button, the consent screen's OK, and the started service. */
    private static ServiceController<SocksHttpService> connect(MainActivity activity) throws InterruptedException {
        activity.binding.connectButton.performClick();
        assertEquals("USER_VPN_PERMISSION", VpnStatus.state);
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        ServiceController<SocksHttpService> service = runStartedService();
        // The main thread runs nothing more until the tunnel is up, as when it is busy.
        for (int i = 0; i < 200 && !"STARTED".equals(VpnStatus.state); i++) {
            Thread.sleep(25);
        }
        // Then idles the looper, so the UI updates posted while it waited can run.
        waitFor(() -> "STARTED".equals(VpnStatus.state));
        return service;
    }

    @Test
    public void connectRelaysThroughTheServer() throws Exception {
        MainActivity activity = startMain();
        long end = activity.prefs.getLong("timer_launch", 0);
        connect(activity);
        int port = (Integer) TunnelManager.runtimeCache.get("proxyPort");
        assertTrue(getThroughProxy(port).endsWith("hello from target"));
        waitFor(() -> activity.binding.connectButton.getText().toString()
                .equals(activity.getString(R.string.text_connected)));
        // Connecting pushes the countdown's end out by refreshIntervalMs from the value read
        // before the connect, checked to within one minute.
        assertEquals(end + activity.refreshIntervalMs, activity.prefs.getLong("timer_launch", 0), 60000.0);
    }

    @Test
    public void disconnectClosesTheTunnel() throws Exception {
        MainActivity activity = startMain();
        ServiceController<SocksHttpService> service = connect(activity);
        int port = (Integer) TunnelManager.runtimeCache.get("proxyPort");
        activity.binding.connectButton.performClick();
        Intent stop = nextStarted(SocksHttpService.class, true);
        assertEquals(SocksHttpService.ACTION_STOP, stop.getAction());
        // startId 2 follows the first start's 1.
        service.withIntent(stop).startCommand(0, 2);
        // The stop command sets STOPPED before it returns, so no waiting is needed here.
        assertEquals("STOPPED", VpnStatus.state);
        waitFor(() -> activity.binding.connectButton.getText().toString()
                .equals(activity.getString(R.string.text_disconnected)));
        // On the JVM an accept that was waiting when the port closed may take one more connection.
        waitFor(() -> {
            // A connection that succeeds means the port is still open, so polling goes on. Only a
            // refused connect ends the wait.
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return false;
            } catch (IOException refused) {
                return true;
            }
        });
        // Disconnecting also stops the countdown and clears the field.
        assertNull(activity.countDownTimer);
    }

    @Test
    public void notConfiguredStartsNothing() throws Exception {
        MainActivity activity = startMain();
        // A null prepare result means consent is already given, so the button goes straight to
        // starting the tunnel with no consent screen.
        ShadowVpnService.setPrepareResult(null);
        // An empty password ends in USER_VPN_PASSWORD_CANCELLED, and no service start is queued.
        storeConfig(activity, "\"Password\": \"secret\"", "\"Password\": \"\"");
        activity.binding.connectButton.performClick();
        assertEquals("USER_VPN_PASSWORD_CANCELLED", VpnStatus.state);
        assertNull(nextStarted(SocksHttpService.class, true));
    }

    @Test
    public void errorsAreLoggedAndRefused() throws Exception {
        MainActivity activity = startMain();
        ShadowVpnService.setPrepareResult(null);
        // With autoClearLogs off the button still connects; the log is kept.
        activity.settingsHolder.defaultPrefs.edit().putBoolean("autoClearLogs", false).apply();
        // Replaces every "secret" in the config, so the server refuses the credentials. A 407 is
        // logged, and the local proxy answers 502.
        storeConfig(activity, "\"secret\"", "\"wrong\"");
        activity.binding.connectButton.performClick();
        runStartedService();
        waitFor(() -> "STARTED".equals(VpnStatus.state));
        String answer = getThroughProxy((Integer) TunnelManager.runtimeCache.get("proxyPort"));
        assertTrue(answer.startsWith("HTTP/1.1 502"));
        assertTrue(VpnStatus.logEntries.toString().contains("407"));
        VpnStatus.state = "NOPROCESS";

        int closedPort;
        // Binding and then closing port 0 gives a port that is free, so connecting to it is
        // refused.
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        // Every "8088" in the config now names the closed port, so the tunnel cannot reach its
        // server and stops.
        storeConfig(activity, "8088", String.valueOf(closedPort));
        activity.binding.connectButton.performClick();
        runStartedService();
        waitFor(() -> "STOPPED".equals(VpnStatus.state));
        assertTrue(VpnStatus.logEntries.toString().contains("Tunnel failed"));
    }
}
