/*
 * Logger interface that joins a level context, a provider, Flushable and Android's Printer. Its
 * calls log at a level, a priority or a tag, and several return a derived logger for a new tag,
 * level or set of formatters. Helpers holds static forms of two of these calls.
 */
package app.log;

import android.util.Printer;

import java.io.Flushable;
import java.util.Map;

public interface Logger2 extends LogContext, LogProvider, Flushable, Printer {
    LogScope getScope();
    LogEntry logEntry(Object message, Object... args);
    LogEntry logEntry(Throwable throwable, Object message, Object... args);
    Logger2 atLevel(int level, Object message, Object... args);

    Logger2 atLevel(int level, Throwable throwable, Object message, Object... args);
    Logger2 replaceAppenders(Map<Class<?>, ? extends LogFormatter> appenders);
    Logger2 atPriority(int depth, Object message, Object... args);

    Logger2 atPriority(int level, Throwable throwable, Object message, Object... args);

    Logger2 atTag(String tag, int depth, LogEntry entry);

    Logger2 atTag(String tag, int depth, Object message, Object... args);
    Logger2 addAppenders(Map<Class<?>, ? extends LogFormatter> appenders);

    boolean isEnabledAt(int level);
    Logger2 withLevel(Integer l);
    int getLevel();
    String getTag();
    void flush();
    Logger2 getLog();
    Logger2 getParent();
    Logger2 plus(String tag);
    void println(String message);
    LogSink getSink();

    final class Helpers {

        public static Logger2 replaceAppenders(Logger2 logger, Map<Class<?>, ? extends LogFormatter> appenders) {
            return logger.replaceAppenders(appenders);
        }

        /**
         * The sink is flushed only if it implements Flushable; exceptions are swallowed, so a
         * failing sink cannot break the caller.
         */
        public static void flushSink(Logger2 logger) {
            LogSink sink = logger.getSink();
            if(sink instanceof Flushable) {
                try {
                    ((Flushable) sink).flush();
                } catch (Exception e) {}
            }
        }
    }

}
