/*
 * Static shortcuts from an ApplicationHost to its Application's PackageManager, package name and
 * Resources, looked up on every call.
 */
package app.util;

import android.content.pm.PackageManager;
import android.content.res.Resources;

public final class AppContexts {

    public static final PackageManager getPackageManager(ApplicationHost host) {
        return host.getApplication().getPackageManager();
    }

    public static final String getPackageName(ApplicationHost host) {
        return host.getApplication().getPackageName();
    }

    public static final Resources getResources(ApplicationHost host) {
        return host.getApplication().getResources();
    }
}
