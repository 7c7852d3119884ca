package no.ralvebex.paypoint;

import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sets up a very basic file logger that rotates between two log files of up to
 * 10MB each.
 */
public class DefaultLogger implements ILogger {

    /**
     * Static and shared by all instances; each constructor adds another handler to this logger.
     */
    private static final Logger logger = Logger.getLogger(DefaultLogger.class.getName());
	private static FileHandler fileHandler;

    public DefaultLogger() {
        // Disable console logging
        try {
            logger.setUseParentHandlers(false);
        } catch (SecurityException e) {
            // Can't do much here, not important
        }

        try {
            // A relative pattern, resolved against the process working directory, so
            // PayPointLog0.log and PayPointLog1.log end up there.
            String path = "PayPointLog%g.log";
            int limit = 10000000; // 10MB
            int fileCount = 2;
            // Any failure is swallowed; the logger then has no file handler and records are
            // discarded.
            fileHandler = new FileHandler(path, limit, fileCount, true);
            fileHandler.setFormatter(new RecordFormatter());
            fileHandler.setLevel(Level.WARNING);
            logger.addHandler(fileHandler);
            logger.setLevel(Level.WARNING);
        } catch (Exception e) {
            // Can't do much here, not important
        }
    }

    /* (non-Javadoc)
     * @see no.ralvebex.paypoint.ILogger#debug(java.lang.Object)
     */
    @Override
	public void debug(Object sender) {
		logger.log(Level.FINE, sender.toString());
	}

	/* (non-Javadoc)
	 * @see no.ralvebex.paypoint.ILogger#debug(java.lang.Object, java.lang.Throwable)
	 */
	@Override
	public void debug(Object sender, Throwable t) {
		logger.log(Level.FINE, sender.toString(), t);
	}

	/* (non-Javadoc)
	 * @see no.ralvebex.paypoint.ILogger#warn(java.lang.Object)
	 */
	@Override
	public void warn(Object sender) {
		logger.log(Level.WARNING, sender.toString());
	}

	/* (non-Javadoc)
	 * @see no.ralvebex.paypoint.ILogger#warn(java.lang.Object, java.lang.Throwable)
	 */
	@Override
	public void warn(Object sender, Throwable t) {
		logger.log(Level.WARNING, sender.toString(), t);
	}

	/* (non-Javadoc)
	 * @see no.ralvebex.paypoint.ILogger#error(java.lang.Object)
	 */
	@Override
	public void error(Object sender) {
		logger.log(Level.SEVERE, sender.toString());
	}

	/* (non-Javadoc)
	 * @see no.ralvebex.paypoint.ILogger#error(java.lang.Object, java.lang.Throwable)
	 */
	@Override
	public void error(Object sender, Throwable t) {
		logger.log(Level.SEVERE, sender.toString(), t);
	}

	/* (non-Javadoc)
	 * @see no.ralvebex.paypoint.ILogger#info(java.lang.Object)
	 */
	@Override
	public void info(Object sender) {
		logger.log(Level.INFO, sender.toString());
	}

	/* (non-Javadoc)
	 * @see no.ralvebex.paypoint.ILogger#info(java.lang.Object, java.lang.Throwable)
	 */
	@Override
	public void info(Object sender, Throwable t) {
		logger.log(Level.INFO, sender.toString(), t);
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the shared static handler, so every instance stops writing to the file.
		if (fileHandler != null) {
			fileHandler.flush();
			fileHandler.close();
		}
	}

    /* (non-Javadoc)
     * @see no.ralvebex.paypoint.ILogger#isDebugEnabled()
     */
    @Override
	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	/**
	 * Sets the log level for the logger and its file handler.
	 * 
	 * @param level
	 */
	public void setLogLevel(Level level) {
        try {
            if (logger != null) {
                logger.setLevel(level);
            }
             
            if (fileHandler != null) {
                // The handler level is set too; otherwise records below WARNING would still be
                // filtered out.
                fileHandler.setLevel(level);
            }
        } catch (Exception e) {
            // Can't do much here, not important
        }
	}
}
