package in.mellavo;

import android.app.Application;

/**
 * The game's own Application base; GameApplication adds the shared SDK setup on top of it.
 */
public class GameSpecificApplication extends Application {
}
