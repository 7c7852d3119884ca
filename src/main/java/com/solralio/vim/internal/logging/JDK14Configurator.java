package com.solralio.vim.internal.logging;

import com.solralio.vim.api.configuration.VimConfigException;
import com.solralio.vim.api.configuration.VimLogLevel;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Implementation of logger initialization for JDK logging.
 */
public class JDK14Configurator implements LoggerConfigurator {

    /**
     * File name pattern for the log file.
     */
    private static final String LOG_FILE_PATTERN = "vim-%g.log";
    /**
     * The date pattern for the log timestamp.
     */
    private static final String LOG_STATEMENT_DATE_PATTERN = "yyyy.MM.dd HH:mm:ss.SSS";
    /**
     * Maximum size in bytes of log files (the circular log).
     */
    private static final int LOG_FILE_MAX_SIZE = 10000000;
    /**
     * The number of log files to keep.
     */
    private static final int LOG_FILE_COUNT = 3;
    /**
     * The root namespace we are using for VIM logging.
     */
    private static final String LOGGER_NAME = "com.solralio.vim";

    /**
     * Configures logging using JDK logging implementation.
     * @param logLocation Location where logs should be saved.
     * @param level Level of logging
     * @param useParentHandlers Filag that determines if parent appenders should be used or not.
     * @throws VimConfigException Configuration error.
     */
    @Override
    public void configure(final String logLocation, final VimLogLevel level, final boolean useParentHandlers)
            throws VimConfigException {
        try {
            // The %g in the pattern is replaced by the generation number 0 to 2; once a file
            // reaches about 10,000,000 bytes the files rotate and the oldest is dropped, and the
            // final true appends to an existing vim-0.log instead of truncating it.
            final Handler handler = new FileHandler(logLocation + "/" + LOG_FILE_PATTERN, LOG_FILE_MAX_SIZE,
                                                    LOG_FILE_COUNT, true);
            handler.setEncoding("UTF-8");
            handler.setFormatter(new Formatter() {
                                     @Override
                                     public String format(final LogRecord record) {
                                         // A new SimpleDateFormat is built per record because that
                                         // class is not thread-safe and handlers may format from
                                         // several threads.
                                         final DateFormat dateFormat = new SimpleDateFormat(LOG_STATEMENT_DATE_PATTERN);
                                         final StringBuilder levelAdjustedStr
                                             = new StringBuilder(record.getLevel().toString());
                                         Throwable currentThrowable = record.getThrown();
                                         // Pads the level name to 7 characters, the length of
                                         // "WARNING", so messages line up; for example "INFO"
                                         // gains three spaces.
                                         while (levelAdjustedStr.length() < 7) {
                                             levelAdjustedStr.append(" ");
                                         }
                                         final StringBuilder str = new StringBuilder(
                                             dateFormat.format(new Date(record.getMillis())) + " " + levelAdjustedStr
                                                 + " " + record.getMessage() + "\r\n");
                                         // Walks the cause chain so each nested exception is
                                         // printed with its own frames, each cause prefixed by
                                         // "Caused by: " like a standard stack trace.
                                         while (currentThrowable != null) {
                                             str.append(currentThrowable.toString());
                                             str.append("\r\n");
                                             for (final StackTraceElement element: currentThrowable.getStackTrace()) {
                                                 str.append("\tat ");
                                                 str.append(element.toString());
                                                 str.append("\r\n");
                                             }
                                             currentThrowable = currentThrowable.getCause();
                                             if (currentThrowable != null) {
                                                 str.append("Caused by: ");
                                             }
                                         }
                                         return str.toString();
                                     }
                                 }
            );
            // The level is set on both the handler and the logger; the logger level decides which
            // records are created, the handler level which of them reach the file.
            handler.setLevel(mapToLog4JLevel(level));
            final Logger logger = Logger.getLogger(LOGGER_NAME);
            logger.addHandler(handler);
            logger.setLevel(mapToLog4JLevel(level));
            // With false, records stop at this logger and do not also go to the console handler on
            // the root logger.
            logger.setUseParentHandlers(useParentHandlers);
        } catch (IOException e) {
            // Only the FileHandler construction throws IOException here, for example when the
            // directory is missing or not writable.
            throw new VimConfigException("Failed to configure logger, logLocation: " + logLocation, e);
        }
    }

    /**
     * Convert VimLogLevel to Level used by JDK14 logging implementation.
     * @param level Log level.
     * @return Log level in terms of JDK14 logging implementation.
     */
    private Level mapToLog4JLevel(final VimLogLevel level) {
        // A null level throws NullPointerException from the switch; any enum value not listed
        // falls back to WARNING.
        switch (level) {
        case ERROR:
            return Level.SEVERE;
        case WARN:
            return Level.WARNING;
        case INFO:
            return Level.INFO;
        case DEBUG:
            // DEBUG and TRACE map to FINE and FINEST, skipping FINER, as JDK logging has no
            // matching names.
            return Level.FINE;
        case TRACE:
            return Level.FINEST;
        case ALL:
            return Level.ALL;
        default:
            return Level.WARNING;
        }
    }
}
