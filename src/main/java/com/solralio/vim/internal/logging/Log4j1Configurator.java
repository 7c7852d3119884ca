package com.solralio.vim.internal.logging;

import com.solralio.vim.api.configuration.VimConfigException;
import com.solralio.vim.api.configuration.VimLogLevel;

import java.io.IOException;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implementation of logger initialization for Log4j 1.x.
 */
class Log4j1Configurator implements LoggerConfigurator {

    /**
     * Logging statement pattern in Log4j syntax.
     */
    private static final String LOG_STATEMENT_PATTERN = "%d{yyyy.MM.dd HH:mm:ss.SSS} [%-12t] %-5p %c{3} - %m%n";
    /**
     * Log file name.
     */
    private static final String LOG_FILE_NAME = "vim.log";
    /**
     * Logging file pattern.
     */
    private static final String LOG_FILE_DATE_PATTERN = "'.'yyyy-MM-dd";
    /**
     * The root namespace we are using for VIM logging.
     */
    private static final String LOGGER_NAME = "com.solralio.vim";

    /**
     * Default constructor.
     */
    public Log4j1Configurator() {
    }

    /**
     * Configures logging using Log4j implementation.
     * @param logLocation Location where logs should be saved.
     * @param level Level of logging
     * @param useParentHandlers Filag that determines if parent appenders should be used or not.
     * @throws VimConfigException Configuration error.
     */
    @Override
    public void configure(final String logLocation, final VimLogLevel level, final boolean useParentHandlers)
            throws VimConfigException {
        DailyRollingFileAppender appender = null;
        try {
            final EnhancedPatternLayout customPatternLayout = new EnhancedPatternLayout(LOG_STATEMENT_PATTERN);
            // The active file is always vim.log; at each day change it is renamed with the date
            // suffix, for example vim.log.2024-01-31 from the pattern '.'yyyy-MM-dd.
            appender = new DailyRollingFileAppender(customPatternLayout, logLocation + "/" + LOG_FILE_NAME,
                                                    LOG_FILE_DATE_PATTERN);
            appender.setEncoding("UTF-8");
        } catch (IOException e) {
            // Thrown when the appender cannot open the file at logLocation; the logger is then
            // left unchanged.
            throw new VimConfigException("Failed to configure logger, logLocation: " + logLocation, e);
        }
        // Called outside the try so it runs only with a successfully built appender; it applies
        // the date pattern and encoding before the appender is attached.
        appender.activateOptions();
        final Logger logger = Logger.getLogger(LOGGER_NAME);
        logger.setLevel(mapToLog4JLevel(level));
        logger.addAppender(appender);
        // Additivity false keeps these events out of appenders on ancestor loggers such as the
        // root.
        logger.setAdditivity(useParentHandlers);
    }

    /**
     * Convert VimLogLevel to Level used by Log4j 1.x implementation.
     * @param level Log level.
     * @return Log level in terms of Log4j 1.x implementation.
     */
    private Level mapToLog4JLevel(final VimLogLevel level) {
        // A null level throws NullPointerException; any other unlisted value falls back to WARN.
        switch (level) {
        case ERROR:
            return Level.ERROR;
        case WARN:
            return Level.WARN;
        case INFO:
            return Level.INFO;
        case DEBUG:
            return Level.DEBUG;
        case TRACE:
            return Level.TRACE;
        case ALL:
            return Level.ALL;
        default:
            return Level.WARN;
        }
    }
}
