/*
 * Keeps the tunnel's state and log in static fields that the whole process shares.
 * updateStateString stores the new state and then notifies every registered StatusListener, on the
 * caller's thread. logError appends to logEntries and remembers the first entry it ever got.
 * refreshLog writes that entry back after the list has been emptied. Tests also read and write
 * state directly.
 */
package vpnstatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tunnel's state, its log and the listeners of both.
 */
public final class VpnStatus {
    /**
     * Volatile because different threads write and read it: the tests poll it while the service
     * sets it.
     */
    public static volatile String state = "NOPROCESS";

    /** Strings, or string resource ids. */
    public static final List<Object> logEntries = new ArrayList<>();
    public static final List<Object> logListeners = new CopyOnWriteArrayList<>();
    /**
     * The copy-on-write list lets a listener add or remove listeners while a notification runs;
     * that loop keeps going over the old snapshot.
     */
    private static final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    /**
     * Set once, by the first logError, and never reset, so it outlives any emptying of logEntries.
     */
    private static Object firstEntry;

    public static void updateStateString(String newState, String message, int resId, ConnectionStatus level) {
        state = newState;
        // Listeners run one after another in the order they were added, before this method
        // returns.
        for (StatusListener listener : statusListeners) {
            listener.onStatusChanged(level);
        }
    }

    public static synchronized void logError(Object message) {
        if (firstEntry == null) {
            firstEntry = message;
        }
        logEntries.add(message);
    }

    /** After a clear, writes the log's first entry again. */
    public static synchronized void refreshLog() {
        // Refills only an empty log. If nothing was ever logged, the log stays empty.
        if (logEntries.isEmpty() && firstEntry != null) {
            logEntries.add(firstEntry);
        }
    }

    public static void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public static void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }
}
