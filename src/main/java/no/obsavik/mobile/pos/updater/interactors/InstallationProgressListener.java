/*
 * Forwards PackageInstaller session events to an AppInstallCallback: progress becomes a
 * whole-number percentage, and the finish event becomes onCompleted or onError.
 * AppUpdater.installApp registers it for the session it creates.
 */
package no.obsavik.mobile.pos.updater.interactors;

import android.annotation.TargetApi;
import android.content.pm.PackageInstaller;
import android.os.Build;

import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.updater.AppUpdater;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class InstallationProgressListener extends PackageInstaller.SessionCallback {
    private final PackageInstaller packageInstaller;
    private final int sessionId;
    private final AppUpdater.AppInstallCallback callback;

    public InstallationProgressListener(PackageInstaller packageInstaller, int sessionId, AppUpdater.AppInstallCallback callback) {
        this.packageInstaller = packageInstaller;
        this.sessionId = sessionId;
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(int sessionId, float progress) {
        L.d("onProgressChanged progress = " + progress);
        callback.onProgressChanged((int) (progress * 100));
    }

    @Override
    public void onFinished(int sessionId, boolean success) {
        L.d("onFinished success = " + success);
        if (success) {
            callback.onCompleted();
        } else {
            callback.onError("Error on package install");
        }
    }

    // other methods - not used
    @Override
    public void onCreated(int sessionId) {
    }

    @Override
    public void onBadgingChanged(int sessionId) {

    }

    @Override
    public void onActiveChanged(int sessionId, boolean active) {

    }
}
