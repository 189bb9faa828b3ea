// Stand-in for the ads SDK's background initialization task.
package adsclient;

import android.content.Context;

public class InitializationRunnable implements Runnable {
    final MobileAdsManager manager;
    final Context context;

    public InitializationRunnable(MobileAdsManager manager, Context context, int kind) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        manager.initializeOnCallingThread(context);
    }
}
