/*
 * Checks that PSUtil.contactUs starts FlutterViewActivity with a params JSON holding the help
 * route, the stored user's psId and trackingRefId, the device model and a progress field. It also
 * checks that isMovingToFlutter stays set until that screen is destroyed. The test then builds the
 * screen from the same intent and idles the main looper one second, expecting the route to reach
 * Dart. A suggestion call is expected to use its own route.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.flutter.FlutterViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The help centre opens in the Flutter screen with the user and device data. */
@RunWith(RobolectricTestRunner.class)
public class HelpCentreTest {
    @Test
    public void contactUsOpensTheFlutterScreenOnItsRoute() throws Exception {
        // User data is stored in wf_user.json before launch, so it is there when the activity
        // starts.
        Host.store("wf_user.json", "{\"psId\":\"ps1\",\"trackingRefId\":\"tr1\",\"email\":\"ann@example.com\"}");
        Host.launch(null);
        PSUtil.contactUs("menu", "login", "", "dark", "1", "42");
        Intent help = shadowOf(FlutterBridge.activity).getNextStartedActivity();
        JSONObject params = new JSONObject(help.getStringExtra("params"));
        assertEquals(FlutterViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("helpCenter", params.getString("route"));
        assertEquals("ps1", params.getString("pi"));
        assertEquals("tr1", params.getString("tr"));
        assertEquals(Build.MODEL, params.getString("m"));
        // The last contactUs argument, 42, appears after the PuzzlesSolved^ prefix.
        assertEquals("PuzzlesSolved^42", params.getString("p"));
        assertTrue(FlutterViewActivity.isMovingToFlutter);

        ActivityController<FlutterViewActivity> screen = Robolectric.buildActivity(FlutterViewActivity.class, help).create();
        // One idle second lets the queued main-looper work send the route message to Dart.
        Host.idle(1);
        assertTrue(Host.toDart().stream().anyMatch(m -> m.contains("\"route\":\"helpCenter\"")));
        screen.destroy();
        // Destroying the Flutter screen is expected to clear the flag.
        assertFalse(FlutterViewActivity.isMovingToFlutter);

        PSUtil.contactUsSuggestion("menu", "idea", "", "dark", "1", "42");
        Intent suggestion = shadowOf(FlutterBridge.activity).getNextStartedActivity();
        assertEquals("helpCenterSuggestion", new JSONObject(suggestion.getStringExtra("params")).getString("route"));
    }
}
