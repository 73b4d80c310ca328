/*
 * Drives PSUtil's store update checks against an AppUpdateManager whose available update the test
 * sets case by case. It reads the tracked analytics rows and the scripts sent to the game to see
 * which flow ran.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;

import in.mellavo.common.PSUtil;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** In-app updates through the store. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * Counts how often a literal fragment occurs. The limit of -1 keeps trailing empty pieces, so
     * text ending in the fragment still counts: "a|x|a" split on "a" gives three pieces, which
     * means two occurrences.
     */
    private static int count(String part) throws Exception {
        return Host.trackedRows().split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void updateFlowsStartOnlyWhenTheStoreHasAnUpdate() throws Exception {
        ActivityController<AppActivity> app = Host.launch(null);
        PSUtil.forceUpdate("2");
        // With no update in the store, the check hands control back to the game by resuming the
        // main scene flow with an empty argument.
        assertTrue("no update: the game flow resumes", Host.scripts().contains("psUpdateInfraObj.resumeMainSceneFlow('')"));

        AppUpdateManager.setUpdateAvailable(2);
        PSUtil.forceUpdate("1");
        // Argument "1" runs the soft flow, and its view, click and install-success rows are each
        // tracked exactly once.
        assertEquals(1, count("\"p\":\"force_update\",\"c\":\"view\",\"o\":\"soft\""));
        assertEquals(1, count("\"p\":\"force_update\",\"c\":\"update_click\",\"o\":\"soft\""));
        assertEquals(1, count("\"p\":\"force_update\",\"c\":\"install_success\",\"o\":\"soft\""));

        AppUpdateManager.setUpdateAvailable(3);
        PSUtil.forceUpdate("2");
        assertEquals(1, count("\"p\":\"force_update\",\"c\":\"view\",\"o\":\"hard\""));
        app.pause().resume();
        assertEquals("a pending hard update starts again on resume", 2, count("\"p\":\"force_update\",\"c\":\"view\",\"o\":\"hard\""));
    }

    @Test
    public void aDownloadedUpdateIsInstalledByTheNextCheck() throws Exception {
        Host.launch(null);
        AppUpdateManager.setUpdateAvailable(4);
        AppUpdateManager store = AppUpdateManagerFactory.create(Host.app());
        // A flexible update is started directly on the store, which leaves only
        // checkForPendingInstall to complete the install.
        store.getAppUpdateInfo().addOnSuccessListener(info -> store.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, null, 1));
        PSUtil.checkForPendingInstall();
        store.getAppUpdateInfo().addOnSuccessListener(info -> assertEquals(InstallStatus.INSTALLED, info.installStatus()));
    }
}
