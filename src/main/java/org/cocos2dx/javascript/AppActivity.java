/*
 * Hosts the Cocos2d-x game and receives both the Android lifecycle events and the AppLovin MAX ad
 * callbacks. Each lifecycle override calls the framework first and then the PSUtil method of the
 * same name, so PSUtil sees every stage after the activity has finished it. Every ad callback goes
 * unchanged to the PSMaxAds static method of the same name, and the class keeps no state of its
 * own.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import in.mellavo.GameSpecific;
import in.mellavo.common.PSUtil;
import in.mellavo.common.max.PSMaxAds;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: hosts the Cocos2d-x engine, hands its lifecycle to PSUtil and receives
 * the MAX ad callbacks, which go on to PSMaxAds.
 */
public class AppActivity extends Cocos2dxActivity implements MaxAdViewAdListener, MaxRewardedAdListener, MaxAdRevenueListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result of initLocalStorage is only logged, so setup goes on even when it reports a
        // failure.
        Log.i("WordTrek", "Local storage init:" + GameSpecific.initLocalStorage(this));
        GameSpecific.setActivity(this);
        PSUtil.init(this);
        PSUtil.onCreate(savedInstanceState);
        // A notification tap that launched the app arrives in the launch intent's extras, and
        // getExtras gives null when the intent carries none.
        PSUtil.handleNotifClick(getIntent().getExtras());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // created the activity.
        setIntent(intent);
        PSUtil.handleNewIntent(intent);
        // Notification extras on this intent are handled the same way as in onCreate.
        PSUtil.handleNotifClick(intent.getExtras());
    }

    @Override
    protected void onStart() {
        super.onStart();
        PSUtil.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PSUtil.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PSUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PSUtil.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PSUtil.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PSUtil.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling may finish the activity before PSUtil is told.
        PSUtil.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code, and any filtering by code is left
        // to PSUtil.
        PSUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        PSMaxAds.onAdLoaded(ad);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        PSMaxAds.onAdDisplayed(ad);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        PSMaxAds.onAdHidden(ad);
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        PSMaxAds.onAdClicked(ad);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // A failed load has no MaxAd, so only the ad unit id and the error are passed on.
        PSMaxAds.onAdLoadFailed(adUnitId, error);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        PSMaxAds.onAdDisplayFailed(ad, error);
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        // Expand and collapse come from the ad-view listener interface and apply to banner-style
        // ads.
        PSMaxAds.onAdExpanded(ad);
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        PSMaxAds.onAdCollapsed(ad);
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        PSMaxAds.onRewardedVideoStarted(ad);
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        PSMaxAds.onRewardedVideoCompleted(ad);
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // The reward MAX grants is forwarded together with the ad, and crediting it is left to
        // PSMaxAds.
        PSMaxAds.onUserRewarded(ad, reward);
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        PSMaxAds.onAdRevenuePaid(ad);
    }
}
