package no.ralvebex.paypoint;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

/**
 * Factory class for PayPoint. The class to use or extend a 
 * PayPoint implementation may be specified by means of the system
 * property "no.ralvebex.paypoint.PayPointImplementationClass"
 * or through the Java properties file "/paypointfactory.properties"
 * at the root of the classpath. Please extend PayPoint to make 
 * additions to this library. 
 * 
 */

public class PayPointFactory {
	/**
	 * This is the stock class name, used when neither the system property nor the properties file
	 * names a class.
	 */
	private static final String implementationClassName = PayPoint.class.getName();
	
	/**
	 * Construct an instance of PayPoint according to system property or  
	 * App_root/paypointfactory.properties, if specified, or construct using the
	 * default no argument constructor.
	 * 
	 * @return created PayPoint instance
	 * @throws IllegalStateException if unable to construct an instance
	 */
	
	public static IPayPoint createPayPoint() {	
		return createPayPoint(null);
	}

    /**
     * Construct an instance of PayPoint according to system property or  
     * App_root/paypointfactory.properties, if specified, or construct using the
     * default no argument constructor. Installs a specific logger in the PayPoint
     * instance.
     * 
     * @param logger  logger to be installed in the PayPoint instance
     * @return created PayPoint instance
     * @throws IllegalStateException if unable to construct an instance
     */
    public static IPayPoint createPayPoint(ILogger logger) {  
    	try {
			return instantiate(readImplementationClassName(), logger);
		} catch (Exception e) {
			// The class name is read a second time for the message, so it is taken from the same
			// sources as the failed attempt.
			throw new IllegalStateException("Failed to construct PayPoint instance using " + readImplementationClassName(), e);
		}
    }

    /**
     * Construct an instance of the stock PayPoint class, ignoring the system
     * property and App_root/paypointfactory.properties.
     * 
     * @return created PayPoint instance
     * @throws IllegalStateException if unable to construct an instance
     */
    public static IPayPoint createStockPayPoint() {   
        return createStockPayPoint(null);
    }
    
    /**
     * Construct an instance of the stock PayPoint class, ignoring the system
     * property and App_root/paypointfactory.properties. Installs a specific
     * logger in the PayPoint instance.
     * 
     * @param logger  logger to be installed in the PayPoint instance
     * 
     * @return created PayPoint instance
     * @throws IllegalStateException if unable to construct an instance
     */
    public static IPayPoint createStockPayPoint(ILogger logger) {
        try {
            return instantiate(implementationClassName, logger);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to construct stock PayPoint instance", e);
        }
    }

    private static String readImplementationClassName() {
    	// The system property overrides the classpath file, and the file overrides the stock
    	// class.
    	String sysprop = System.getProperty("no.ralvebex.paypoint.PayPointImplementationClass");
    	if (sysprop != null) {
    		return sysprop;
    	}
		Properties settings = new Properties();
		// A missing file, or a read error, falls back to the stock class. The stream is not
		// closed.
		try {
			InputStream input = PayPointFactory.class.getResourceAsStream("/paypointfactory.properties");
			if (input != null) {
				settings.load(input);
				return settings.getProperty("PayPointImplementationClass", implementationClassName);				
			}
		} catch (IOException e) {
		}
		return implementationClassName;
	}

    private static IPayPoint instantiate(String className, ILogger logger) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
        Class<?> payPointClass;
        payPointClass = Class.forName(className);
        // A custom class needs a public constructor taking ILogger when a logger is given, and a
        // public no-argument constructor otherwise. Its absence, or a class that is not an
        // IPayPoint, ends up as IllegalStateException in the callers.
        if (logger != null) {
            return (IPayPoint) payPointClass.getConstructor(ILogger.class).newInstance(logger);
        }
        return (IPayPoint) payPointClass.getConstructor().newInstance();
    }
	
}
