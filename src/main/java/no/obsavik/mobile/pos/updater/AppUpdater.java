/*
 * Coordinates the app's self-update. checkForUpdate asks VersionChecker on an IO thread and
 * reports the answer on the main thread. download and downloadAndInstall stream the package
 * through UpdateDownloader, and installApp hands a URI to the platform installer.
 * downloadAndInstall chains these steps: it turns the saved File into a URI with getDownloadUri
 * and then calls installApp. Rx results and errors are observed on the main thread, but download
 * progress is reported from the IO thread that writes the file. The only shared state is the
 * Context, which is used for file URIs, the package installer and starting activities.
 */
package no.obsavik.mobile.pos.updater;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.VersionInfo;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.updater.interactors.InstallationProgressListener;
import no.obsavik.mobile.pos.updater.interactors.UpdateDownloader;
import no.obsavik.mobile.pos.updater.interactors.VersionChecker;
import no.obsavik.mobile.pos.updater.model.UpdateInfo;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppUpdater {

    private final Context context;

    public AppUpdater(Context context) {
        this.context = context;
    }

    /**
     * Receives the outcome of checkForUpdate; when a callback is given, exactly one of the two
     * methods is called per check.
     */
    public interface AppUpdateCallback {
        void onUpdateRequired(VersionInfo versionInfo);
        void onUpdateNotNeeded();
    }

    /**
     * The server request runs on an IO thread and the callback on the main thread; a null callback
     * is allowed and simply drops the result.
     */
    public void checkForUpdate(String appId, String appVersionCode, AppUpdateCallback callback) {
        VersionChecker checker = new VersionChecker();
        checker.isUpdateRequired(appId, appVersionCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpdateInfo>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(final Throwable e) {
                        // Any failure, such as a network error, is reported as no update needed
                        // rather than as an error.
                        if (callback!= null)
                            callback.onUpdateNotNeeded();
                    }

                    @Override
                    public void onNext(final UpdateInfo updateInfo) {
                        if (callback!= null)
                            if (updateInfo.isUpdateRequired()) {
                                callback.onUpdateRequired(updateInfo.getVersionInfo());
                            } else {
                                callback.onUpdateNotNeeded();
                            }
                    }
                });
    }

    /**
     * onProgressChanged is called from the IO thread that writes the file, while onCompleted and
     * onError arrive on the main thread.
     */
    public interface AppDownloadCallback {
        void onStart();
        void onProgressChanged(int progress);
        void onCompleted(File file, VersionInfo versionInfo);
        void onError(String message);
    }

    /**
     * On the session path, progress and completion come from InstallationProgressListener; on the
     * intent path only onStart is called.
     */
    public interface AppInstallCallback {
        void onStart(Uri uri);
        void onProgressChanged(int progress);
        void onCompleted();
        void onError(String message);
    }


    /**
     * onStart is sent here before the download begins. On success the file is reported through
     * downloadCallback and installed right away with the same PendingIntent; a download failure
     * ends the chain before any install callback.
     */
    public void downloadAndInstall(final VersionInfo versionInfo, AppDownloadCallback downloadCallback, AppInstallCallback installCallback, final PendingIntent callback) {
        downloadCallback.onStart();
        UpdateDownloader downloader = new UpdateDownloader(context, versionInfo);

        downloader.downloadUpdate(downloadCallback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                               @Override
                               public void onCompleted() {
                               }

                               @Override
                               public void onError(final Throwable e) {
                                   L.e(e);
                                   downloadCallback.onError(e.getMessage());
                               }

                               @Override
                               public void onNext(File file) {
                                   downloadCallback.onCompleted(file, versionInfo);
                                   installUpdate(file, installCallback, callback);
                               }
                           }
                );
    }

    /**
     * Downloads without installing; unlike downloadAndInstall, it does not call onStart.
     */
    public void download(final VersionInfo versionInfo, AppDownloadCallback downloadCallback) {
        UpdateDownloader downloader = new UpdateDownloader(context, versionInfo);

        downloader.downloadUpdate(downloadCallback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                               @Override
                               public void onCompleted() {
                               }

                               @Override
                               public void onError(final Throwable e) {
                                   downloadCallback.onError(e.getMessage());
                               }

                               @Override
                               public void onNext(File file) {
                                   downloadCallback.onCompleted(file, versionInfo);
                               }
                           }
                );
    }

    /**
     * On Android 8.0 and later the package is streamed into a PackageInstaller session and
     * committed, and the final status is sent through the given PendingIntent. Earlier versions
     * launch the system install screen instead, so the PendingIntent is used only on the session
     * path.
     */
    public void installApp(Uri downloadedUri, AppInstallCallback callback, PendingIntent intent) {
        callback.onStart(downloadedUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageInstaller.Session session = null;
            try {
                PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
                PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                        PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                final int sessionId = packageInstaller.createSession(params);
                // Registered before the session is written, so progress events from the copy and
                // the commit reach the callback.
                packageInstaller.registerSessionCallback(new InstallationProgressListener(packageInstaller, sessionId, callback));
                session = packageInstaller.openSession(sessionId);
                try (InputStream in = context.getContentResolver().openInputStream(downloadedUri);
                     OutputStream out = session.openWrite(UUID.randomUUID().toString(), 0, in.available())) {
                    Utilities.pipe(in, out);
                    // fsync commits the written bytes to disk before the session is committed.
                    session.fsync(out);
                }
                // intent must be non-null here, because its IntentSender is what the installer
                // uses to report the result.
                session.commit(intent.getIntentSender());
            } catch (IOException e) {
                throw new RuntimeException("Couldn't install package", e);
            } catch (RuntimeException e) {
                // A session that was opened is abandoned so it is not left pending, then the
                // exception is rethrown to the caller.
                if (session != null) {
                    session.abandon();
                }
                e.printStackTrace();
                throw e;
            }
        } else {
            L.d("Install complete");
            Intent intent2;
            // Without a session the installer activity is started directly.
            // FLAG_GRANT_READ_URI_PERMISSION lets it read a FileProvider content URI coming from
            // getDownloadUri.
            intent2 = new Intent(Intent.ACTION_INSTALL_PACKAGE, downloadedUri);
            intent2.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            intent2.setDataAndType(downloadedUri, "application/vnd.android.package-archive");
            // NEW_TASK is required because the stored Context may not be an Activity.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent2);
        }
    }

    public void installUpdate(File appFile, AppInstallCallback callback, PendingIntent intent) {
        installApp(getDownloadUri(context, appFile), callback, intent);
    }

    /**
     * From Android 7.0, file URIs cannot be passed to other apps, so a FileProvider content URI is
     * built with the authority packageName + ".provider" (for example, a.b gives a.b.provider).
     * That provider must be declared and must cover the file's directory, or getUriForFile throws.
     * Older versions get the plain file URI.
     */
    public Uri getDownloadUri(Context context, File newFilePath) {
        Uri uriBuff = Uri.fromFile(newFilePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriBuff = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", newFilePath);
        }
        return uriBuff;
    }

}
