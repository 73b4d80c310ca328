/*
 * Connects the game's ad calls to the AppLovin MAX SDK and fans each call out to the banner,
 * interstitial and rewarded-video helpers by a mediation ad type code: 1 is interstitial, 2 is
 * banner and 3 is rewarded video. init stores the activity, builds the sequence list of ad units
 * and starts the SDK. The helpers are initialised only once the Dart-side units are computed, the
 * SDK is ready and a consent decision has been recorded. Placement strings may join several names
 * with ':', which are tried in order. SDK callbacks are routed back to a helper by their ad unit
 * id, and revenue callbacks are reported to tracking, Adjust and Firebase.
 */
package in.mellavo.common.max;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.PSXpromoAds;
import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;

public class PSMaxAds {

	/**
	 * Set by init and passed to the three helpers; every SDK, privacy and Firebase call here needs
	 * it, so init must run first.
	 */
	private static Activity activity;
	private static Boolean consentChecked = false; // whether gdpr is agreed by user.
	private static Boolean maxInitComplete = false; // whether the max sdk is initialised

	public static String puzzleInfo = "";
	public static String screen = "";
	/**
	 * Defaults to true and is changed only through setShouldAdjustTrackRevenue.
	 */
	private static Boolean shouldAdjustTrackRevenue = true;

	/**
	 * Position i holds the ad unit whose getSequence() is i; updateAdUnits relies on this to match
	 * JSON array positions to units.
	 */
	private static ArrayList<AdUnit> adUnitsInSequence;

	/**
	 * Once true it stays true, so the helpers are initialised at most once however many consent or
	 * SDK callbacks arrive.
	 */
	public static boolean adUnitsInitDone = false;
	
	/**
	 * Called from the SDK init callback, grantConsent, revokeConsent and grantMaxConsent;
	 * whichever call finds all four conditions met does the work. The flag is set before the
	 * UI-thread post, so any later call skips.
	 */
	public static void checkAndInitAdUnits()
	{
		Log.i("WordTrek", "max log: privacy: checkAndInitAdUnits " + PSAds.isDartUnitsComputed() + " " + maxInitComplete + " " + consentChecked);
		if(PSAds.isDartUnitsComputed() && maxInitComplete && consentChecked && !adUnitsInitDone) {
			adUnitsInitDone = true;
			// all done for enabling the ads, enable them
			activity.runOnUiThread(() -> {
				// Helpers are initialised on the UI thread in the order banners, interstitials,
				// rewarded videos.
				PSMaxBanners.init();
				PSMaxInterstitials.init();
				PSMaxRewardedVideos.init();
			});
		}
	}
	
	/**
	 * Only a missing or empty SDK user id is replaced, so an id the SDK already holds is kept.
	 * init calls this before the SDK is initialised.
	 */
	public static void checkAndSetUid() {
		String existingUid = AppLovinSdk.getInstance(activity).getUserIdentifier();
		if(existingUid == null || existingUid.equals("")) {
			setUid(PSAds.getUid());
		}
	}
	
	/**
	 * The lifecycle hooks below have empty bodies and do nothing.
	 */
	public static void onCreate() {
	           
    }
	
	public static void onStart() {
    	
    }
	
	public static void onRestart() {
    	
    }
	
	public static void onDestroy() {
	
	}

	public static void onPause() {
		
	}

	public static void onStop() {

	}
	
	public static void onResume() {
		
	}

	public static void onBackPressed() {
	}
	
	/**
	 * Searches rewarded videos first, then interstitials, then banners; the first match wins and
	 * null means no helper knows the id.
	 */
	public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
		AdUnit adUnit;
		
		adUnit = PSMaxRewardedVideos.getAdUnitForAdUnitId(adUnitId);
		if(adUnit == null) {
			// look in interstitials
			adUnit = PSMaxInterstitials.getAdUnitForAdUnitId(adUnitId);
			if(adUnit == null) {
				// look in banner ads
				adUnit = PSMaxBanners.getAdUnitForAdUnitId(adUnitId);
			}
		}
		
