/*
 * Offers factory functions that return a Leveler as a LogContext and a Logger2 built by
 * LoggerImpl.create, so callers get the public interfaces rather than the internal classes.
 */
package app.log2

import app.log.LevelRange
import app.log.LogContext
import app.log.LogScope
import app.log.LogSink

class Loggers {
    companion object LoggerFactory2 {
        fun createLeveler(levels: LevelRange, level: Int): LogContext {
            return Leveler(levels, level)
        }

        /**
         * Delegates to LoggerImpl.create, so loggers are only built through its factory.
         */
        fun createLogger(appender: LogScope, className: String, tag: String?, level: Int, sink: LogSink): app.log.Logger2 {
            return LoggerImpl.create(appender, className, tag, level, sink)
        }
    }
}
