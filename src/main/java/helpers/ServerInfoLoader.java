/*
 * Fills a server's description view with the IP address its host resolves to. The address is
 * memoised per server index in a map the caller owns.
 */
package helpers;

import android.app.Activity;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Shows a server's resolved address in its description view.
 */
public final class ServerInfoLoader {
    /**
     * Shows the address cached under the server's index at once; otherwise resolves it off the
     * UI thread, caches it and shows it.
     */
    public static void showServerInfo(Activity activity, String host, TextView view, int index,
                                      Map<Integer, String> cache) {
        // The cache is keyed by index, not host, so an entry holds only while that index still
        // names the same host.
        String cached = cache.get(index);
        if (cached != null) {
            view.setText(cached);
            return;
        }
        // Lookups may block, and network calls on the main thread are refused, so resolution runs
        // on its own thread. That thread writes the caller's map.
        new Thread(() -> {
            try {
                // An unknown host leaves the view unchanged and caches nothing, so the next call
                // tries again.
                String address = InetAddress.getByName(host).getHostAddress();
                cache.put(index, address);
                activity.runOnUiThread(() -> view.setText(address));
            } catch (UnknownHostException e) {
            }
        }).start();
    }
}
