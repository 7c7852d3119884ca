// Stand-in for the Telpo device SDK's SystemUtil. This host has no Telpo service package
// (com.common.service), so the readers use their local back ends; there is no hidden-API
// reflection limit to lift.
package com.common.apiutil.util;

public class SystemUtil {
    public static void releaseReflectionLimit() {
    }

    public static boolean isInstallServiceApk() {
        return false;
    }
}
