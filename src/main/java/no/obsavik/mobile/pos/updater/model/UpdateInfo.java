/*
 * Immutable result of an update check: either the shared UP_TO_DATE instance with no target
 * version, or an instance from updateToVersion that carries the version to install.
 */
package no.obsavik.mobile.pos.updater.model;

import no.obsavik.mobile.pos.data.VersionInfo;

public class UpdateInfo {
    /**
     * Here getVersionInfo returns null, so read the version only when isUpdateRequired is true.
     */
    public static final UpdateInfo UP_TO_DATE = new UpdateInfo(false, null);

    private final VersionInfo versionInfo;
    private final boolean isUpdateRequired;

    public static UpdateInfo updateToVersion(final VersionInfo versionInfo) {
        return new UpdateInfo(true, versionInfo);
    }

    /**
     * Private, so instances come only from UP_TO_DATE and updateToVersion.
     */
    private UpdateInfo(final boolean isUpdateRequired, final VersionInfo versionInfo) {
        this.isUpdateRequired = isUpdateRequired;
        this.versionInfo = versionInfo;
    }

    public boolean isUpdateRequired() {
        return isUpdateRequired;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }
}
