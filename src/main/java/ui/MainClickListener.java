/*
 * Click listener for four main-screen controls, chosen by index. The server and payload rows open
 * a picker that saves the tapped position and redraws the server info.
 */
package ui;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zalrevan.ohmvpn.MainActivity;
import com.zalrevan.ohmvpn.R;

import org.json.JSONArray;

import tunnel.TunnelManager;

/**
 * 0 connect button, 1 server row, 2 payload row, 3 reload button.
 */
public final class MainClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int index;

    public MainClickListener(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 0:
                // While connecting or connected the click stops the tunnel; otherwise it asks for
                // VPN consent first.
                if (TunnelManager.isActive()) {
                    TunnelManager.stop(activity);
                } else {
                    activity.requestVpnPermission();
                }
                break;
            case 1:
                // Selections are stored as list positions, which TunnelManager reads back with
                // getJSONObject.
                pick(activity.serverConfig.getServers(), R.string.select_server, "LastSelectedServer");
                break;
            case 2:
                pick(activity.serverConfig.getPayloads(), R.string.select_payload, "LastSelectedPayload");
                break;
            default:
                // true makes a failed fetch show a toast.
                activity.fetchServers(true);
                break;
        }
    }

    /** A list dialog of the entries' names; the choice is saved under key and shown. */
    private void pick(JSONArray entries, int title, String key) {
        // Without a stored config there is no dialog.
        if (entries == null) {
            return;
        }
        String[] names = new String[entries.length()];
        for (int i = 0; i < names.length; i++) {
            // Entries without a Name show as empty rows.
            names[i] = entries.optJSONObject(i).optString("Name");
        }
        new MaterialAlertDialogBuilder(activity)
                .setTitle(title)
                .setItems(names, (dialog, which) -> {
                    // which is the tapped position. It is saved before updateServerInfo so the
                    // redraw shows the new choice.
                    activity.prefsEditor.putInt(key, which).apply();
                    activity.updateServerInfo();
                })
                .show();
    }
}
