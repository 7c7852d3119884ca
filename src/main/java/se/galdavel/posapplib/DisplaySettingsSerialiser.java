/*
 * Writes the two display times into an Intent as extras under fixed keys; no reader for them is
 * defined here.
 */
package se.galdavel.posapplib;

import android.content.Intent;

class DisplaySettingsSerialiser extends IntentSerialiser {
    private static final String SLEEP_TIME = "se.galdavel.posapplib.SLEEP_TIME";
    private static final String SUSPEND_TIME = "se.galdavel.posapplib.SUSPEND_TIME";

    /**
     * displaySettings must not be null, because its fields are read directly.
     */
    protected static void writeToIntent(DisplaySettings displaySettings, Intent intent) {
        put(intent, SLEEP_TIME, displaySettings.sleepTime);
        put(intent, SUSPEND_TIME, displaySettings.suspendTime);
    }

}
