// Stand-in for the ads SDK's full-screen ad: every load succeeds with an empty ad.
package adsinterstitial;

import adsapi.AdRequest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ui.AdLoadCallback;

public class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, AdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd()));
    }
}
