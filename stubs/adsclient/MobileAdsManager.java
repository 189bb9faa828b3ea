// Stand-in for the ads SDK's process-wide manager; initializing does no work.
package adsclient;

import adsapi.RequestConfiguration;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.ub;

public class MobileAdsManager {
    static final MobileAdsManager instance = new MobileAdsManager();

    public final Object stateLock = new Object();
    public final Object settingLock = new Object();
    public boolean initializing;
    public boolean initialized;
    public Client client;
    public final RequestConfiguration requestConfiguration = new RequestConfiguration();

    public static MobileAdsManager getInstance() {
        return instance;
    }

    public void ensureClient(Context context) throws RemoteException {
        if (client == null) {
            client = new Client();
        }
    }

    public void initializeOnCallingThread(Context context) {
        synchronized (stateLock) {
            initialized = true;
        }
        client.listener.run();
    }

    /** The ads service connection; it keeps only the listener. */
    public static class Client {
        Runnable listener;

        public void setInitializationListener(InitializationCallback listener) {
            this.listener = listener;
        }

        public void setAdapterCreator(ub creator) {
        }

        public void setRequestConfiguration(RequestConfigurationParcel configuration) throws RemoteException {
        }
    }
}
