/*
 * OkHttp callback for the server-list fetch. A successful body is checked for a Servers and a
 * Payloads array. It is then stored raw in the activity's preferences editor with its Version, and
 * the activity redraws the server info on the UI thread. Any failure is shown only when the user
 * asked for the reload.
 */
package callbacks;

import android.widget.Toast;

import com.zalrevan.ohmvpn.MainActivity;
import com.zalrevan.ohmvpn.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the server list fetched by MainActivity.fetchServers: a good config is stored and shown;
 * a failure or a bad body shows R.string.failedl when the user asked for the reload.
 */
public final class HttpResponseHandler implements Callback {
    public final MainActivity activity;
    public final boolean reloading;

    /** kind names the response handled; the app asks only for the server list (4). */
    public HttpResponseHandler(MainActivity activity, boolean reloading, int kind) {
        this.activity = activity;
        this.reloading = reloading;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // try-with-resources closes the response and its body on every path, including the
        // fall-through to onFailure.
        try (response) {
            String body = response.body().string();
            if (response.isSuccessful()) {
                JSONObject config = new JSONObject(body);
                // getJSONArray throws when either key is missing or is not an array, so such a
                // body is never stored and ends in onFailure.
                config.getJSONArray("Servers");
                config.getJSONArray("Payloads");
                // The raw body is stored and ServerConfig parses it again on each read. A missing
                // Version throws before apply.
                activity.prefsEditor.putString("config", body)
                        .putString("update", config.getString("Version"))
                        .apply();
                activity.runOnUiThread(activity::updateServerInfo);
                return;
            }
        } catch (IOException | JSONException e) {
        }
        // A non-2xx status, an unreadable body and bad JSON all reach here; onFailure ignores its
        // exception argument, so null is passed.
        onFailure(call, null);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Background fetches fail silently; the toast is posted to the UI thread because OkHttp
        // calls back on its own threads.
        if (reloading) {
            activity.runOnUiThread(() -> Toast.makeText(activity, R.string.failedl, Toast.LENGTH_SHORT).show());
        }
    }
}
