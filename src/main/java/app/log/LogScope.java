/*
 * Context a logger runs in: a disposal flag, the application, formatters keyed by class and an
 * optional message mapper.
 */
package app.log;

import android.app.Application;

import java.util.Map;

import kotlin.jvm.functions.Function2;

public interface LogScope extends LevelOverrides {
    boolean getDisposed();
    default Application getApplication() { return null; }
    Map<Class<?>, LogFormatter> getAppenders();
    LogScope replaceAppenders(Map<Class<?>, ? extends LogFormatter> appenders);
    @Override
    default Integer getLevelOverride() { return null; }
    @Override
    default Integer getPriorityOverride() { return 1; }
    default Function2<LogScope, String, String> getMessageMapper() { return null; }
}
