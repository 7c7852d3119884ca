/*
 * Formats an update-configuration URL on the portal host once, at class load, and routes
 * installing the printers app through checkForUpdate with an empty tag.
 */
package no.obsavik.mobile.pos.hardware.printer.printservice;

import android.content.Context;

import no.obsavik.mobile.pos.network.Server;

public class PrintServiceUpdateManager {

    private static final String UPDATE_URL = String.format("http://%1$s/sutemplates/android_update_config.json", Server.portal);

    public void installPrintersApp(Context context) {
        checkForUpdate(context, "");
    }

    public void checkForUpdate(Context context, String tag) {
    }
}
