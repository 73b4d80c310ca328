/*
 * Calls each method name the Flutter channel handler knows through Host.dartCall, which returns
 * the reply as a JSON array string, or null when the name is not implemented. Some calls answer
 * with a value; others write to wf_user.json, track a row, show UI or send a script to the game.
 * The game's JS init is marked complete first, because several cases expect scripts.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

import in.mellavo.common.PSXpromoAds;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.flutter.FlutterViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each case of the Flutter method channel handler. */
@RunWith(RobolectricTestRunner.class)
public class FlutterBridgeTest {
    @Test
    public void eachMethodAnswersOrActsAsItsCaseSays() throws Exception {
        Host.launch(null);
        Util.setInitJSComplete(true);

        assertEquals("[1]", Host.dartCall("updateAgeRange", "{\"cmin\":\"18\",\"cmax\":\"24\"}"));
        assertEquals("[1]", Host.dartCall("updateNameEmail", "{\"name\":\"Ann\",\"email\":\"ann@example.com\"}"));
        assertEquals("[1]", Host.dartCall("acceptPrivacyPolicy", null));
        assertEquals("[1]", Host.dartCall("updateChosenCountry", "{\"cc\":\"in\"}"));
        // The Dart argument keys are stored under other names: cmin as ageMin, email as
        // chosenEmail and cc as chosenCountry.
        JSONObject user = new JSONObject(GameSpecific.loadFromLocalStorage("wf_user.json"));
        assertEquals("18", user.getString("ageMin"));
        assertEquals("ann@example.com", user.getString("chosenEmail"));
        assertEquals("in", user.getString("chosenCountry"));

        // An experiment value comes back as a string, "0" here, while the battery level below is a
        // bare number.
        assertEquals("[\"0\"]", Host.dartCall("experiment", "{\"name\":\"psciMediationIsMax\"}"));
        // The a key names the PSUtil helper to call.
        assertEquals("[\"" + Build.MODEL + "\"]", Host.dartCall("psutil", "{\"a\":\"getDeviceModel\"}"));
        BatteryManager battery = (BatteryManager) Host.app().getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        assertEquals("[42]", Host.dartCall("getBatteryLevel", null));
        // Contacts come back as one string holding a JSON array, which is empty here.
        assertEquals("[\"[]\"]", Host.dartCall("contacts", "{\"a\":\"getContacts\"}"));
        Host.dartCall("showNativeToast", "{\"msg\":\"Saved\"}");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        assertEquals("[1]", Host.dartCall("logFlutterException", "{\"e\":\"boom\",\"s\":\"#0 Store.open (store.dart:12:3)\"}"));
        assertEquals("[1]", Host.dartCall("sendTrackingFlutter", "{\"k\":\"flutter\",\"p\":\"store\",\"c\":\"open\"}"));
        Host.dartCall("showOfferwall", "{\"src\":\"store\",\"trackSpecies\":\"s1\"}");
        String rows = Host.trackedRows();
        // The tracked row gains s as an empty string and co as 1, on top of the keys Dart sent.
        assertTrue(rows.contains("\"k\":\"flutter\",\"p\":\"store\",\"c\":\"open\",\"s\":\"\",\"co\":\"1\""));
        // The offerwall view is tracked under ad_tracking, with src as o.
        assertTrue(rows.contains("\"k\":\"ad_tracking\",\"p\":\"offerwall\",\"c\":\"view\",\"o\":\"store\""));

        Host.dartCall("storeInitDone", null);
        assertEquals("[true]", Host.dartCall("Trivia", "{\"level\":2}"));
        assertEquals("[true]", Host.dartCall("MinigamesArcade", "{\"a\":\"initComplete\",\"isActive\":\"1\"}"));
        assertEquals("[1]", Host.dartCall("data_privacy", "{\"ccpa\":\"1\"}"));
        assertTrue(Host.scripts().contains("psUtilObj.storeViewInitDone('1')"));
        // Minigame calls are wrapped as {game, args} before they reach the script, while the
        // arcade call drops its a key.
        assertTrue(Host.scripts().contains("psMiniGamesObj.handleDartCall('{\"game\":\"Trivia\",\"args\":{\"level\":2}}')"));
        assertTrue(Host.scripts().contains("minigamesArcadeObj.minigamesArcadeInitCompleted('{\"isActive\":\"1\"}')"));
        assertTrue(Host.scripts().contains("gameSpecificObj.updateUserPrivacyDataFromDart('{\"ccpa\":\"1\"}')"));

        Host.dartCall("PSXpromoAds", "{\"a\":\"updateAvailability\",\"available\":\"true\"}");
        assertTrue(PSXpromoAds.canShowPSXpromoAds());
        // sendJSCallBack runs cmd with data as its quoted argument.
        assertEquals("[1]", Host.dartCall("pspn", "{\"a\":\"sendJSCallBack\",\"cmd\":\"questObj.update\",\"data\":\"3\"}"));
        assertTrue(Host.scripts().contains("questObj.update('3')"));
        assertNull("unknown names are not implemented", Host.dartCall("noSuchMethod", null));

        // initializeCustomView starts FlutterViewActivity from the bridge's activity.
        Host.dartCall("initializeCustomView", null);
        assertEquals(FlutterViewActivity.class.getName(),
                shadowOf(FlutterBridge.activity).getNextStartedActivity().getComponent().getClassName());
    }
}
