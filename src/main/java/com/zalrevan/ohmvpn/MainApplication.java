/*
 * Initializes the mobile ads SDK when the application process starts, at most once per
 * MobileAdsManager instance. A state lock marks initialization as started so that repeat calls
 * return early. Under a separate settings lock, the SDK client gets its listener and adapter
 * creator, and the request configuration if a tag is set. RemoteExceptions are logged, not thrown.
 * Depending on two flag pairs, initialization then runs on one of two background executors or on
 * the calling thread.
 */
package com.zalrevan.ohmvpn;

import adsapi.RequestConfiguration;

import adsclient.FlagStore;
import adsclient.InitializationCallback;
import adsclient.InitializationRunnable;
import adsclient.MobileAdsManager;
import adsclient.RequestConfigurationParcel;

import android.app.Application;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.B8;
import com.google.android.gms.internal.ads.Ie;
import com.google.android.gms.internal.ads.Oe;
import com.google.android.gms.internal.ads.b8;
import com.google.android.gms.internal.ads.ub;

public class MainApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();

        // LOAD ADMOB SDK
        MobileAdsManager manager = MobileAdsManager.getInstance();
        // Only the first caller gets past this block; initializing is set under the lock, so a
        // concurrent or later call returns without doing any work.
        synchronized (manager.stateLock) {
            if (manager.initializing || manager.initialized) {
                return;
            }
            manager.initializing = true;
        }
        synchronized (manager.settingLock) {
            try {
                manager.ensureClient(this);
                manager.client.setInitializationListener(new InitializationCallback(manager));
                manager.client.setAdapterCreator(new ub());
                RequestConfiguration configuration = manager.requestConfiguration;
                // The configuration is sent only when the child-directed or under-age tag differs
                // from -1.
                if (configuration.childDirectedTag != -1 || configuration.underAgeTag != -1) {
                    try {
                        manager.client.setRequestConfiguration(new RequestConfigurationParcel(configuration));
                    } catch (RemoteException e) {
                        Oe.e("Unable to set request configuration parcel.", e);
                    }
                }
            } catch (RemoteException e) {
                Oe.h("MobileAdsSettingManager initialization failed", e);
            }
            b8.a(this);
            // Both pairs are checked in order: the first true pair picks its executor, and
            // otherwise initialization runs directly on the main thread that calls onCreate.
            if ((Boolean) B8.a.k() && (Boolean) FlagStore.instance.values.get(b8.J9)) {
                Oe.b("Initializing on bg thread");
                Ie.a.execute(new InitializationRunnable(manager, this, 0));
            } else if ((Boolean) B8.b.k() && (Boolean) FlagStore.instance.values.get(b8.J9)) {
                Ie.b.execute(new InitializationRunnable(manager, this, 1));
            } else {
                Oe.b("Initializing on calling thread");
                manager.initializeOnCallingThread(this);
            }
        }


    }
}
