/*
 * Wraps device display power settings: screen sleep and suspend timeouts go through SaioService,
 * while screen brightness and developer-option commands are sent as explicit service intents to
 * the component held in cname. The sleep and suspend setters turn an enum choice into milliseconds
 * before the call, and every method catches any exception, logs it under the CarbonTerminal tag
 * and reports failure as false or -1 instead of throwing.
 */
package se.galdavel.posapplib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import wellevan.util.SaioService;

public class DisplayUtilities {

    /**
     * Each constant's value is its timeout in seconds, e.g. SLEEP_TIME_2_MIN is 120; setSleepTime
     * repeats these seconds in its own switch, so a new constant needs a matching case there or it
     * falls to the default.
     */
    public enum SleepTime {
        SLEEP_TIME_15_SEC(15),
        SLEEP_TIME_30_SEC(30),
        SLEEP_TIME_1_MIN(60),
        SLEEP_TIME_2_MIN(120),
        SLEEP_TIME_5_MIN(300),
        SLEEP_TIME_10_MIN(600),
        SLEEP_TIME_30_MIN(1800);

        private final int value;
        SleepTime(int value) {
            this.value = value;
        }

        public int getValue() { return value; }
    }

    /**
     * Suspend timeouts in seconds, from 30 seconds to one hour; setSuspendTime maps each with its
     * own case and falls back to one hour.
     */
    public enum SuspendTime {
        SUSPEND_TIME_30_SEC(30),
        SUSPEND_TIME_1_MIN(60),
        SUSPEND_TIME_2_MIN(120),
        SUSPEND_TIME_5_MIN(300),
        SUSPEND_TIME_10_MIN(600),
        SUSPEND_TIME_30_MIN(1800),
        SUSPEND_TIME_60_MIN(3600);

        private final int value;
        SuspendTime(int value) {
            this.value = value;
        }

        public int getValue() { return value; }
    }

    protected static String SetStayAwakeCommand = "set-stay-awake";
    protected static String SetStayAwakeOn = "on";
    protected static String SetStayAwakeOff = "off";

    private static String ACTION_SCREEN_BRIGHTNESS   = "ACTION_GALDAVEL_SYSTEMSERVICE_SCREEN_BRIGHTNESS";
    private static String ACTION_DEVELOPER_OPTIONS   = "ACTION_GALDAVEL_SYSTEMSERVICE_DEVELOPER_OPTIONS";
    /**
     * Explicit target for both intent senders, so startService addresses the SystemService class
     * in the galdavel.systemservice package rather than resolving by action alone.
     */
    private final static ComponentName cname = new ComponentName ("galdavel.systemservice", "galdavel.systemservice.SystemService");

    /**
     * Returns the SaioService result, or false if anything throws, including the
     * NullPointerException a null enum raises when the switch runs.
     */
    protected static boolean setSleepTime(Context context, SleepTime enumSetSleepTime) {
        boolean isSet;
        try {
            int ms;
            // Seconds times 1000 gives milliseconds, e.g. SLEEP_TIME_5_MIN becomes 300 * 1000 =
            // 300000; the default picks 30 seconds.
            switch (enumSetSleepTime) {
                case SLEEP_TIME_15_SEC:
                    ms = 15 * 1000;
                    break;
                case SLEEP_TIME_30_SEC:
                    ms = 30 * 1000;
                    break;
                case SLEEP_TIME_1_MIN:
                    ms = 60 * 1000;
                    break;
                case SLEEP_TIME_2_MIN:
                    ms = 120 * 1000;
                    break;
                case SLEEP_TIME_5_MIN:
                    ms = 300 * 1000;
                    break;
                case SLEEP_TIME_10_MIN:
                    ms = 600 * 1000;
                    break;
                case SLEEP_TIME_30_MIN:
                    ms = 1800 * 1000;
                    break;
                default:
                    ms = 30 * 1000;
                    break;
            }
            isSet = SaioService.setSleepTime(context, ms);
        } catch (Exception e) {
            Log.e("CarbonTerminal", "Exception: " + e.getMessage());
            isSet = false;
        }
        return isSet;
    }

