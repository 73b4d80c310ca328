package in.mellavo.common.flutter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * The screen that shows the Flutter module (store, help centre, mini games) and sends the module
 * the params it was started with.
 */
public class FlutterViewActivity extends Activity {
    /**
     * True from the start of a move to this screen until it is destroyed, so the game does not
     * count the move as leaving the app.
     */
    public static boolean isMovingToFlutter = false;

    public static void startActivity(Activity activity, String params) {
        // Set before the start call so the flag is already true when the calling screen goes into
        // the background.
        isMovingToFlutter = true;
        activity.startActivity(new Intent(activity, FlutterViewActivity.class).putExtra("params", params));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        String params = getIntent().getStringExtra("params");
        // Null or empty params send nothing to the module, and the screen opens anyway.
        if (params != null && !params.isEmpty()) {
            FlutterBridge.sendDataToFlutterModule(params, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only on destroy, so the flag stays true for the whole time this screen exists.
        isMovingToFlutter = false;
    }
}
