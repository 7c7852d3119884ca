package com.solralio.vim.internal.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.solralio.vim.api.configuration.VimLogLevel;

import java.nio.charset.Charset;

import org.slf4j.LoggerFactory;

/**
 * Implementation of logger initialization for logback framework.
 */
public class LogbackConfigurator implements LoggerConfigurator {

    /**
     * Logging statement pattern in Logback syntax.
     */
    private static final String LOG_STATEMENT_PATTERN =
        "%d{yyyy.MM.dd HH:mm:ss.SSS} [%-12thread] %-5level %logger{36} - %msg%n";
    /**
     * Logging file pattern.
     */
    private static final String LOG_FILE_PATTERN = "vim-%d.log.zip";
    /**
     * The root namespace we are using for VIM logging.
     */
    private static final String LOGGER_NAME = "com.solralio.vim";
    /**
     * Log file name.
     */
    private static final String LOG_FILE_NAME = "vim.log";
    /**
     * Maximum number of files kept in rolling file policy.
     */
    private static final int LOG_FILE_MAX_HISTORY = 7;

    /**
     * Configures logging using Logback implementation.
     * @param logLocation Location where logs should be saved.
     * @param level Level of logging
     * @param useParentHandlers Filag that determines if parent appenders should be used or not.
     */
    @Override
    public void configure(final String logLocation, final VimLogLevel level, final boolean useParentHandlers) {
        // This cast only works when Logback is the bound SLF4J implementation.
        final LoggerContext context = (LoggerContext)LoggerFactory.getILoggerFactory();

        final RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<>();
        appender.setContext(context);
        appender.setFile(logLocation + "/" + LOG_FILE_NAME);

        final TimeBasedRollingPolicy<ILoggingEvent> policy = new TimeBasedRollingPolicy<>();
        policy.setContext(context);
        // The policy needs its parent appender to find the active file name before it is started.
        policy.setParent(appender);
        // %d without a format means yyyy-MM-dd, so files roll daily to names like
        // vim-2024-01-31.log.zip, zipped because of the suffix.
        policy.setFileNamePattern(logLocation + "/" + LOG_FILE_PATTERN);
        // Archives older than 7 rollover periods, here 7 days, are deleted.
        policy.setMaxHistory(LOG_FILE_MAX_HISTORY);
        policy.start();

        final PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setCharset(Charset.forName("UTF-8"));
        encoder.setPattern(LOG_STATEMENT_PATTERN);
        // The encoder must be started before the appender, otherwise the appender reports it has
        // no usable encoder.
        encoder.start();

        appender.setEncoder(encoder);
        appender.setRollingPolicy(policy);
        // TimeBasedRollingPolicy is also the triggering policy, so the same object decides both
        // when and how to roll.
        appender.setTriggeringPolicy(policy);
        // Start the appender only after the encoder and policy are set; starting earlier leaves it
        // without them.
        appender.start();

        final Logger logger = (Logger)LoggerFactory.getLogger(LOGGER_NAME);
        logger.addAppender(appender);
        logger.setLevel(mapToLogbackLevel(level));
        // Additivity false keeps events out of appenders on ancestor loggers, such as a console
        // appender on the root.
        logger.setAdditive(useParentHandlers);

    }

    /**
     * Convert VimLogLevel to Level used by Logback implementation.
     * @param level Log level.
     * @return Log level in terms of LogLevel implementation.
     */
    private Level mapToLogbackLevel(final VimLogLevel level) {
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
