// Stand-in for Play Core's update manager in front of the store. The stand-in store has no update
// for this app unless a test's own call offers one (setUpdateAvailable). A flexible flow downloads
// the update, reporting DOWNLOADING then DOWNLOADED to the registered listeners; completing it
// installs; an immediate flow is the store's own full-screen flow and reports nothing here.
package com.google.android.play.core.appupdate;

import android.app.Activity;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    private static int availableVersionCode = 0;
    private static int updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
    private static int installStatus = InstallStatus.UNKNOWN;
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    AppUpdateManager() {
    }

    /** For tests: the store offers this version of the app. */
    public static void setUpdateAvailable(int versionCode) {
        availableVersionCode = versionCode;
        updateAvailability = UpdateAvailability.UPDATE_AVAILABLE;
        installStatus = InstallStatus.UNKNOWN;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        boolean offered = updateAvailability != UpdateAvailability.UPDATE_NOT_AVAILABLE;
        return new Task<>(new AppUpdateInfo(updateAvailability, availableVersionCode, installStatus, offered, offered), null);
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) {
        if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) {
            return false;
        }
        // Both reports reach the listeners before this returns; in the real flow the user accepts
        // first and the download reports come later.
        if (type == AppUpdateType.FLEXIBLE) {
            report(InstallStatus.DOWNLOADING);
            report(InstallStatus.DOWNLOADED);
        }
        return true;
    }

    public void completeUpdate() {
        if (installStatus == InstallStatus.DOWNLOADED) {
            report(InstallStatus.INSTALLING);
            updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
            report(InstallStatus.INSTALLED);
        }
    }

    private void report(int status) {
        installStatus = status;
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(new InstallState(status));
        }
    }
}
