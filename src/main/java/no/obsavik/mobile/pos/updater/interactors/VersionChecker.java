/*
 * Asks the server for the latest VersionInfo and decides whether the installed version is behind
 * it.
 */
package no.obsavik.mobile.pos.updater.interactors;

import android.os.Build;

import io.github.g00fy2.versioncompare.Version;

import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.VersionInfo;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.updater.model.UpdateInfo;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;

public class VersionChecker {

    /**
     * The blocking execute runs inside fromCallable, so the request happens on whatever scheduler
     * the subscriber chooses. An update is needed if either the minimum or the current server
     * version is higher than appVersion; for example, app 1.2.0 with current 1.3.0 gives an
     * update. A null body gives UP_TO_DATE, and request failures reach onError.
     */
    public Observable<UpdateInfo> isUpdateRequired(String appId, String appVersion) {
        return Observable.fromCallable(() -> {
            VersionInfo versionInfo = (VersionInfo) Server.getInstance().getPublicService()
                    .version(appId, StringUtils.trimToEmpty(AccountManager.INSTANCE.getSavedLicense()), Build.VERSION.SDK_INT)
                    .execute().body();
            if (versionInfo != null) {
                String updateVersionCode = versionInfo.getVersionCurrent();
                String minVersionCode = versionInfo.getVersionMin();

                if (new Version(minVersionCode).isHigherThan(appVersion) || new Version(updateVersionCode).isHigherThan(appVersion)) {
                    L.d("updateVersionCode = " + updateVersionCode);
                    L.d("minVersionCode = " + minVersionCode);
                    L.d("appVersion = " + appVersion);
                    L.d("updateToVersion = " + updateVersionCode);
                    return UpdateInfo.updateToVersion(versionInfo);
                }
            }
            return UpdateInfo.UP_TO_DATE;
        }).defaultIfEmpty(UpdateInfo.UP_TO_DATE);
    }
}
