/*
 * Game-specific glue between the shared ad mediation layer and the game's script side, exposed
 * only as static methods and static state. initAdUnitMaps registers rewarded, interstitial and
 * banner units with either the IronSource or MAX wrappers, depending on which mediation PSAds
 * reports. It then caches the Game, fills the rewarded-video index map and clears the forced-load
 * flags. Ad events such as load status, reward grants, video close and impression revenue go to
 * the script side through Util.sendJSCallBack, as JSON text or an empty string. The cached Game is
 * null until getGamePrivacyPolicyStatus or initAdUnitMaps assigns it, so one of them must run
 * before the Amazon accessors.
 */
package in.mellavo;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.FrameLayout;

import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSRuntime;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.ironSource.PSIronSourceBanners;
import in.mellavo.common.ironSource.PSIronSourceInterstitials;
import in.mellavo.common.ironSource.PSIronSourceRewardedVideos;
import in.mellavo.common.max.PSMaxBanners;
import in.mellavo.common.max.PSMaxInterstitials;
import in.mellavo.common.max.PSMaxRewardedVideos;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class AdsGameSpecific{
	/**
	 * Shared cached Game; the Amazon accessors dereference it without a null check.
	 */
	private static Game game;
	private static final String INTERSTITIAL = "INTERSTITIAL";
	public static final String BANNER = "BANNER";
	public static final String VIDEO_1 = "VIDEO_1";
	public static final String VIDEO_2 = "VIDEO_2";
	public static final String VIDEO_3 = "VIDEO_3";
	public static final String BANNER_FLUTTER = "BANNER_FLUTTER";
	public static final String EXP_RENDER_RATE_INTERSTITIAL = "psciRenderRateInterstitials";
	public static final String EXP_MEDIATION = "psciMediationIsMax";
    public static final String RUNTIME_MAX_RV2 = "psciMaxRv2";
	public static final String POSITION_TOP = "TOP";
	public static final String POSITION_BOTTOM = "BOTTOM";
    private static final String RV_BACKFILL = "RV_BACKFILL";

    /**
     * Maps rewarded unit names to zero-based indices; initRewardedVideoMap fills it and
     * getIndexForPlacementName reads it.
     */
    private static HashMap<String, Integer> VIDEO_MAP = new HashMap<String, Integer>();

    /**
     * Initial value only; setAdMediationType resets it to IronSource and switches it to MAX when
     * the experiment chooses "var1".
     */
    public static String mediationType = PSAds.AD_MEDIATION_IRON_SOURCE;
	
	private static final boolean BANNER_IS_AT_TOP = false;
	private static String INSTALL_TIMESTAMP_SEND_CALLBACK = "utilObj.disableGoogleInstallTimestampTracking";
    /**
     * Keyed by ad unit name; initAdLoadedForced sets each listed unit to false.
     */
    public static HashMap<String, Boolean> adLoadForced = new HashMap<String, Boolean>();

    public static String previousBannerPos = AdsGameSpecific.POSITION_TOP;
    /**
     * Starts at BOTTOM, so shouldDisplayBannerAtBottom returns true until
     * setNewBannerPosition(false) is called.
     */
    public static String currentBannerPos = AdsGameSpecific.POSITION_BOTTOM;

    /**
     * onRewardedAdStarted sets this to true; it is cleared only through
     * setIsRewardedVideoAdRunning.
     */
    private static boolean isRewardedVideoAdRunning = false;

	public static FrameLayout getFrameLayout() {
		return ((Cocos2dxActivity)GameSpecific.getActivity()).getmFrameLayout();
	}
	
	public static boolean getIsBannerAtTop() {
		return BANNER_IS_AT_TOP;
	}
	
	/**
	 * Throws NullPointerException if game has not yet been cached.
	 */
	public static boolean isAmazonAdsEnabled() {
		return game.getIsAmazonBannersEnabled()||game.getIsAmazonInterstitialEnabled();
	}
	
	public static boolean isAPSInterstitialEnabled() {
		return game.getIsAmazonInterstitialEnabled();
	}
	
	public static boolean isAPSBannerEnabled() {
		return game.getIsAmazonBannersEnabled();
	}
	
	/**
	 * Refreshes the cached game as a side effect; any exception, including one from Game.get,
	 * makes this report false.
	 */
	public static boolean getGamePrivacyPolicyStatus() {
		try {
		    game = Game.get();
		    return game.getPrivacyPolicyStatus();
        } catch(Exception e) {
            return false;
        }
	}


    /**
     * Any exception while reading the user, for example from User.get, gives "0".
     */
    public static String getIsPayer() {
	    try {
            return User.get().getIsPayer();
        } catch(Exception e) {
	    	return "0";
        }
    }
	
	public static void	disableGoogleInstallTimestampTracking() {
		Util.sendJSCallBack(INSTALL_TIMESTAMP_SEND_CALLBACK, "");
	}

	public static void afterImpression(AdUnit adUnit) {
	}
	
	public static void afterView(AdUnit adUnit) {

	}

	/**
	 * A companion banner moves the banner to the bottom, any other banner to the top;
	 * previousBannerPos is left unchanged.
	 */
	public static void setNewBannerPosition(boolean isCompanionBanner) {
		if (isCompanionBanner) {
            currentBannerPos = AdsGameSpecific.POSITION_BOTTOM;
        }
        else {
            currentBannerPos = AdsGameSpecific.POSITION_TOP;
        }
	}
	
	public static Boolean shouldChangeBannerPosition() {
		return false;
	}

	/**
	 * Compares strings with equals, so only the exact value "BOTTOM" returns true.
	 */
	public static boolean shouldDisplayBannerAtBottom() {
	    if (currentBannerPos.equals(AdsGameSpecific.POSITION_BOTTOM)) {
            return true;
        }
	    else {
            return false;
        }
	}
	
	public static int getAdExpiryVariant() {
		return 1;
	}

	public static void interstitialAdDismiss() {
	}

	/**
	 * Only requests a collection; the runtime may ignore the request.
	 */
	public static void cleanGarbageBeforeAdLoad() {
	    Runtime.getRuntime().gc();
	}
	
	/**
	 * VIDEO_3 gets no entry here, so a lookup of it in adLoadForced returns null.
	 */
	public static void initAdLoadedForced()
    {
        adLoadForced.put(AdsGameSpecific.VIDEO_1, false);
        adLoadForced.put(AdsGameSpecific.VIDEO_2, false);
        adLoadForced.put(AdsGameSpecific.INTERSTITIAL, false);
        adLoadForced.put(AdsGameSpecific.RV_BACKFILL, false);
        adLoadForced.put(AdsGameSpecific.BANNER, false);
    }

	/**
	 * The tablet and phone IronSource units differ only in their sixth constructor argument. Under
	 * MAX the RV_BACKFILL unit is registered with the interstitial wrapper, not the rewarded one.
	 */
	public static void initAdUnitMaps() {
		if (PSAds.isIronsourceMediation()) {
            if (Util.isTablet()) {
                PSIronSourceRewardedVideos.initAdUnit(new AdUnit(0, AdsGameSpecific.VIDEO_1, 3, "WT1RVcontZ_", "w2e", "ironsource_1_tablet", 3));
                PSIronSourceInterstitials.initAdUnit(new AdUnit(1, AdsGameSpecific.INTERSTITIAL, 1,	"WT1ITcontZ_", "interstitial", "ironsource_vi_tablet", 1));
                PSIronSourceBanners.initAdUnit(new AdUnit(2, AdsGameSpecific.BANNER, 2, "WT1BNcontZ_", "banner", "ironsource", 2));
            }
            else {
                PSIronSourceRewardedVideos.initAdUnit(new AdUnit(0, AdsGameSpecific.VIDEO_1, 3, "WT1RVcontZ_",	"w2e",	"ironsource_1_phone", 3));
                PSIronSourceInterstitials.initAdUnit(new AdUnit(1, AdsGameSpecific.INTERSTITIAL, 1, "WT1ITcontZ_", "interstitial", "ironsource_vi_phone", 1));
                PSIronSourceBanners.initAdUnit(new AdUnit(2, AdsGameSpecific.BANNER, 2, "WT1BNcontZ_", "banner", "ironsource_phone", 2));
            }
        }
		else if(PSAds.isMaxMediation()) {
            PSMaxRewardedVideos.initAdUnit(new AdUnit(0, AdsGameSpecific.VIDEO_1, 3, "MAX_REWARDED_AD_UNIT_ID_1", "w2e", "max_1", 3));
			PSMaxInterstitials.initAdUnit(new AdUnit(1, AdsGameSpecific.INTERSTITIAL, 1, "MAX_INTERSTITIAL_AD_UNIT_ID", "interstitial", "max_vi", 1));
            PSMaxInterstitials.initAdUnit(new AdUnit(2, AdsGameSpecific.RV_BACKFILL, 1, "MAX_RV_BACKFILL_AD_UNIT_ID", "w2e", "max_rv_backfill", 3));
            PSMaxBanners.initAdUnit(new AdUnit(3, AdsGameSpecific.BANNER, 2, "MAX_BANNER_AD_UNIT_ID", "banner", "max_banner", 2));

            Log.d("WordTrek", "max log: " + AdsGameSpecific.VIDEO_2 + " runtime: " + AdsGameSpecific.RUNTIME_MAX_RV2 + " " + PSRuntime.getRawRuntimeInt(AdsGameSpecific.RUNTIME_MAX_RV2));
            // VIDEO_2 is registered only when the runtime value is exactly 1; any other value
            // leaves MAX with a single rewarded unit.
            if (PSRuntime.getRawRuntimeInt(AdsGameSpecific.RUNTIME_MAX_RV2) == 1) {
                PSMaxRewardedVideos.initAdUnit(new AdUnit(4, AdsGameSpecific.VIDEO_2, 3, "MAX_REWARDED_AD_UNIT_ID_2", "w2e", "max_2", 3));
            }
		}
		
		// A failure is only logged, so game can stay null after this method returns.
		try {
		    game = Game.get();
        } catch (Exception e) {
            Log.i("WordTrek","Exception when getting game");
        }

		// Runs after the unit registrations under either mediation, and even when no mediation
		// matches.
		initRewardedVideoMap();
		initAdLoadedForced();
		
	}

	/**
	 * If adUnit is null, getName throws inside the try, and the callback is still sent with only
	 * the success field, e.g. {"success":true}.
	 */
	public static void updatePlacementLoadStatus(boolean success, AdUnit adUnit) {
		JSONObject jsonObject = new JSONObject();
		try {
            jsonObject.put("success", success);
            jsonObject.put("adUnitName", adUnit.getName());
        } catch (Exception e) {

        }
		Util.sendJSCallBack("adsObj.updatePlacementLoadStatus", jsonObject.toString());
	}

	public static void rewardedVideoClosed() {
        Util.sendJSCallBack("adsObj.rewardedVideoClosed", "");
    }

    /**
     * Retries the callback on each tick for ten seconds at one-second intervals, about ten
     * attempts, and stops calling once sendJSCallBack returns true. If no attempt succeeds, the
     * timer simply ends and onFinish does nothing.
     */
    public static void mopubDartConfigLoaded() {
        CountDownTimer mTimerCountDown = new CountDownTimer(10000, 1000) {
            boolean taskDone = false;
            @Override
            public void onTick(long millisUntilFinished) {
                if (taskDone) {
                    return;
                }
                taskDone = Util.sendJSCallBack("psMopubAdsObj.dartConfigLoaded", "");
            }

            @Override
            public void onFinish() {

            }
        };
        mTimerCountDown.start();
    }

    /**
     * Example: a unit named VIDEO_2 gives 1. A null unit, or a name not in the map such as
     * INTERSTITIAL, gives -1.
     */
    public static int getIndexForPlacementName(AdUnit adUnit) {
        Log.d("WordTrek","mopub log: getIndexForPlacementName: " + adUnit);
        if (adUnit == null) {
            return -1;
        }
        String key = adUnit.getName();
        if (VIDEO_MAP.containsKey(key)) {
            Log.i("WordTrek","mopub log: getIndexForPlacementName: - 1 - " + key + " - " + String.valueOf(VIDEO_MAP.get(key)));
            return VIDEO_MAP.get(key);
        }
        return -1;
    }

    public static void initRewardedVideoMap() {
        VIDEO_MAP.put(AdsGameSpecific.VIDEO_1,0);
        VIDEO_MAP.put(AdsGameSpecific.VIDEO_2,1);
        VIDEO_MAP.put(AdsGameSpecific.VIDEO_3,2);
    }

    public static void grantVideoReward() {
        Util.sendJSCallBack("adsObj.grantVideoReward", "");
    }

    /**
     * Walks every registered rewarded unit of the active mediation and calls checkAndLoad on each
     * one that passes the type filter; if neither mediation matches, nothing is checked.
     */
    public static void checkRewardedPlacementsToLoadAd(int adUnitType) {
        if (PSAds.isIronsourceMediation()) {
            Iterator<Map.Entry<String, AdUnit>> it = PSIronSourceRewardedVideos.getAdUnitsMap().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, AdUnit> pair = it.next();
                AdUnit adUnit = pair.getValue();
                // A type of 0 checks every unit; otherwise only units of the requested type
                if (adUnitType != 0 && adUnit.getPsAdType() != adUnitType) {
                    continue;
                }
                PSIronSourceRewardedVideos.checkAndLoad(adUnit);
            }
        }
        else if(PSAds.isMaxMediation()) {
            Iterator<Map.Entry<String, AdUnit>> it = PSMaxRewardedVideos.getAdUnitsMap().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, AdUnit> pair = it.next();
                AdUnit adUnit = pair.getValue();
                // Same type filter as the IronSource branch above.
                if (adUnitType != 0 && adUnit.getPsAdType() != adUnitType) {
                    continue;
                }
                PSMaxRewardedVideos.checkAndLoad(adUnit);
            }
        }
    }

    public static void setIsRewardedVideoAdRunning(boolean isRewardedVideoAdRunning) {
        AdsGameSpecific.isRewardedVideoAdRunning = isRewardedVideoAdRunning;
    }

    public static boolean getIsRewardedVideoAdRunning() {
        return isRewardedVideoAdRunning;
    }

    /**
     * Marks the video as running before the rewarded-video notification is set.
     */
    public static void onRewardedAdStarted() {
        isRewardedVideoAdRunning = true;
        Util.setRewardedVideoNotif();
    }

    /**
     * Always null; no rounding value is supplied from this game.
     */
    public static String getBidMachineRounding() {
        return null;
    }

    /**
     * Defaults to IronSource before consulting the experiment, so a missing experiment keeps
     * IronSource. An exception from Experiment.get or the variant lookup also falls back to
     * IronSource.
     */
    public static void setAdMediationType() {
        mediationType = PSAds.AD_MEDIATION_IRON_SOURCE;
        try {
            Experiment e = Experiment.get();
            if(e.doesExpExist(AdsGameSpecific.EXP_MEDIATION)) {
                if(e.getChosenVariant(AdsGameSpecific.EXP_MEDIATION).equals("var1")) {
                    mediationType = PSAds.AD_MEDIATION_MAX;
                }
                else {
                    mediationType = PSAds.AD_MEDIATION_IRON_SOURCE;
                }
            }
        }
        catch(Exception e) {
            Log.d("WordTrek", "Mediation log: setting mediation exception " + e.getMessage());
            mediationType = PSAds.AD_MEDIATION_IRON_SOURCE;
        }

        Log.d("WordTrek", "Mediation log: setting mediation type to " + AdsGameSpecific.mediationType);
        // Runs whichever mediation was chosen, and also after an exception.
        PSAds.setShouldAdjustTrackRevenue(false);
    }

    /**
     * The four arguments are stored, in order, under adGroupId, adGroupName, adUnitId and
     * networkName, and the script-side handler receives them under those keys. If a put fails, the
     * exception is logged and a debug counter records the raw inputs. The callback is still sent
     * with whatever fields were added, and the "fired_end" counter is tracked in every case.
     */
    public static void calculateAndStoreAdRevenueOnClient(String currency, String revenueString, String sourceType, String networkName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adGroupId",currency);
            jsonObject.put("adGroupName",revenueString);
            jsonObject.put("adUnitId",sourceType);
            jsonObject.put("networkName",networkName);
        } catch (Exception e) {
            Analytics.logException(e);
            Track.trackCounterNative("debug","ad_rev","jobj_expc", currency, revenueString, sourceType, networkName, "1", "");
        }
        Util.sendJSCallBack("adjustRevenueObj.calculateAndUpdateAdRevenueFromImpression",jsonObject.toString());
        Track.trackCounterNative("debug","ad_rev","fired_end","", "", "", "", "1", "");
    }
}