		return adUnit;
	}
	
	/**
	 * Builds a fresh merged map on each call. On a duplicate placement name, later putAll calls
	 * overwrite earlier ones, so a banner entry beats an interstitial entry, which beats a
	 * rewarded one.
	 */
	public static AdUnit getAdUnitForPlacementName(String placementName) {
		HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
		
		adUnitsMap.putAll(PSMaxRewardedVideos.getAdUnitsMap());
		adUnitsMap.putAll(PSMaxInterstitials.getAdUnitsMap());
		adUnitsMap.putAll(PSMaxBanners.getAdUnitsMap());
		
		AdUnit adUnit = adUnitsMap.get(placementName);
		return adUnit;
	}
	
	// mediation ad types: 1 = interstitial, 2 = banner, 3 = rewarded video
	public static int getMediationAdTypeForAdUnitId(String adUnitId) {
		// Any id not claimed by the rewarded or interstitial helpers is treated as a banner,
		// unknown ids included, so the initial 3 is always overwritten.
		int type = 3;
		
		if(PSMaxRewardedVideos.isRewardedVideoAdUnit(adUnitId)) {
			type = 3;
		} else if(PSMaxInterstitials.isInterstitialAdUnit(adUnitId)) {
			type = 1;
		} else {
			type = 2;
		}
		
		return type;
	}

	public static boolean getShouldAdjustTrackRevenue() {
		return shouldAdjustTrackRevenue;
	}

	/**
	 * Consent is recorded either way; when shouldInit is true the ad units are not initialised
	 * here and are left to a later check.
	 */
	public static void grantConsent(boolean shouldInit) {
		Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: grant consent getting called on native");
		Log.d("WordTrek", "max log: privacy: grant consent");
		AppLovinPrivacySettings.setHasUserConsent(true, activity);
		AppLovinPrivacySettings.setDoNotSell(false, activity);
	
		PSAds.updateCurrentConsentStatus(true);
		consentChecked = true;

		if(!shouldInit) {
			checkAndInitAdUnits();
		}
		Log.i("WordTrek", "MOPUBGDPR: the current status is: true.");
	}

	/**
	 * Before the SDK finishes initialising this does nothing, because the init callback makes the
	 * same check itself.
	 */
	public static void grantMaxConsent() {
		Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: going to call grant consent: ");
		if(maxInitComplete) {
			// all done for enabling the ads, enable them
			checkAndInitAdUnits();
		}
	}
	
	/**
	 * An unknown placement also tells the banner helper to stop showing its placement. Only
	 * banners whose ps ad type is not 4 are hidden by the helper; everything else returns false.
	 */
	public static boolean hidePlacement(String placementNames, String psSdkPlacementGame, String puzzleIdInfo) {
		AdUnit adUnit = PSMaxAds.getAdUnitForPlacementName(placementNames);
	
		if(adUnit == null) {
			PSMaxBanners.setShouldShowPlacement(false);
			return false;
		}
		
		// banner that is not drawn on canvas (ps ad type 4)
		if(adUnit.getMediationAdType() == 2 && adUnit.getPsAdType()!=4) {
			return PSMaxBanners.hidePlacement(psSdkPlacementGame, puzzleIdInfo);
		} else {
			return false;
		}
	}

	/**
	 * Order matters: the helpers need the activity and their maps filled by AdsGameSpecific before
	 * initAdUnitSequence reads those maps, and the user id is set before the SDK starts.
	 */
	public static void init(Activity act) {
		activity = act;
		PSMaxBanners.setActivity(activity);
		PSMaxInterstitials.setActivity(activity);
		PSMaxRewardedVideos.setActivity(activity);
		AdsGameSpecific.initAdUnitMaps();
		
		initAdUnitSequence();
		checkAndSetUid();
		
		AppLovinSdk.getInstance(activity).setMediationProvider("max");
		AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
		    @Override
		    public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
		    {
		    	Log.d("WordTrek", "max log: Ad SDK initialization finished");
		    	// AppLovin SDK is initialized, start loading ads
		        maxInitComplete = true;
		        
		        try {
		        	// A true game privacy status lets the check run, but checkAndInitAdUnits still
		        	// needs consentChecked, so the units wait for grantConsent or revokeConsent in
		        	// that case. Any exception thrown here is swallowed.
		        	if(consentChecked || AdsGameSpecific.getGamePrivacyPolicyStatus()) {
		        		checkAndInitAdUnits();
		        	}
		        } catch (Exception e) {
		        	
		        }
		    }
		});
	}

	/**
	 * The list is pre-filled with placeholders from createFromJSONStr(null) so that set() can
	 * place each unit at its sequence index. Sequences must lie in 0..size-1, or set throws.
	 * Example: three units with sequences 2, 0, 1 end up as [seq0, seq1, seq2].
	 */
	private static void initAdUnitSequence() {
		HashMap<String, AdUnit> adUnitsMap = new HashMap<>();

		adUnitsMap.putAll(PSMaxRewardedVideos.getAdUnitsMap());
		adUnitsMap.putAll(PSMaxInterstitials.getAdUnitsMap());
		adUnitsMap.putAll(PSMaxBanners.getAdUnitsMap());

		Iterator<Map.Entry<String, AdUnit>> it = adUnitsMap.entrySet().iterator();

		int size = adUnitsMap.size();
		adUnitsInSequence = new ArrayList<AdUnit>(size);
		
		for(int i = 0; i < size; i++) {
			adUnitsInSequence.add(AdUnit.createFromJSONStr(null));
		}
		
		while (it.hasNext()) {
			Map.Entry<String, AdUnit> pair = it.next();
			AdUnit adUnit = pair.getValue();
			
			adUnitsInSequence.set(adUnit.getSequence(), adUnit);
		}
	}
	
	/**
	 * Example: "rv_a:int_b" checks rv_a and then int_b, returning true on the first available one.
	 * If none is available, PSXpromoAds may still answer true for these names.
	 */
	public static boolean isAnyPlacementAvailable(String placementNamesAll) {
		String[] placementNames = placementNamesAll.split(":");
		
		for(int i=0; i<placementNames.length; i++) {
			if(isPlacementAvailable(placementNames[i])) {
				return true;
			}
		}
		
		if(PSXpromoAds.canShowPSXpromoAds() && PSXpromoAds.checkIfOnlyRewardedVideosReq(placementNames)) {
			return  true;
		}
		
		return false;
	}
	
	/**
	 * A rewarded placement also counts as available when cross-promo ads can be shown; banners
	 * always report true; other types report false.
	 */
	public static boolean isPlacementAvailable(String placementName) {
		AdUnit adUnit = PSMaxAds.getAdUnitForPlacementName(placementName);
		
		if(adUnit == null) {
			return false;
		}
		
		switch(adUnit.getMediationAdType()) {
		case 3:
			return  (PSMaxRewardedVideos.isPlacementAvailable(placementName) || PSXpromoAds.canShowPSXpromoAds());
		case 1:
			return PSMaxInterstitials.isPlacementAvailable(placementName);
		case 2:
			return true;
				
		}
		
		return false;
	}
	
	/**
	 * Only rewarded videos and interstitials can be playing; banners and any other type give
	 * false.
	 */
	public static boolean isPlacementPlaying(int  mediationAdType) {
		switch(mediationAdType) {
		case 3:
			return PSMaxRewardedVideos.getIsPlacementPlaying();
		case 1:
			return PSMaxInterstitials.getIsPlacementPlaying();
		}
		
		return false;
	}
	
	/**
	 * Banners load through one shared call that ignores the placement, and banners of ps ad type 4
	 * are not loaded at all.
	 */
	public static void loadAdForPlacement(String placementNames) {
		
		AdUnit adUnit = PSMaxAds.getAdUnitForPlacementName(placementNames);
		
		if(adUnit == null) {
			return;
		}
		
		switch(adUnit.getMediationAdType()) {
		case 3:
			PSMaxRewardedVideos.loadAdForPlacement(adUnit);
			break;
		case 1:
			PSMaxInterstitials.loadAdForPlacement(adUnit);
			break;
		case 2:
			if(adUnit.getPsAdType()!=4) {
				PSMaxBanners.load();
			}
			break;
		}
	}
	
	public static void loadAdForPlacements(String placementNamesAll) {
		String[] placementNames = placementNamesAll.split(":");
		
		for(int i=0; i<placementNames.length; i++) {
			loadAdForPlacement(placementNames[i]);
		}
	}
	
	/**
	 * Returns the helper's getBids result; a banner of ps ad type 4 and any unknown type fall
	 * through to false.
	 */
	public static boolean loadMediationAdType(int mediationAdType, int psAdType) {
		switch(mediationAdType) {
			case 3:
				return PSMaxRewardedVideos.getBids(psAdType);
				
			case 1:
				return PSMaxInterstitials.getBids(psAdType);
				
			case 2:
				if(psAdType!=4) {
					return PSMaxBanners.getBids(psAdType);
				}
				
				break;
				
		}
		
		return false;
	}
	


	/**
	 * The ad unit id picks the handler; since unknown ids resolve to 2, they reach the banner
	 * handler.
	 */
	public static void onAdClicked(MaxAd maxAd) {
		Log.d("WordTrek", "max mediation: onAdClicked " + maxAd.getPlacement());

		switch(getMediationAdTypeForAdUnitId(maxAd.getAdUnitId())) {
		case 3:
			PSMaxRewardedVideos.onAdClicked(maxAd);
			return;
		case 1:
			PSMaxInterstitials.onAdClicked(maxAd);
			return;
		case 2:
			PSMaxBanners.onAdClicked(maxAd);
			return;
		}
	}
	
	/**
	 * Only rewarded and banner units handle collapse; interstitial events are logged and dropped.
	 */
	public static void onAdCollapsed(MaxAd maxAd) {
		Log.d("WordTrek", "max mediation: onAdCollapsed " + maxAd.getPlacement());

		switch(getMediationAdTypeForAdUnitId(maxAd.getAdUnitId())) {
		case 3:
			PSMaxRewardedVideos.onAdCollapsed(maxAd);
			return;
		case 2:
			PSMaxBanners.onAdCollapsed(maxAd);
			return;
		}
	}

	/**
	 * Banner display failures are logged but not forwarded.
	 */
	public static void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
		Log.d("WordTrek", "max mediation: onAdDisplayFailed " + maxAd.getPlacement());
		
		switch(getMediationAdTypeForAdUnitId(maxAd.getAdUnitId())) {
		case 3:
			PSMaxRewardedVideos.onAdDisplayFailed(maxAd, error);
			return;
		case 1:
			PSMaxInterstitials.onAdDisplayFailed(maxAd, error);
			return;
		}
	}
	
	public static void onAdDisplayed(MaxAd maxAd) {
		Log.d("WordTrek", "max mediation: onAdDisplayed " + maxAd.getPlacement()+" "+maxAd.getNetworkName());
		
		switch(getMediationAdTypeForAdUnitId(maxAd.getAdUnitId())) {
		case 3:
			PSMaxRewardedVideos.onAdDisplayed(maxAd);
			return;
		case 1:
			PSMaxInterstitials.onAdDisplayed(maxAd);
			return;
		}
	}
	
	public static void onAdExpanded(MaxAd maxAd) {
		Log.d("WordTrek", "max mediation: onAdExpanded " + maxAd.getPlacement());
		
		switch(getMediationAdTypeForAdUnitId(maxAd.getAdUnitId())) {
		case 3:
			PSMaxRewardedVideos.onAdExpanded(maxAd);
			return;
		case 2:
			PSMaxBanners.onAdExpanded(maxAd);
			return;
		}
	}
	
	/**
	 * Banner hidden events are logged but not forwarded.
	 */
	public static void onAdHidden(MaxAd maxAd) {
		Log.d("WordTrek", "max mediation: onAdHidden " + maxAd.getPlacement());

		switch(getMediationAdTypeForAdUnitId(maxAd.getAdUnitId())) {
		case 3:
			PSMaxRewardedVideos.onAdHidden(maxAd);
			return;
		case 1:
			PSMaxInterstitials.onAdHidden(maxAd);
			return;
		}
	}
	
	public static void onAdLoadFailed(String adUnitId, MaxError maxError) {
		Log.d("WordTrek", "max mediation: onAdLoadFailed " + adUnitId  +  ", " + maxError.getMessage());
		
		switch(getMediationAdTypeForAdUnitId(adUnitId)) {
		case 3:
			PSMaxRewardedVideos.onAdLoadFailed(adUnitId, maxError);
			return;
		case 1:
			PSMaxInterstitials.onAdLoadFailed(adUnitId, maxError);
			return;
		case 2:
			PSMaxBanners.onAdLoadFailed(adUnitId, maxError);
			return;
		}
	}
	
	public static void onAdLoaded(MaxAd maxAd) {
		Log.d("WordTrek", "max mediation: onAdLoaded " + maxAd.getPlacement()+" "+maxAd.getNetworkName());

		switch(getMediationAdTypeForAdUnitId(maxAd.getAdUnitId())) {
		case 3:
			PSMaxRewardedVideos.onAdLoaded(maxAd);
			return;
		case 1:
			PSMaxInterstitials.onAdLoaded(maxAd);
			return;
		case 2:
			PSMaxBanners.onLoaded(maxAd);
			// Banner loads also fire the Adjust ad events with an empty argument.
			Analytics.triggerAdsAdjustEvents("");
			return;
		}
	}

	/**
	 * Any exception, including a null maxAd hitting the Track call, is caught by the outer
	 * handler, so nothing further is reported for that impression.
	 */
	public static void onAdRevenuePaid(MaxAd maxAd) {

		// log the ad revenue to tracking, adjust and firebase analytics
		try {
			String sCpm = "";
			try {
				if(maxAd != null)
					sCpm = maxAd.getAdValue("encrypted_cpm", "");
			} catch (Exception e) {
				e.printStackTrace();
				sCpm = "";
			}

			String value = "";
			// The encrypted CPM is preferred; if it is empty the plain revenue is used, e.g.
			// revenue 0.0012 gives value "0.0012".
			if(!sCpm.equals("")) {
				value = value + sCpm;
			} else {
				if(maxAd != null)
					value = value + maxAd.getRevenue();
				else
					value = "";
			}

			Track.trackCounter("max_ilrd", maxAd.getNetworkPlacement(), maxAd.getPlacement(), maxAd.getAdUnitId(), maxAd.getNetworkName()+"."+PSAds.screen, maxAd.getCreativeId(), value, "", "");

			// Revenue goes to Adjust in USD only when PSAds allows it.
			if(PSAds.getShouldAdjustTrackRevenue()) {
				AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
				adjustAdRevenue.setRevenue(maxAd.getRevenue(), "USD");
				adjustAdRevenue.setAdRevenueNetwork(maxAd.getNetworkName());
				adjustAdRevenue.setAdRevenueUnit(maxAd.getAdUnitId());
				adjustAdRevenue.setAdRevenuePlacement(maxAd.getPlacement());
				Adjust.trackAdRevenue(adjustAdRevenue);
			}

			// Firebase gets the raw revenue as a string, with the currency and precision left
			// empty.
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
			Bundle params = new Bundle();
			params.putString("adunit_id", maxAd.getAdUnitId());
			params.putString("adunit_name",maxAd.getPlacement());
			params.putString("currency", "");
			params.putString("publisher_revenue", ""+maxAd.getRevenue());
			params.putString("network_name", maxAd.getNetworkName());
			params.putString("precision", "");
			mFirebaseAnalytics.logEvent("ad_impression_shown", params);
			Log.d("WordTrek", "max log: impression data received: " + maxAd.getNetworkName() + " - " + maxAd.getAdUnitId()+ " - " + maxAd.getCreativeId()+ " - " + maxAd.getRevenue()+ " - " + maxAd.getNetworkPlacement()+ " - " + maxAd.getPlacement()+ " - " + PSAds.screen);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The three rewarded-only callbacks go straight to the rewarded helper without a type lookup.
	 */
	public static void onRewardedVideoCompleted(MaxAd maxAd) {
		Log.d("WordTrek", "max mediation: onRewardedVideoCompleted " + maxAd.getPlacement());
		PSMaxRewardedVideos.onRewardedVideoCompleted(maxAd);
	}

	public static void onRewardedVideoStarted(MaxAd maxAd) {
		Log.d("WordTrek", "max mediation: onRewardedVideoStarted " + maxAd.getPlacement());
		PSMaxRewardedVideos.onRewardedVideoStarted(maxAd);
	}

	public static void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
		Log.d("WordTrek", "max mediation: onUserRewarded " + maxAd.getPlacement());
		PSMaxRewardedVideos.onUserRewarded(maxAd, maxReward);
	}
	
	/**
	 * Only interstitials have a retry count reset here; other types are ignored.
	 */
	public static void resetRetryCount(int mediationAdType) {
		if(mediationAdType == 1) {
			PSMaxInterstitials.resetRetryCount();
		}
	}

	/**
	 * Mirrors grantConsent with consent off and do-not-sell on; consentChecked is still set true
	 * because a decision now exists, so ads can still initialise.
	 */
	public static void revokeConsent(boolean shouldInit) {

		Log.d("WordTrek", "max log: privacy: revoke consent");
		AppLovinPrivacySettings.setHasUserConsent(false, activity);
		AppLovinPrivacySettings.setDoNotSell(true, activity);

		PSAds.updateCurrentConsentStatus(false);
		consentChecked = true;
		if(!shouldInit) {
			checkAndInitAdUnits();
		}
	}
	
	/**
	 * Logs an "ad_tracking" row with the current screen, online state and the unit's tracking
	 * fields; a null unit is logged and skipped.
	 */
	public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String eventType) {
		if(adUnit == null) {
			Log.i("WordTrek", "max log: BAD LOGIC - adUnit match failed in tracking");
			return;
		}
		
		Track.trackCounter("ad_tracking", adUnit.getTrackP(), eventType, PSAds.screen, PSUtil.isOnline()+"", adUnit.getTrackG(), adUnit.getAdUnitId(), "","");
	}
	
	/**
	 * Same columns as sendAdTrackingWithAdUnitId but under the "debug" counter.
	 */
	public static void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String eventType) {
		if(adUnit == null) {
			Log.i("WordTrek", "max log: BAD LOGIC - adUnit match failed in tracking");
			return;
		}
		
		Track.trackCounter("debug", adUnit.getTrackP(), eventType, PSAds.screen, PSUtil.isOnline()+"", adUnit.getTrackG(), adUnit.getAdUnitId(), "","");
	}

	public static void setShouldAdjustTrackRevenue(boolean value) {
		shouldAdjustTrackRevenue = value;
	}

	public static void setUid(String uid) {
		AppLovinSdk.getInstance(activity).setUserIdentifier(uid);
	}
	
	/**
	 * Tries each name that reports available; if its show call returns false the next name is
	 * tried. The cross-promo fallback shows an ad and reports success.
	 */
	public static boolean showAnyPlacementAvailable(String placementNamesAll, String psSdkPlacementGame, String puzzleIdInfo) {
		String[] placementNames = placementNamesAll.split(":");
		for(int i=0; i<placementNames.length; i++) {
			if(isPlacementAvailable(placementNames[i])) {
				if(showPlacement(placementNames[i], psSdkPlacementGame, puzzleIdInfo))
					return true;
			}
		}
		
		if(PSXpromoAds.canShowPSXpromoAds() && PSXpromoAds.checkIfOnlyRewardedVideosReq(placementNames)) {
			PSXpromoAds.showPlacement();
			return  true;
		}
		
		return false;
	}
	
	/**
	 * Banners of ps ad type 4 fall through the switch to false.
	 */
	public static boolean showPlacement(String placementName, String psSdkPlacementGame, String puzzleIdInfo) {
		// 1. check adType
		// 2. call the specific functions based on adType
		
		AdUnit adUnit = PSMaxAds.getAdUnitForPlacementName(placementName);
		
		if(adUnit == null) {
			return false;
		}
		
		switch(adUnit.getMediationAdType()) {
		case 3:
			return PSMaxRewardedVideos.showPlacement(placementName, psSdkPlacementGame, puzzleIdInfo);
		case 1:
			return PSMaxInterstitials.showPlacement(placementName, psSdkPlacementGame, puzzleIdInfo);
		case 2:
			if(adUnit.getPsAdType()!=4) {
				return PSMaxBanners.showPlacement(psSdkPlacementGame, puzzleIdInfo);
			}
		}
		
		return false;
	}
	
	/**
	 * Units of an unknown mediation type are ignored.
	 */
	public static void updateAdUnitIdToUse(AdUnit adUnit) {
		switch(adUnit.getMediationAdType()) {
		case 3:
			PSMaxRewardedVideos.updateAdUnit(adUnit);
			break;
		case 1:
			PSMaxInterstitials.updateAdUnit(adUnit); 
			break;
		case 2:
			PSMaxBanners.updateAdUnit(adUnit);
			break;
		}
	}
	
	/**
	 * Entry i of the JSON array becomes the id of the unit with sequence i, e.g. ["a","b"] sets
	 * sequence 0 to "a" and sequence 1 to "b". More entries than units throws at the list lookup
	 * and is caught, leaving the earlier units updated.
	 */
	public static void updateAdUnits(String adUnitIdsStr) {
		try {
			JSONArray adUnitIds = new JSONArray(adUnitIdsStr);
			
			int count = adUnitIds.length();
			
			for(int i = 0; i < count; i++) {
				AdUnit adUnit = adUnitsInSequence.get(i);
				adUnit.setAdUnitId(adUnitIds.getString(i));
				
				switch(adUnit.getMediationAdType()) {
				case 3:
					PSMaxRewardedVideos.updateAdUnit(adUnit);
					break;
				case 1:
					PSMaxInterstitials.updateAdUnit(adUnit); 
					break;
				case 2:
					PSMaxBanners.updateAdUnit(adUnit);
					break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.i("WordTrek", "max log: updateAdUnits - Unable to parse as json - " + adUnitIdsStr);
		}
	}
	
	/**
	 * Tracking runs before setAdUnitId so the row records both the old id and the new one; the
	 * screen column is fixed to "0".
	 */
	public static void updateMopubIdToUse(String adUnitName, String adUnitId, String analytics) {
		Log.i("WordTrek", "max log: mopub priority - setting for ad unit:" + adUnitName + " - " + adUnitId);
		
		AdUnit adUnit = PSMaxAds.getAdUnitForPlacementName(adUnitName);
		
		if(adUnit == null) {
			Log.i("WordTrek", "max log: mopub priority - no match found for adUnitName:" + adUnitName + " - " + adUnitId);
			return;
		}
		
		Track.trackCounter("ad_tracking", adUnit.getTrackP(), analytics, "0", adUnit.getAdUnitId(), adUnit.getTrackG(), adUnitId, "","");
		
		adUnit.setAdUnitId(adUnitId);
		
		switch(adUnit.getMediationAdType()) {
		case 3:
			PSMaxRewardedVideos.updateAdUnit(adUnit);
			break;
		case 1:
			PSMaxInterstitials.updateAdUnit(adUnit);
			break;
		case 2:
			PSMaxBanners.updateAdUnit(adUnit);
			break;
		}
	}

	/**
	 * Unlike the two-argument form, this logs under "ad_tracking_max" and puts the given ad type
	 * and adG in place of the online flag and the unit's trackG.
	 */
	public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String eventType,  String adType, String adG) {
		if(adUnit == null) {
			Log.i("WordTrek", "max log: BAD LOGIC - adUnit match failed in tracking");
			return;
		}

		Track.trackCounter("ad_tracking_max", adUnit.getTrackP(), eventType, PSAds.screen, adType, adG, adUnit.getAdUnitId(), "","");
	}
}
