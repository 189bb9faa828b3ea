/*
 * Binder that MainHotspot drives to start and stop the hotspot's direct HTTP proxy. The proxy and
 * its running flag live in the process-wide ProxyState, not in this binder.
 */
package proxy;

import android.os.Binder;
import android.os.RemoteException;

import com.zalrevan.ohmvpn.hotspot.ProxyService;

import java.io.IOException;

/**
 * ProxyService's binder: opens and closes the hotspot's HTTP proxy on port 8080.
 */
public final class ProxyBinder extends Binder implements ProxyController {
    public static final int PORT = 8080;

    public ProxyBinder(ProxyService service) {
    }

    @Override
    public boolean startProxy() throws RemoteException {
        ProxyState state = ProxyState.getInstance();
        try {
            // A null address binds all interfaces, so hotspot clients can reach PORT. A port
            // already in use throws, and false is returned with the state unchanged.
            state.proxy = new HttpProxy(null, PORT, HttpProxy.DIRECT);
        } catch (IOException e) {
            return false;
        }
        state.running = true;
        return true;
    }

    @Override
    public boolean stopProxy() throws RemoteException {
        ProxyState state = ProxyState.getInstance();
        try {
            // Closing stops new clients only; relays in progress continue.
            state.proxy.close();
        } catch (IOException e) {
            return false;
        }
        state.running = false;
        return true;
    }
}
