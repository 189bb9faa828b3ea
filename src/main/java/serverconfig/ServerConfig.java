/*
 * Reads the Servers or Payloads array from the config string stored in AppPreferences under
 * config. The string is parsed again on every call.
 */
package serverconfig;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import securedprefs.AppPreferences;

/**
 * Reads the server and payload lists from the config that the last good fetch stored.
 */
public final class ServerConfig {
    /**
     * Must be set before either getter runs; each call builds a new AppPreferences from it.
     */
    public Context activity;

    /** The "Servers" array, or null while no config is stored. */
    public JSONArray getServers() {
        return section("Servers");
    }

    /** The "Payloads" array, or null while no config is stored. */
    public JSONArray getPayloads() {
        return section("Payloads");
    }

    private JSONArray section(String name) {
        // Reading on every call means a config stored by a later fetch is seen at once.
        String config = new AppPreferences(activity).getString("config", null);
        if (config == null) {
            return null;
        }
        try {
            return new JSONObject(config).getJSONArray(name);
        } catch (JSONException e) {
            return null;
        }
    }
}
