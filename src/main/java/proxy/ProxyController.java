/*
 * Proxy start and stop calls MainHotspot makes on the bound service, each returning whether it
 * succeeded.
 */
package proxy;

import android.os.RemoteException;

/**
 * What MainHotspot asks of the bound ProxyService.
 */
public interface ProxyController {
    boolean startProxy() throws RemoteException;

    boolean stopProxy() throws RemoteException;
}
