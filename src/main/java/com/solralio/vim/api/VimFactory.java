package com.solralio.vim.api;

import com.solralio.vim.api.configuration.VimConfig;
import com.solralio.vim.internal.VimImpl;
import com.solralio.vim.internal.logging.LogConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for obtaining an instance of VIM.
 * <p>
 * Below are listed the standard Java system properties that can be used to change the behaviour of this factory.
 * <p>
 * <table border="1" width="100%" cellpadding="3" cellspacing="0" summary="Table Of System Properties">
 * <tr>
 * <th>System Property</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>com.solralio.vim.VimImplementationClass</td>
 * <td>Fully qualified name of the VIM implementation</td>
 * </tr>
 * </table>
 */
public class VimFactory {

    /**
     * This is the fallback implementation when neither the system property nor the properties
     * resource names one.
     */
    private static final String STOCK_VIM_CLASS_NAME = VimImpl.class.getName();
    /**
     * The name of the system property that can be used to configure the implementation of VIM used by this factory.
     */
    private static final String IMPLEMENTATION_CLASS_SYSTEM_PROPERTY = "com.solralio.vim.VimImplementationClass";
    /**
     * The name of the properties file that can be used to configure factory lookups.
     */
    private static final String VIM_FACTORY_PROPERTIES = "/vimfactory.properties";
    private static final Logger logger = LoggerFactory.getLogger(VimFactory.class);

    private VimFactory() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * <p/>
     * Configures logging and creates a new instance, choosing the implementation as follows:
     * <ol>
     * <li/>If a system property named {@link #IMPLEMENTATION_CLASS_SYSTEM_PROPERTY com.solralio.vim.VimImplementationClass}
     * exists, its value is used as the fully qualified class name of the implementation class.
     * <li/>Otherwise, if a resource named {@link #VIM_FACTORY_PROPERTIES /vimfactory.properties} exists, the value of its
     * <code>VimImplementationClass</code> entry is used, falling back to the stock implementation if the entry is missing.
     * <li/>Otherwise the stock implementation <code>com.solralio.vim.internal.VimImpl</code> is used.
     * </ol>
     * The instance is created with the constructor taking a {@link VimConfig}.
     *
     * @return a new Vim
     */
    public static Vim createVim(VimConfig config) {
        if (config == null) {
            throw new NullPointerException("config is null");
        }

        try {
            // Logging is set up before anything else so that the startup information below goes to
            // the configured output.
            LogConfiguration.configure(config.getLogLocation(), config.getLogLevel(), config.getLogAdditivity());
            logBasicInfo(config);
            return createVimWithClass(getImplementationClassName(), config);
        } catch (Exception e) {
            // Any failure, including one while setting up logging, is wrapped; the class name is
            // looked up again only for the message.
            throw new IllegalStateException("Failed to construct Vim instance using " + getImplementationClassName(), e);
        }
    }

    private static void logBasicInfo(VimConfig config) {
        logger.info("========== " + VimInfo.getVimType() + " " + VimInfo.getVimVersion() + " ==========");
        logger.info("Logger: " + logger.getClass());
        logger.info(config.toString());
    }

    private static String getImplementationClassName() {
        String className = System.getProperty(IMPLEMENTATION_CLASS_SYSTEM_PROPERTY);
        if (className != null) {
            return className;
        }
        Properties props = new Properties();
        try {
            InputStream stream = VimFactory.class.getResourceAsStream(VIM_FACTORY_PROPERTIES);
            if (stream != null) {
                // The properties file is read only when the system property is missing.
                props.load(stream);
                // A resource without the VimImplementationClass entry falls back to the stock
                // class.
                return props.getProperty("VimImplementationClass", STOCK_VIM_CLASS_NAME);
            }
        } catch (IOException ignored) {
        }
        return STOCK_VIM_CLASS_NAME;
    }

    private static Vim createVimWithClass(final String factoryClassName, final VimConfig config) throws ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        // The chosen class must have a public constructor that takes a VimConfig and must
        // implement Vim; otherwise the cast or lookup throws.
        final Class<?> clazz = Class.forName(factoryClassName);
        // createVim already rejects null, so this branch is reached only by other callers.
        if (config == null) {
            // we can't cast null to VimConfig.class. Compiler barks.
            return (Vim) clazz
                .getConstructor()
                .newInstance();
        } else {
            return (Vim) clazz
                .getConstructor(VimConfig.class)
                .newInstance(config);
        }
    }
}
