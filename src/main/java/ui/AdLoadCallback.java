/*
 * Callback that stores a loaded ad in the activity field chosen by its index.
 */
package ui;

import adsinterstitial.InterstitialAd;

import com.zalrevan.ohmvpn.MainActivity;

/**
 * Keeps a loaded ad in the field its load names: 0 interstitial, 1 banner, 2 app open, 3 rewarded.
 */
public final class AdLoadCallback {
    public final MainActivity activity;
    public final int index;

    public AdLoadCallback(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    public void onAdLoaded(InterstitialAd ad) {
        switch (index) {
            case 0: activity.interstitialAd = ad; break;
            case 1: activity.bannerAd = ad; break;
            case 2: activity.appOpenAd = ad; break;
            // Any index other than 0, 1 or 2 stores into rewardedAd.
            default: activity.rewardedAd = ad; break;
        }
    }
}
