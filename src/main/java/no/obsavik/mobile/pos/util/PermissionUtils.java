/*
 * Tells whether the app currently holds a given permission.
 */
package no.obsavik.mobile.pos.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {
    public static boolean checkIfHasPermission(final Context context, final String permission) {
        // Only PERMISSION_GRANTED gives true; any other result gives false.
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }
}