    /**
     * Passes SaioService's value through unchanged; -1 marks a caught exception, so callers can
     * test for it.
     */
    protected static int getSleepTime(Context context) {
        int returnValue;
        try {
            returnValue = SaioService.getSleepTime(context);
        } catch (Exception e) {
            Log.e("CarbonTerminal", "Exception: " + e.getMessage());
            returnValue = -1;
        }
        return returnValue;
    }

    protected static boolean setSuspendTime(Context context, SuspendTime enumSetSuspendTime) {
        boolean isSet;
        try {
            int ms;
            // Same seconds-to-milliseconds mapping as for sleep, e.g. SUSPEND_TIME_10_MIN gives
            // 600000, but the default here is 3600 * 1000, one hour.
            switch (enumSetSuspendTime) {
                case SUSPEND_TIME_30_SEC:
                    ms = 30 * 1000;
                    break;
                case SUSPEND_TIME_1_MIN:
                    ms = 60 * 1000;
                    break;
                case SUSPEND_TIME_2_MIN:
                    ms = 120 * 1000;
                    break;
                case SUSPEND_TIME_5_MIN:
                    ms = 300 * 1000;
                    break;
                case SUSPEND_TIME_10_MIN:
                    ms = 600 * 1000;
                    break;
                case SUSPEND_TIME_30_MIN:
                    ms = 1800 * 1000;
                    break;
                default:
                    ms = 3600 * 1000;
                    break;
            }
            isSet = SaioService.setSuspendTime(context, ms);
        } catch (Exception e) {
            Log.e("CarbonTerminal", "Exception: " + e.getMessage());
            isSet = false;
        }
        return isSet;
    }

    /**
     * Unlike getSleepTime it needs no Context; a thrown exception becomes -1.
     */
    protected static int getSuspendTime() {
        int returnValue;
        try {
            returnValue = SaioService.getSuspendTime();
        } catch (Exception e) {
            Log.e("CarbonTerminal", "Exception: " + e.getMessage());
            returnValue = -1;
        }
        return returnValue;
    }

    protected static boolean sendScreenBrightness (Context context, int brightness) {
        boolean result = false;

        try {
            Log.d("CarbonTerminal", "Enter SystemService, set brightness with value " + brightness );
            Intent serviceIntent = new Intent();

            serviceIntent.setComponent(cname);
            serviceIntent.setAction(ACTION_SCREEN_BRIGHTNESS);

            // Only 25 to 255 inclusive is sent, as a decimal string extra, e.g. 128 becomes "128";
            // 24 or 256 is only logged, yet result still becomes true below, so the return value
            // tells only whether an exception occurred.
            if (brightness >= 25 && brightness <= 255) {
                serviceIntent.putExtra("brightness", Integer.toString(brightness));

                context.startService(serviceIntent);
            } else {
                Log.w("CarbonTerminal", "Could not send screen brightness, value out of range");
            }
            result = true;
        } catch (Exception e) {
            Log.e("CarbonTerminal", "Could not send system command for screen brightness. Exception: " + e.getMessage());
        }

        return result;
    }

    protected static boolean sendDeveloperOptions(Context context, String cmd, String args) {
        boolean result = false;
        try {
            Intent serviceIntent = new Intent();
            serviceIntent.setComponent(cname);
            serviceIntent.setAction(ACTION_DEVELOPER_OPTIONS);

            serviceIntent.putExtra("cmd", cmd);
            serviceIntent.putExtra("args", args);

            // The command and its arguments travel as plain string extras; true means startService
            // returned without throwing, not that the service acted on the command.
            context.startService(serviceIntent);

            result = true;
        } catch (Exception e) {
            Log.e("CarbonTerminal", "Could not send developer options command. Exception: " + e.getMessage());
        }

        return result;
    }
}
