// Stand-in for the ads SDK's initialization listener: ends the initializing state.
package adsclient;

public class InitializationCallback implements Runnable {
    final MobileAdsManager manager;

    public InitializationCallback(MobileAdsManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        synchronized (manager.stateLock) {
            manager.initializing = false;
        }
    }
}
