package com.solralio.platform.logger;

import android.util.Log;

import com.solralio.platform.LogLevel;

public class Logger {

    private static final String TAG = "PaymentSdk";

    public static void log(LogLevel level, String message) {
        switch (level) {
            case LOG_TRACE: Log.v(TAG, message); break;
            case LOG_DEBUG: Log.d(TAG, message); break;
            case LOG_INFO: Log.i(TAG, message); break;
            case LOG_WARN: Log.w(TAG, message); break;
            default: Log.e(TAG, message); break;
        }
    }
}
