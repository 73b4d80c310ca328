// Stand-in for AppLovin MAX's rewarded ad, one instance per ad unit. No ad network is reached: a
// load fills at once and a show plays the video through the listener the project set (displayed,
// started, revenue, then completed, rewarded and hidden when the video ends), on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    /** How long a video ad plays before it ends. */
    public static final long VIDEO_LENGTH_MS = 30_000;

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready = false;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) {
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
        listener.onRewardedVideoStarted(ad);
        revenueListener.onAdRevenuePaid(ad);
        // Every show here plays to the end and rewards; with the real SDK, an ad closed early is
        // hidden without onUserRewarded.
        main.postDelayed(() -> {
            listener.onRewardedVideoCompleted(ad);
            listener.onUserRewarded(ad, new MaxReward());
            listener.onAdHidden(ad);
        }, VIDEO_LENGTH_MS);
    }
}
