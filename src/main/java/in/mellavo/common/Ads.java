/*
 * Wraps a single Tapjoy offerwall placement. setActivity must run before initializeTapjoy, because
 * the activity is passed to both the connect call and the placement. Until initializeTapjoy has
 * run, the placement is null, so hasTapjoyOfferWall returns false and showTapjoyOfferWall does
 * nothing.
 */
package in.mellavo.common;

import android.app.Activity;
import android.util.Log;

import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

/**
 * The Tapjoy offerwall: connected and requested once the delayed init runs, and requested again
 * after each time it is shown.
 */
public class Ads {
    private static final String TAPJOY_SDK_KEY = "YOUR_TAPJOY_SDK_KEY";
    private static final String OFFERWALL_PLACEMENT = "offerwall";
    private static Activity activity;
    /**
     * Created only by initializeTapjoy; calling it again replaces the placement and requests
     * content again.
     */
    private static TJPlacement offerwall;

    public static void setActivity(Activity a) {
        activity = a;
    }

    public static void initializeTapjoy() {
        Tapjoy.connect(activity, TAPJOY_SDK_KEY);
        offerwall = new TJPlacement(activity, OFFERWALL_PLACEMENT, new TJPlacementListener() {
            @Override
            public void onContentReady(TJPlacement placement) {
                Log.i("WordTrek", "Tapjoy offerwall ready");
            }

            @Override
            public void onContentShow(TJPlacement placement) {
                Log.i("WordTrek", "Tapjoy offerwall shown");
            }

            @Override
            public void onContentDismiss(TJPlacement placement) {
                // Asks for new content as soon as the wall closes, so the next check can see it
                // ready.
                placement.requestContent();
            }
        });
        offerwall.requestContent();
    }

    public static boolean hasTapjoyOfferWall() {
        return offerwall != null && offerwall.isContentReady();
    }

    public static void showTapjoyOfferWall() {
        if (offerwall != null) {
            offerwall.showContent();
        }
    }
}
