/*
 * Holds immutable settings for logging, terminal connections and transaction defaults, made only
 * through the nested Builder. The Builder's constructor first checks that SLF4J has a real logging
 * backend bound. It then starts from fixed defaults, which setters overwrite in any order. build
 * runs the validators in a fixed order and throws VimConfigException at the first failure. A
 * returned config therefore has a non-null log level, ECR language and currency, an existing log
 * directory, a positive terminal count and transaction id, and a port from 1024 to 65535.
 * connectMode and the two booleans are copied unchecked.
 */
package com.solralio.vim.api.configuration;

import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.api.common.LanguageType;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.NOPLogger;

/**
 * The class is final, its fields are final and it exposes only getters, so a built config does not
 * change.
 */
public final class VimConfig {

    private final VimLogLevel logLevel;
    private final String logLocation;
    private final boolean logAdditivity;
    private final VimConnectMode connectMode;
    /**
     * At least 1 once built, because build rejects zero and negative values.
     */
    private final int maxNumberOfConnectedTerminals;
    /**
     * Always within 1024 to 65535 inclusive once built.
     */
    private final int terminalListeningPort;
    private final LanguageType defaultEcrLanguage;
    private final CurrencyType defaultCurrency;
    private final int defaultTransactionId;
    private final boolean connectionBrokenDetection;
    private final boolean debugMode;

    public final VimLogLevel getLogLevel() {
        return logLevel;
    }

    public final String getLogLocation() {
        return logLocation;
    }

    public final boolean getLogAdditivity() {
        return logAdditivity;
    }

    public final VimConnectMode getConnectMode() {
        return connectMode;
    }

    public final int getMaxNumberOfConnectedTerminals() {
        return maxNumberOfConnectedTerminals;
    }

    public final int getTerminalListeningPort() {
        return terminalListeningPort;
    }

    public final LanguageType getDefaultEcrLanguage() {
        return defaultEcrLanguage;
    }

    public final CurrencyType getDefaultCurrency() {
        return defaultCurrency;
    }

    public final int getDefaultTransactionId() {
        return defaultTransactionId;
    }

    public final boolean getConnectionBrokenDetection() {
        return connectionBrokenDetection;
    }

    public final boolean getDebugMode() {
        return debugMode;
    }

    /**
     * Reached only through Builder.build after every validator has passed, so each checked rule
     * holds for the copied values.
     */
    private VimConfig(Builder builder) {
        logLevel = builder.logLevel;
        logLocation = builder.logLocation;
        logAdditivity = builder.logAdditivity;
        connectMode = builder.connectMode;
        maxNumberOfConnectedTerminals = builder.maxNumberOfConnectedTerminals;
        terminalListeningPort = builder.terminalListeningPort;
        defaultEcrLanguage = builder.defaultEcrLanguage;
        defaultCurrency = builder.defaultCurrency;
        defaultTransactionId = builder.defaultTransactionId;
        connectionBrokenDetection = builder.connectionBrokenDetection;
        debugMode = builder.debugMode;
    }

    /**
     * The log location is printed inside quotes, so an empty or space-only path stays visible in
     * the output.
     */
    @Override
    public final String toString() {
        return "VimConfig{" +
                "logLevel=" + logLevel +
                ", logLocation='" + logLocation + '\'' +
                ", logAdditivity=" + logAdditivity +
                ", connectMode=" + connectMode +
                ", maxNumberOfConnectedTerminals=" + maxNumberOfConnectedTerminals +
                ", terminalListeningPort=" + terminalListeningPort +
                ", defaultEcrLanguage=" + defaultEcrLanguage +
                ", defaultCurrency=" + defaultCurrency +
                ", defaultTransactionId=" + defaultTransactionId +
                ", connectionBrokenDetection=" + connectionBrokenDetection +
                ", debugMode=" + debugMode +
                '}';
    }

    /**
     * Fluent builder for {@link VimConfig}.
     */
    public static final class Builder {

        /**
         * Static, so it is obtained once when Builder is loaded. Its runtime class is what the
         * constructor inspects to detect a missing SLF4J binding.
         */
        private static final Logger logger = LoggerFactory.getLogger(Builder.class);
        private VimLogLevel logLevel = VimLogLevel.DEBUG;
        /**
         * There is no default location. build fails with "Log location cannot be null" unless
         * logLocation is called with an existing directory, even when every other value keeps its
         * default.
         */
        private String logLocation = null;
        private boolean logAdditivity = false;
        private VimConnectMode connectMode = VimConnectMode.TerminalConnectMode;
        private int maxNumberOfConnectedTerminals = 1;
        /**
         * The default of 9600 lies inside the range accepted by validateTerminalListeningPort.
         */
        private int terminalListeningPort = 9600;
        private LanguageType defaultEcrLanguage = LanguageType.English;
        private CurrencyType defaultCurrency = CurrencyType.EUR;
        private int defaultTransactionId = 1;
        private boolean connectionBrokenDetection = true;
        private boolean debugMode = false;

        /**
         * Throws before any setter can run, so a missing logging backend is reported when the
         * builder is created, not at build time.
         */
        public Builder() throws VimConfigException {
            checkLoggingConfiguration();
        }

        private void checkLoggingConfiguration() throws VimConfigException {
            // SLF4J hands out a no-operation logger when no logging backend is bound, so this type
            // check catches the case where log output would be silently discarded.
            if (logger instanceof NOPLogger) {
                throw new VimConfigException("No logger binding configured");
            }
        }

        /**
         * Log level.
         *
         * @param logLevel the log level
         * @return builder with updated field
         */
        public final Builder logLevel(VimLogLevel logLevel) {
            // Null is accepted here and rejected only later, by build.
            this.logLevel = logLevel;
            return this;
        }

