package com.zalrevan.ohmvpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.startup.InitializationProvider;

import backend.Backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The stand-in backend, a target server on this machine, and waiting on the main looper. */
final class TestSupport {
    /**
     * Static and started lazily, so a single backend on 8088 serves every test in the JVM. It is
     * never closed here.
     */
    private static Backend backend;
    /**
     * Started lazily like the backend, and shared by every getThroughProxy call.
     */
    private static ServerSocket target;

    /** Starts the app's start-up provider, as Android does, then MainActivity. */
    static MainActivity launchMain() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.zalrevan.ohmvpn.androidx-startup");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** MainActivity once the stand-in backend's server list shows. */
    static MainActivity startMain() throws IOException {
        if (backend == null) {
            backend = Backend.start(8088, new File("stubs/config.json"));
        }
        MainActivity activity = launchMain();
        // The server list arrives off the main thread, so the test polls until the main layout
        // becomes visible.
        waitFor(() -> activity.binding.mainLayout.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Runs the main looper until condition holds, for at most 5 seconds. */
    static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds, each idling the looper and then sleeping 25 ms: about 5 seconds. The
        // loop stops as soon as the condition holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt during the sleep fails the test instead of being ignored.
                throw new AssertionError(e);
            }
        }
        // A last idle and check, so a condition that only became true after the final sleep still
        // passes. Otherwise the assertion fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The next activity or service started for cls, skipping the other starts. */
    static Intent nextStarted(Class<?> cls, boolean service) {
        // Intents are matched on their component, so implicit intents and starts of other classes
        // are skipped.
        ComponentName wanted = new ComponentName(RuntimeEnvironment.getApplication(), cls);
        Intent intent;
        do {
            intent = service ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                    : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !wanted.equals(intent.getComponent()));
        return intent;
    }

    /** A server on this machine that answers each request with "hello from target". */
    static int targetPort() throws IOException {
        if (target == null) {
            // Port 0 lets the system pick a free port. The port is read back by getLocalPort.
            target = new ServerSocket(0);
            Thread thread = new Thread(() -> {
                while (true) {
                    try (Socket client = target.accept()) {
                        InputStream in = client.getInputStream();
                        // Reads until four line-end characters in a row, the "\r\n\r\n" that ends
                        // the request headers, or until the end of the stream. Any other character
                        // resets the count to 0. Example: "Host: x\r\n\r\n" counts 1, 2, 3, 4 over
                        // its last four bytes.
                        for (int end = 0, c = 0; end < 4 && c != -1; ) {
                            c = in.read();
                            end = c == '\r' || c == '\n' ? end + 1 : 0;
                        }
                        client.getOutputStream().write(
                                "HTTP/1.1 200 OK\r\nContent-Length: 17\r\n\r\nhello from target".getBytes());
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            // A daemon thread does not keep the JVM running after the tests end.
            thread.setDaemon(true);
            thread.start();
        }
        return target.getLocalPort();
    }

    /** Asks the proxy on proxyPort for the target's page; returns the whole answer. */
    static String getThroughProxy(int proxyPort) throws IOException {
        String url = "http://127.0.0.1:" + targetPort() + "/";
        try (Socket socket = new Socket("127.0.0.1", proxyPort)) {
            // A read that waits more than 5 seconds throws SocketTimeoutException instead of
            // hanging the test.
            socket.setSoTimeout(5000);
            // The request line carries the full URL, as an HTTP proxy expects. The Host header
            // names the target.
            socket.getOutputStream().write(("GET " + url + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes());
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // Reads until the proxy closes the connection, so the whole answer, headers included,
            // is returned.
            socket.getInputStream().transferTo(answer);
            // ISO-8859-1 maps each byte to one character, so any bytes decode without loss.
            return answer.toString(StandardCharsets.ISO_8859_1);
        }
    }
}
