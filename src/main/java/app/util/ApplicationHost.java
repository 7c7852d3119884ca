/*
 * A LogProvider that can also hand out the Android Application.
 */
package app.util;

import android.app.Application;

import app.log.LogProvider;

public interface ApplicationHost extends LogProvider {
    Application getApplication();
}