        /**
         * Log location.
         *
         * @param logLocation the log location
         * @return builder with updated field
         */
        public final Builder logLocation(String logLocation) {
            this.logLocation = logLocation;
            return this;
        }

        /**
         * @param logAdditivity the log additivity
         * @return builder with updated field
         */
        public final Builder logAdditivity(boolean logAdditivity) {
            this.logAdditivity = logAdditivity;
            return this;
        }

        /**
         * Connect mode.
         *
         * @param connectMode the connect mode
         * @return builder with updated field
         */
        public final Builder connectMode(VimConnectMode connectMode) {
            this.connectMode = connectMode;
            return this;
        }

        /**
         * The maximum number of connected terminals.
         *
         * @param maxNumberOfConnectedTerminals the maximum number of connected terminals.
         * @return builder with updated field
         */
        public final Builder maxNumberOfConnectedTerminals(int maxNumberOfConnectedTerminals) {
            this.maxNumberOfConnectedTerminals = maxNumberOfConnectedTerminals;
            return this;
        }

        /**
         * @param terminalListeningPort the terminal listening port
         * @return builder with updated field
         */
        public final Builder terminalListeningPort(int terminalListeningPort) {
            this.terminalListeningPort = terminalListeningPort;
            return this;
        }

        /**
         * The default ECR language.
         *
         * @param defaultEcrLanguage the default ECR language
         * @return builder with updated field
         */
        public final Builder defaultEcrLanguage(LanguageType defaultEcrLanguage) {
            this.defaultEcrLanguage = defaultEcrLanguage;
            return this;
        }

        /**
         * The default currency.
         *
         * @param defaultCurrency the default currency
         * @return builder with updated field
         */
        public final Builder defaultCurrency(CurrencyType defaultCurrency) {
            this.defaultCurrency = defaultCurrency;
            return this;
        }

        /**
         * The default transaction id.
         *
         * @param defaultTransactionId the default transaction id
         * @return builder with updated field
         */
        public final Builder defaultTransactionId(int defaultTransactionId) {
            this.defaultTransactionId = defaultTransactionId;
            return this;
        }

        /**
         * @param connectionBrokenDetection true: automatic detection for broken
         *                                  connections is enabled
         *                                  false: automatic detection for broken
         *                                  connections is disabled
         * @return builder with updated field
         */
        public final Builder connectionBrokenDetection(boolean connectionBrokenDetection) {
            this.connectionBrokenDetection = connectionBrokenDetection;
            return this;
        }

        /**
         * @param debugMode true: debug mode is enabled
         *                  false: debug mode is disabled
         * @return builder with updated field
         */
        public final Builder debugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        /**
         * Builds and validates the instance of {@link VimConfig}.
         *
         * @return instance of {@link VimConfig}
         * @throws VimConfigException if the configuration is not valid
         */
        public final VimConfig build() throws VimConfigException {
            // The order decides which message a caller sees when several values are bad. With
            // logLevel null and maxNumberOfConnectedTerminals 0, only "Log level cannot be null"
            // is thrown.
            validateLogLevel();
            validateLogLocation();
            validateMaxNumberOfConnectedTerminals();
            validateTerminalListeningPort();
            validateDefaultEcrLanguage();
            validateDefaultCurrency();
            validateDefaultTransactionId();
            return new VimConfig(this);
        }

        private void validateLogLevel() throws VimConfigException {
            if (logLevel == null) {
                throw new VimConfigException("Log level cannot be null");
            }
        }

        private void validateLogLocation() throws VimConfigException {
            if (logLocation == null) {
                throw new VimConfigException("Log location cannot be null");
            }
            // java.io.File resolves a relative path against the process working directory, so a
            // relative location such as "logs" is checked there.
            File f = new File(logLocation);
            if (!f.exists()) {
                throw new VimConfigException("Log location does not exist: " + logLocation);
            }
            // Reached only for a path that exists, so a path naming a regular file fails here with
            // a different message than a missing path.
            if (!f.isDirectory()) {
                throw new VimConfigException("Log location is not a directory: " + logLocation);
            }
        }

        private void validateMaxNumberOfConnectedTerminals() throws VimConfigException {
            // Zero and negative values fail. For example, 0 gives "Max connections cannot be 0".
            if (maxNumberOfConnectedTerminals <= 0) {
                throw new VimConfigException("Max connections cannot be " + maxNumberOfConnectedTerminals);
            }
        }

        /**
         * Ports below 1024 are refused, as is anything above the largest 16-bit port number.
         */
        private static final int MIN_PORT_NUMBER = 1024;
        private static final int MAX_PORT_NUMBER = 65535;

        private void validateTerminalListeningPort() throws VimConfigException {
            // Both bounds are inclusive: 1024 and 65535 pass, while 1023 and 65536 fail.
            if (terminalListeningPort < MIN_PORT_NUMBER || terminalListeningPort > MAX_PORT_NUMBER) {
                throw new VimConfigException("terminalListeningPort cannot be " + terminalListeningPort);
            }
        }

        private void validateDefaultEcrLanguage() throws VimConfigException {
            if (defaultEcrLanguage == null) {
                throw new VimConfigException("Default ECR language cannot be null");
            }
        }

        private void validateDefaultCurrency() throws VimConfigException {
            if (defaultCurrency == null) {
                throw new VimConfigException("Default currency cannot be null");
            }
        }

        private void validateDefaultTransactionId() throws VimConfigException {
            // Zero and negative ids fail, so 1, the builder's default, is the smallest accepted
            // value.
            if (defaultTransactionId <= 0) {
                throw new VimConfigException("Default transaction id cannot be " + defaultTransactionId);
            }
        }
    }
}
