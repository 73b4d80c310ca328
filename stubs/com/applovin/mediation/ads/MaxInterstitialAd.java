// Stand-in for AppLovin MAX's interstitial ad. No ad network is reached: a load fills at once and
// a show plays the ad through the listener the project set (displayed, revenue, hidden), with
// callbacks on the main thread as the SDK delivers them.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    /** How long an interstitial stays on screen. */
    public static final long SHOW_LENGTH_MS = 5_000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready = false;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        main.post(() -> {
            ready = true;
            listener.onAdLoaded(new MaxAd(adUnitId, null));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(String placement) {
        MaxAd ad = new MaxAd(adUnitId, placement);
        if (!ready) {
            listener.onAdDisplayFailed(ad, new MaxError(-23, "Attempting to show ad that is not ready"));
            return;
        }
        ready = false;
        listener.onAdDisplayed(ad);
        revenueListener.onAdRevenuePaid(ad);
        // The ad hides by itself after SHOW_LENGTH_MS; with MAX, onAdHidden waits until the user
        // closes the ad.
        main.postDelayed(() -> listener.onAdHidden(ad), SHOW_LENGTH_MS);
    }
}
