// Stand-in for AppLovin MAX's banner view: an empty frame. No ad network is reached: a load fills
// at once and reports the ad and its revenue to the listeners the project set, on the main thread.
// A destroyed view reports nothing more.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    private boolean destroyed = false;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setExtraParameter(String key, String value) {
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void loadAd() {
        main.post(() -> {
            if (destroyed) return;
            MaxAd ad = new MaxAd(adUnitId, placement);
            listener.onAdLoaded(ad);
            revenueListener.onAdRevenuePaid(ad);
        });
    }

    /**
     * Nothing reloads here; MAX reloads the banner on a timer while auto refresh is on.
     */
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        destroyed = true;
    }
}
