/*
 * Robolectric tests of the MainHotspot screen. Before each test, openScreen hands the activity a
 * live ProxyService through a faked bind. The first test turns the proxy switch on and checks the
 * stored preference, ProxyState, the start intent, the service's foreground notification and the
 * screen texts. It then fetches a page through port 8080 with TestSupport.getThroughProxy, and
 * turns the switch off again. The second test checks which settings screen the hotspot button
 * opens.
 */
package com.zalrevan.ohmvpn;

import static com.zalrevan.ohmvpn.TestSupport.getThroughProxy;
import static com.zalrevan.ohmvpn.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.zalrevan.ohmvpn.hotspot.ProxyService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import proxy.ProxyState;

@RunWith(RobolectricTestRunner.class)
public class HotspotTest {
    private MainHotspot activity;

    /** Hands MainHotspot the binder of a created ProxyService, as the host does on bind. */
    @Before
    public void openScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate before its binder is handed out, so the activity
        // gets a service that is already set up.
        ProxyService service = Robolectric.buildService(ProxyService.class).create().get();
        // From here on, any bindService call for ProxyService receives this binder, so the
        // activity's connection gets the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProxyService.class), service.onBind(null));
        activity = Robolectric.buildActivity(MainHotspot.class).setup().get();
        // Runs the callbacks that the bind posted, such as onServiceConnected, before the test
        // looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        // The bind's intent also names ProxyService, so nextStarted would return it instead of the
        // switch's ACTION_START if it stayed in the queue.
        shadowOf(app).getNextStartedService(); // the bind's intent
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void switchSharesTheConnectionOnPort8080() throws Exception {
        MaterialSwitch proxySwitch = activity.binding.proxySwitch;
        assertEquals(activity.getString(R.string.service_stop_status), text(R.id.status_text));
        assertFalse(proxySwitch.isChecked());

        proxySwitch.performClick();
        assertTrue(activity.prefs.getBoolean("proxy_enable", false));
        assertTrue(ProxyState.getInstance().running);
        // The app only queues the start. The test builds the service from that intent on the next
        // line, as the host would.
        Intent start = nextStarted(ProxyService.class, true);
        assertEquals(ProxyService.ACTION_START, start.getAction());
        // Flags 0 and startId 1 stand for the first start of this service.
        ProxyService service = Robolectric.buildService(ProxyService.class, start).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .matches("IP Address: \\S+ Port: 8080"));

        assertEquals(activity.getString(R.string.service_resume_status), text(R.id.status_text));
        // Moves the main looper's clock on by 500 ms, so that posts delayed up to then can fill
        // the info texts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Port: 8080", text(R.id.hotspot_info));
        assertTrue(text(R.id.hotspot_info_ip).startsWith("IP Address: "));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // The local target server answers with "hello from target" as its body, so that ending
        // shows the request went through the proxy.
        assertTrue(getThroughProxy(8080).endsWith("hello from target"));

        proxySwitch.performClick();
        assertFalse(ProxyState.getInstance().running);
        // nextStarted skips any other service starts queued before the stop.
        assertEquals(ProxyService.ACTION_STOP, nextStarted(ProxyService.class, true).getAction());
        assertEquals(activity.getString(R.string.service_stop_status), text(R.id.status_text));
        assertEquals("", text(R.id.hotspot_info));
    }

    @Test
    public void hotspotButtonOpensTetheringSettings() {
        activity.binding.hotspotButton.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An explicit component: the settings app's TetherSettings screen, checked here by its
        // package and class name.
        assertEquals(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"),
                intent.getComponent());
    }
}
