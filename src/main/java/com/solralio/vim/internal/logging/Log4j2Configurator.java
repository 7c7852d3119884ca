package com.solralio.vim.internal.logging;

import com.solralio.vim.api.configuration.VimLogLevel;

import java.nio.charset.Charset;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.TimeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Implementation of logger initialization for the Log4j 2 framework.
 */
class Log4j2Configurator implements LoggerConfigurator {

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
    private static final String LOG_FILE_PATTERN = "${date:yyyy-MM}/vim-%d{yyyy-MM-dd}.log.zip";
    /**
     * The root namespace we are using for VIM logging.
     */
    private static final String LOGGER_NAME = "com.solralio.vim";
    /**
     * Appender name used for log4j dynamic configuration programming.
     */
    private static final String LOG_APPENDER_NAME = "vimRollingAppender";

    /**
     * Default constructor.
     */
    public Log4j2Configurator() {
    }

    /**
     * Initialize the log4j 2 framework using dynamic application programming.
     * @param logLocation Location where logs should be saved.
     * @param level Level of logging
     * @param useParentHandlers Filag that determines if parent appenders should be used or not.
     */
    @Override
    public void configure(final String logLocation, final VimLogLevel level, final boolean useParentHandlers) {
        // false asks for the context of the calling class loader; the cast needs log4j-core as the
        // Log4j 2 implementation.
        final LoggerContext context = (LoggerContext) LogManager.getContext(false);
        final Configuration loggerConfig = context.getConfiguration();

        final String fileName = logLocation + "/" + LOG_FILE_NAME;
        // Rolled files go into a month folder and are zipped because of the .zip suffix, for
        // example logLocation/2024-01/vim-2024-01-31.log.zip.
        final String filePattern = logLocation + "/" + LOG_FILE_PATTERN;

        // Interval 1 combined with the day-level date in the file pattern rolls once a day;
        // modulate aligns the roll to the day boundary instead of to start time.
        final TimeBasedTriggeringPolicy triggeringPolicy = TimeBasedTriggeringPolicy.newBuilder().withInterval(1)
            .withModulate(true).build();

        // Keeps at most 10 rolled files per rollover pattern group; min 0 is the lowest index
        // used.
        final DefaultRolloverStrategy rolloverStrategy = DefaultRolloverStrategy.newBuilder().withMax("10")
            .withMin("0").withConfig(loggerConfig).build();

        final PatternLayout patternLayout =
            PatternLayout.newBuilder().withConfiguration(loggerConfig).withPattern(LOG_STATEMENT_PATTERN)
            .withCharset(Charset.forName("UTF-8")).build();

        final RollingFileAppender rollingFileAppender = RollingFileAppender.newBuilder()
            .withFileName(fileName)
            .withFilePattern(filePattern)
            .setName(LOG_APPENDER_NAME)
            .withPolicy(triggeringPolicy)
            .withStrategy(rolloverStrategy)
            .setLayout(patternLayout)
            .setConfiguration(loggerConfig)
            .build();
        // The appender must be started before it is used, otherwise events sent to it are not
        // written.
        rollingFileAppender.start();
        loggerConfig.addAppender(rollingFileAppender);

        final AppenderRef myRef = AppenderRef.createAppenderRef(LOG_APPENDER_NAME, null, null);
        final AppenderRef[] appenderReferences = new AppenderRef[] {myRef};

        // The first argument is additivity, so useParentHandlers decides whether events also reach
        // parent loggers; "true" asks for location information.
        final LoggerConfig loggerConfiguration =
            LoggerConfig.createLogger(useParentHandlers, mapToLog4JLevel(level), LOGGER_NAME, "true",
                                        appenderReferences, null, loggerConfig, null);

        // The AppenderRef only names the appender; this call attaches the actual instance to the
        // logger configuration.
        loggerConfiguration.addAppender(rollingFileAppender, null, null);
        loggerConfig.addLogger(LOGGER_NAME, loggerConfiguration);

        // Loggers already created keep their old configuration until this call pushes the new one
        // to them.
        context.updateLoggers();
    }

    /**
     * Convert VimLogLevel to logging framework specific Level.
     * @param level Log level.
     * @return Log level in terms of Log4j 2.x framework implementation.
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
