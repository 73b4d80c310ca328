package in.mellavo;

import android.app.Application;

import in.mellavo.common.PSUtil;

/**
 * The game's own Application base; GameApplication adds the shared SDK setup on top of it.
 */
public class GameSpecificApplication extends Application {

    /**
     * Gives PSUtil the application context, so a receiver that runs while no activity has started
     * can reach the files folder; PSUtil.init replaces it with the activity.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so it stays valid while no
        // activity exists.
        PSUtil.setContext(this);
    }
}
