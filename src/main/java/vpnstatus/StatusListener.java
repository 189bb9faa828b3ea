/*
 * Callback that VpnStatus runs for each new connection level.
 */
package vpnstatus;

public interface StatusListener {
    void onStatusChanged(ConnectionStatus level);
}
