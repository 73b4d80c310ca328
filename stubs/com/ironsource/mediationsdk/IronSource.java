// Stand-in for the ironSource mediation SDK. No ad network is reached: every load fills at once,
// and a show plays the ad through the listener the project set, in the SDK's order. Callbacks
// arrive on the main thread, as the SDK delivers them. Rewarded videos load by themselves after
// init and again after each show, as the SDK does. The SDK has one interstitial: a load asked for
// while one is under way is not started again, and the one load reports once.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.List;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    /** How long a video ad plays before it can be closed. */
    public static final long VIDEO_LENGTH_MS = 30_000;
    /** How long an interstitial stays on screen. */
    public static final long INTERSTITIAL_LENGTH_MS = 5_000;

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final List<ImpressionDataListener> impressionListeners = new ArrayList<>();
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static boolean rewardedVideoAvailable = false;
    private static boolean interstitialReady = false;
    private static boolean interstitialLoading = false;
    private static boolean consent = false;

    public static void init(Activity activity, String appKey, AD_UNIT adUnit) {
        if (adUnit == AD_UNIT.REWARDED_VIDEO) {
            loadRewardedVideo();
        }
    }

    /**
     * Network state is not tracked here, while the SDK watches connectivity and changes ad
     * availability when it changes.
     */
    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static void setConsent(boolean consentGiven) {
        consent = consentGiven;
    }

    /**
     * Metadata is dropped in this stub, while the SDK hands it on to the mediated networks.
     */
    public static void setMetaData(String key, String value) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.remove(listener);
    }

    private static void loadRewardedVideo() {
        main.post(() -> {
            rewardedVideoAvailable = true;
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
        });
    }

    private static void reportImpression(String adUnit, String instanceName) {
        // Consent only picks the revenue reported here, 0.012 with it and 0.004 without, while the
        // SDK reports each impression's own revenue.
        ImpressionData data = new ImpressionData(adUnit, instanceName, consent ? 0.012 : 0.004);
        for (ImpressionDataListener listener : new ArrayList<>(impressionListeners)) {
            listener.onImpressionSuccess(data);
        }
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        RewardedVideoListener listener = rewardedVideoListener;
        if (!rewardedVideoAvailable) {
            listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"));
            return;
        }
        rewardedVideoAvailable = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        reportImpression("rewarded_video", "rewarded");
        main.postDelayed(() -> {
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo"));
            listener.onRewardedVideoAdClosed();
            loadRewardedVideo();
        }, VIDEO_LENGTH_MS);
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void loadInterstitial() {
        if (interstitialLoading) return;
        interstitialLoading = true;
        main.post(() -> {
            interstitialLoading = false;
            interstitialReady = true;
            interstitialListener.onInterstitialAdReady();
        });
    }

    public static void showInterstitial() {
        InterstitialListener listener = interstitialListener;
        if (!interstitialReady) {
            listener.onInterstitialAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"));
            return;
        }
        interstitialReady = false;
        listener.onInterstitialAdOpened();
        listener.onInterstitialAdShowSucceeded();
        reportImpression("interstitial", "interstitial");
        main.postDelayed(listener::onInterstitialAdClosed, INTERSTITIAL_LENGTH_MS);
    }

    /**
     * The size is ignored and the banner is an empty frame, while the SDK builds a layout of that
     * size.
     */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        main.post(() -> {
            banner.listener.onBannerAdLoaded();
            reportImpression("banner", "banner");
        });
    }
}
