/*
 * Process-wide singleton holding the hotspot proxy and its running flag. Every ProxyBinder and
 * MainHotspot see the same values.
 */
package proxy;

import android.os.RemoteException;

/**
 * Whether the hotspot proxy runs; one per process, so it outlives the binders.
 */
public final class ProxyState {
    private static final ProxyState INSTANCE = new ProxyState();

    /**
     * volatile, so a write on one thread is seen by readers on others.
     */
    public volatile boolean running;
    /**
     * Package-private: only ProxyBinder sets and closes it.
     */
    HttpProxy proxy;

    /** Declared as a remote call would be; MainHotspot catches the exception. */
    public static ProxyState getInstance() throws RemoteException {
        return INSTANCE;
    }
}
