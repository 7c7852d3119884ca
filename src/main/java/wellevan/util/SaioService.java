package wellevan.util;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

/**
 * Display timeouts of the device, in milliseconds: sleep is the system screen-off timeout, suspend
 * is kept in a persistent system property.
 */
public class SaioService {

	private static final String SUSPEND_TIME_PROPERTY = "persist.sys.suspend_time";

	public static boolean setSleepTime(Context context, int ms) {
		// Writing SCREEN_OFF_TIMEOUT needs the WRITE_SETTINGS permission. Returns false when the
		// write did not happen.
		return Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, ms);
	}

	/**
	 * Throws rather than defaulting when the setting has never been stored.
	 */
	public static int getSleepTime(Context context) throws Settings.SettingNotFoundException {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
	}

	public static boolean setSuspendTime(Context context, int ms) {
		// SystemProperties.set returns nothing, so success is checked by reading the value back.
		SystemProperties.set(SUSPEND_TIME_PROPERTY, Integer.toString(ms));
		return getSuspendTime() == ms;
	}

	/**
	 * -1 when no suspend time has been set.
	 */
	public static int getSuspendTime() {
		return SystemProperties.getInt(SUSPEND_TIME_PROPERTY, -1);
	}
}
