/*
 * Static helpers over the stored config and the tunnel state. Each call picks the selected server
 * and payload by their stored indexes and checks they are complete. isActive reads the state
 * SocksHttpService reports, and stop sends the service its stop action.
 */
package tunnel;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrevan.ohmvpn.sevice.SocksHttpService;

import java.util.HashMap;

import org.json.JSONObject;

import securedprefs.AppPreferences;

import serverconfig.ServerConfig;

import vpnstatus.VpnStatus;

/**
 * What the tunnel needs from the stored config, and the values one start computes.
 */
public final class TunnelManager {
    /** Filled by SocksHttpService during one start ("proxyPort": the local proxy's port). */
    public static final HashMap<String, Object> runtimeCache = new HashMap<>();

    /**
     * Both lookups parse the stored config again; the result is false when either selection is
     * missing or incomplete.
     */
    public static boolean isConfigured(Context context) {
        return selectedServer(context) != null && selectedPayload(context) != null;
    }

    /** The selected server entry, when it holds a host, a port, a username and a password. */
    public static JSONObject selectedServer(Context context) {
        // A new ServerConfig per call; its context must be set before getServers.
        ServerConfig config = new ServerConfig();
        config.activity = context;
        try {
            // getServers returns null without a config, and getJSONObject throws past the end.
            // Both reach the catch and give null; for example, LastSelectedServer 3 with two
            // servers gives null.
            JSONObject server = config.getServers()
                    .getJSONObject(new AppPreferences(context).getInt("LastSelectedServer", 0));
            // Missing keys give an empty string and port 0, so a missing or zero port also makes
            // the entry incomplete.
            boolean complete = !TextUtils.isEmpty(server.optString("ServerIP"))
                    && server.optInt("ServerPort") > 0
                    && !TextUtils.isEmpty(server.optString("Username"))
                    && !TextUtils.isEmpty(server.optString("Password"));
            return complete ? server : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The selected payload's request template, or null when there is none. */
    public static String selectedPayload(Context context) {
        ServerConfig config = new ServerConfig();
        config.activity = context;
        try {
            String payload = config.getPayloads()
                    .getJSONObject(new AppPreferences(context).getInt("LastSelectedPayload", 0))
                    .optString("Payload");
            // An empty or missing Payload field counts as no payload.
            return TextUtils.isEmpty(payload) ? null : payload;
        } catch (Exception e) {
            return null;
        }
    }

    /** True while the tunnel is connecting or connected. */
    public static boolean isActive() {
        // CONNECTING lasts from the start until the interface is up, and STARTED follows it.
        // STOPPING, STOPPED and no state count as inactive.
        return "CONNECTING".equals(VpnStatus.state) || "STARTED".equals(VpnStatus.state);
    }

    /** Sends SocksHttpService its stop action. */
    public static void stop(Context context) {
        // startService delivers the action to onStartCommand, so the running service stops itself.
        context.startService(new Intent(context, SocksHttpService.class).setAction(SocksHttpService.ACTION_STOP));
    }
}
