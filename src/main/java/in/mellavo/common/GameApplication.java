/*
 * Sets up the application process: installs MultiDex, initialises ad and attribution SDKs, and
 * configures Adjust with listeners before starting it. Session successes are reported through
 * Track, and attribution changes are copied into the shared MellaVoParams parameter map and
 * forwarded to Analytics. The lifecycle callbacks registered at the end keep PSUtil's current
 * activity and Adjust's resume and pause state in step with whichever activity is in the
 * foreground.
 */
package in.mellavo.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import in.mellavo.GameSpecific;
import in.mellavo.GameSpecificApplication;

import java.util.Map;

public class GameApplication extends GameSpecificApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install needs the base context attached by super first, and must run before
        // code in secondary dex files is loaded in onCreate.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lin/mellavo/common/GameApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
	GameSpecific.initializePubnativeSDK(this);

        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        // Listeners must all be set on this config before Adjust.onCreate consumes it below.
        AdjustConfig config = new AdjustConfig(this, appToken, environment);

        String secretId = "2";
        long info1 = 835896601;
        long info2 = 1496133993;
        long info3 = 1158753934;
        long info4 = 431254813;

        // The string id is parsed to the long the API takes; a non-numeric id would throw
        // NumberFormatException and abort onCreate.
        config.setAppSecret(Long.parseLong(secretId), info1, info2, info3, info4);

        config.setUrlStrategy("url_strategy_india");

        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
// return true if you want Adjust to launch the url or false if you don't
                return true;
            }
        });
        // String concatenation turns any null field on the success object into the text "null"
        // instead of throwing.
        config.setOnSessionTrackingSucceededListener(success -> Track.trackCounter("pii_debug_adjust",
                "session_success", "" + success.message, "" + success.adid, "" + success.timestamp,
                "" + PSUtil.getCurrentTimestamp(), "", "0", ""));
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {

                // The current attribution is read back from Adjust and stored on MellaVoParams
                // before the null check, so a null result is stored as well.
                AdjustAttribution adAttr = Adjust.getAttribution();
                MellaVoParams.getInstance().setAdAttributionObject(adAttr);

                Map<String, String> params = MellaVoParams.getInstance().
                        getPsCommonParameters().getParameters();
                // The ad_ keys are only written, and Analytics only told, when an attribution
                // exists.
                if(adAttr != null){
                    /* content campaign trackerName sessionData creative network adid trackerToken */
                    params.put("ad_" + "content", adAttr.clickLabel);
                    params.put("ad_" + "campaign", adAttr.campaign);
                    // Token and name are joined with a pipe, so a token of "abc" and a name of
                    // "Organic" give "abc|Organic".
                    params.put("ad_" + "trackerName", adAttr.trackerToken + "|" + adAttr.trackerName);
                    // sessionData comes from the MellaVoParams JSON field, not from the
                    // attribution object.
                    params.put("ad_" + "sessionData", MellaVoParams.getInstance().adjustAttributionJsonObject);
                    params.put("ad_" + "creative", adAttr.creative);
                    params.put("ad_" + "network", adAttr.network);
                    params.put("ad_" + "adid", adAttr.adid);
                    params.put("ad_" + "trackerToken", adAttr.trackerToken);
                    params.put("install_session_id", MellaVoParams.getInstance().singularDeviceId);

                    Analytics.updatePostInstallAdjustInfo(params);
                }

            }
        });

        Adjust.onCreate(config);

        // Only the resumed and paused callbacks below have bodies; the other callbacks are left
        // empty.
        this.registerActivityLifecycleCallbacks(new CustomActivityLifecycleCallbacks());
    }

    private static final class CustomActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {

            PSUtil.setCurrentActivity(activity);
            Adjust.onResume();
        }
        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }
        @Override
        public void onActivityStopped(Activity activity) {
        }
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }
        @Override
        public void onActivityStarted(Activity activity) {
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
