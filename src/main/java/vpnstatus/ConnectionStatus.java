/*
 * State levels passed alongside each VpnStatus state string.
 */
package vpnstatus;

/**
 * Levels of the tunnel's state, handed to every StatusListener.
 */
public enum ConnectionStatus {
    LEVEL_START,
    LEVEL_CONNECTED,
    LEVEL_WAITING_FOR_USER_INPUT,
    LEVEL_NOTCONNECTED
}
