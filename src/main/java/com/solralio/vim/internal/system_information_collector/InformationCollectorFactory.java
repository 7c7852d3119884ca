/*
 * Chooses and creates the collector for the running platform. It probes for an Android class,
 * picks one of two collector class names, and instantiates that class by reflection through its
 * public no-argument constructor. Any exception along the way is logged and answered with the
 * common collector instead.
 */
package com.solralio.vim.internal.system_information_collector;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class for creating system specific information collectors.
 */
class InformationCollectorFactory {

    private static final Logger logger = LoggerFactory.getLogger(InformationCollectorFactory.class);

    /**
     * Kept as strings and loaded reflectively, so this class has no compile-time link to either
     * platform collector.
     */
    private static final String ANDROID_INFORMATION_COLLECTOR_CLASS = "com.solralio.vim.internal.system_information_collector.AndroidInformationCollector";
    private static final String COMPUTER_INFORMATION_COLLECTOR_CLASS = "com.solralio.vim.internal.system_information_collector.ComputerInformationCollector";

    /**
     * Throws so that even a reflective call cannot create an instance.
     */
    private InformationCollectorFactory(){
        throw new IllegalStateException("Utility class");
    }
    static InformationCollector createInformationCollector() {
        InformationCollector informationCollector;

        try {
            String className = getSystemInformationCollectorClassName();
            informationCollector = createInformationCollectorWithClass(className);

        } catch (Exception e) {
            // Catching Exception also covers a loaded class that lacks a public no-argument
            // constructor or is not an InformationCollector, the latter as a ClassCastException. A
            // new collector is made on every call, since nothing is cached.
            logger.warn("Failed to create system specific information collector: ", e);
            informationCollector = new CommonInformationCollector();
        }
        return informationCollector;
    }

    private static InformationCollector createInformationCollectorWithClass(
            String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {

        Class<?> clazz = Class.forName(className);
        // getConstructor sees only public constructors, so a class whose no-argument constructor
        // is package-private fails here and falls back.
        Constructor<?> constructor = clazz.getConstructor();
        return (InformationCollector) constructor.newInstance();
    }

    private static String getSystemInformationCollectorClassName() {
        String className = isAndroid()
                ? ANDROID_INFORMATION_COLLECTOR_CLASS
                : COMPUTER_INFORMATION_COLLECTOR_CLASS;
        return className;
    }

    private static boolean isAndroid() {
        try {
            // The presence of android.app.Activity on the classpath is the only test; the class is
            // loaded but no instance is made.
            Class.forName("android.app.Activity");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
