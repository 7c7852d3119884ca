package no.ralvebex.paypoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Factory for creating all necessary {@link PortHandler} implementation using default constructors.
 */
class PortHandlerFactory {
	
	private static final String DEFAULT_CLASS_NAME = SerialPortHandler.class.getName();
	
	/**
	 * Creates a {@link PortHandler} from a class determined by system property
	 * <code>no.ralvebex.paypoint.PortHandlerImplementationClass</code> or from
	 * the <code>paypointfactory.properties</code> resource or as a last resort, see {@link #DEFAULT_CLASS_NAME}.
	 * 
	 * Note that <code>PortHandler</code> classes need to have a public default constructor.
	 * 
	 * @return the newly instantiated <code>PortHandler</code> instance
	 */
	static PortHandler create() {
		try {
			// Any failure, including a class that is not a PortHandler, is turned into an
			// IllegalStateException naming the class that was tried.
			return (PortHandler) Class.forName(resolveClassName()).getConstructor().newInstance();
		} catch (final Exception e) {
			// The class name is resolved a second time here, so the message could name a different
			// class if the property changed in between.
			throw new IllegalStateException("Failed to construct PortHandler instance using " + resolveClassName(), e);
		}
	}
	
	/**
	 * Resolves the class name according to:
	 * <ol>
	 * <li>
	 * If system property <code>no.ralvebex.paypoint.PortHandlerImplementationClass</code> is set, return property value
	 * </li>
	 * <li>
	 * If <code>/paypointfactory.properties</code> resource is set, return its property <code>PortHandlerImplementationClass</code>,
	 * or the default class name if that property is not set
	 * </li>
	 * <li>
	 * If no system property is set, and no resource is found or it can not be read, return the default class name,
	 * the name of {@link SerialPortHandler}
	 * </li>
	 * </ol>
	 * @return the resolved class name as a <code>String</code> instance
	 */
	private static String resolveClassName() {
		String classNameStr;
		final String property = System.getProperty("no.ralvebex.paypoint.PortHandlerImplementationClass");
		
		// If property is set by property, we use that directly
		if (property != null) {
			classNameStr = property;
		} else {
			final Properties properties = new Properties();
			
			try {
				final InputStream propertyStream = PortHandlerFactory.class
					.getResourceAsStream("/paypointfactory.properties");
				
				if (propertyStream != null) {
					// The stream is not closed after loading.
					properties.load(propertyStream);
					// A resource without the key falls back to SerialPortHandler, just as a
					// missing or unreadable resource does.
					classNameStr = properties.getProperty("PortHandlerImplementationClass", DEFAULT_CLASS_NAME);
				} else {
					classNameStr = DEFAULT_CLASS_NAME;
				}
			} catch (final IOException e) {
				classNameStr = DEFAULT_CLASS_NAME;
			}
		}
		
		return classNameStr;
	}
}
