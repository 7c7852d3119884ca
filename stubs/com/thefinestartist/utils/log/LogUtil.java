// Stand-in for the LogUtil helper of com.thefinestartist:utils (no served version): debug lines
// go to Android's log under the caller's tag.
package com.thefinestartist.utils.log;

import android.util.Log;

public class LogUtil {

    private LogUtil() {
    }

    public static void d(String message) {
        Log.d("LogUtil", message);
    }
}
