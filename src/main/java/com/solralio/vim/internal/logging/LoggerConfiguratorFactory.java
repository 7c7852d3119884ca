package com.solralio.vim.internal.logging;

import com.solralio.vim.api.configuration.VimConfigException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.impl.StaticLoggerBinder;

/**
 * Responsibility of this factory is to provide appropriate (depending on slf4j actually binded implementation)
 * instance of LoggerConfigurator implementation.
 */
class LoggerConfiguratorFactory {

    /**
     * Logging factory class for Logback framework identifying string.
     */
    private static final String LOGBACK_LOGGER_FACTORY_CLASS_STRING_PREFIX =
        "ch.qos.logback.classic.util.ContextSelectorStaticBinder";
    /**
     * Logging factory class for Log4j 1.x framework identifying string.
     */
    private static final String LOG4J1_LOGGER_FACTORY_CLASS_STRING_PREFIX = "org.slf4j.impl.Log4jLoggerFactory";
    /**
     * Logging factory class for Log4j 2.x framework identifying string.
     */
    private static final String LOG4J2_LOGGER_FACTORY_CLASS_STRING_PREFIX =
        "org.apache.logging.slf4j.Log4jLoggerFactory";
    /**
     * Logging factory class for JDK logging framework identifying string.
     */
    private static final String JDK14_LOGGER_FACTORY_CLASS_STRING_PREFIX = "org.slf4j.impl.JDK14LoggerFactory";
    /**
     * Logging configurator class name for Logback implementation.
     */
    private static final String LOGBACK_CONFIGURATOR_CLASS =
        "com.solralio.vim.internal.logging.LogbackConfigurator";
    /**
     * Logging configurator class name for Log4j implementation.
     */
    private static final String LOG4J1_CONFIGURATOR_CLASS = "com.solralio.vim.internal.logging.Log4j1Configurator";
    /**
     * Log4j2 logging configurator class name.
     */
    private static final String LOG4J2_CONFIGURATOR_CLASS = "com.solralio.vim.internal.logging.Log4j2Configurator";
    /**
     * Logging configurator class name for JDK implementation.
     */
    private static final String JDK14_CONFIGURATOR_CLASS = "com.solralio.vim.internal.logging.JDK14Configurator";

    /**
     * Private constructor, prevent instantiation.
     */
    private LoggerConfiguratorFactory() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Creates instance of class implementing LoggerConfigurator interface depending on slf4j actual framework in use.
     * @return LoggerConfigurator implementation instance.
     * @throws VimConfigException Configuration error.
     */
    static LoggerConfigurator createLoggerConfigurator() throws VimConfigException {
        try {
            // Any reflection failure or unknown framework is wrapped in a single
            // VimConfigException; an unknown framework is wrapped a second time.
            return createLoggerConfiguratorWithClass(getLoggerConfiguratorClassName());
        } catch (Exception exc) {
            throw new VimConfigException("Failed to configure logging", exc);
        }
    }

    /**
     * Instantiates class implementing LoggerConfigurator interface.
     * @param configuratorClassName name of the configurator class.
     * @return LoggerConfigurator implementation instance.
     * @throws ClassNotFoundException Reflection related error.
     * @throws InstantiationException Reflection related error.
     * @throws IllegalAccessException Reflection related error.
     * @throws IllegalArgumentException Reflection related error.
     * @throws InvocationTargetException Reflection related error.
     * @throws NoSuchMethodException Reflection related error.
     * @throws SecurityException Reflection related error.
     */
    private static LoggerConfigurator createLoggerConfiguratorWithClass(final String configuratorClassName)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException,
                   InvocationTargetException, NoSuchMethodException, SecurityException {
        Class<?> clazz;
        Constructor<?> ctor;
        LoggerConfigurator loggerConfigurator;
        // The class is loaded by name so that configurators for frameworks missing from the
        // classpath are never linked; a direct reference would fail on their imports.
        clazz = Class.forName(configuratorClassName);
        // each configurator class has a public no-argument constructor
        ctor = clazz.getConstructor();
        loggerConfigurator = (LoggerConfigurator)ctor.newInstance();
        return loggerConfigurator;
    }

    /**
     * Method gets actually used logging framework class name.
     * @return Logging configurator class name for the actually used framework.
     * @throws VimConfigException Thrown for unknown framework.
     */
    private static String getLoggerConfiguratorClassName() throws VimConfigException {
        String configuratorClassName;
        // This string names the factory class of the SLF4J binding found on the classpath; it is
        // read from the binding of SLF4J versions before 1.8.
        final String loggerFactoryClassStr = StaticLoggerBinder.getSingleton().getLoggerFactoryClassStr();
        // Matching is by prefix, and the order matters little since the four prefixes cannot match
        // each other.
        if (loggerFactoryClassStr.startsWith(LOGBACK_LOGGER_FACTORY_CLASS_STRING_PREFIX)) {
            configuratorClassName = LOGBACK_CONFIGURATOR_CLASS;
        } else if (loggerFactoryClassStr.startsWith(LOG4J1_LOGGER_FACTORY_CLASS_STRING_PREFIX)) {
            configuratorClassName = LOG4J1_CONFIGURATOR_CLASS;
        } else if (loggerFactoryClassStr.startsWith(LOG4J2_LOGGER_FACTORY_CLASS_STRING_PREFIX)) {
            configuratorClassName = LOG4J2_CONFIGURATOR_CLASS;
        } else if (loggerFactoryClassStr.startsWith(JDK14_LOGGER_FACTORY_CLASS_STRING_PREFIX)) {
            configuratorClassName = JDK14_CONFIGURATOR_CLASS;
        } else {
            // Reached for any other binding, for example the no-operation or simple logger, so
            // logging cannot be configured.
            throw new VimConfigException("Unknown logging framework detected: " + loggerFactoryClassStr);
        }
        return configuratorClassName;
    }
}
