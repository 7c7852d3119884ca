package no.ralvebex.paypoint;

/**
 * A logger that the library writes its events to; install one with PayPoint(ILogger).
 */
public interface ILogger {
	void debug(Object message);

	void debug(Object message, Throwable t);

	void info(Object message);

	void info(Object message, Throwable t);

	void warn(Object message);

	void warn(Object message, Throwable t);

	void error(Object message);

	void error(Object message, Throwable t);

	/**
	 * Tells whether debug output is on, so a caller can skip building debug messages.
	 */
	boolean isDebugEnabled();
}
