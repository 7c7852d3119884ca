package no.ralvebex.paypoint;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sets up a very basic file logger that rotates between two log files of up to 10MB each.
 * If Android debug output is enabled we also send to the regular android Log class.
 */
public class AndroidLogger implements ILogger {

    /**
     * The logger and fileHandler are static, so all instances share them. Each new instance adds a
     * handler to the same logger and replaces the fileHandler reference.
     */
    private static final Logger logger  = Logger.getLogger(AndroidLogger.class.getName());
	private static final String TAG     = "PIM";
    private static FileHandler fileHandler; 
    
    /**
     * Per instance; it mirrors to the Android log whatever level the file logger has.
     */
    private boolean androidDebugEnabled = false;

    /**
     * Number of instances not yet finalized; the shared logger is only closed by finalization
     * once this reaches zero.
     */
    private static int instanceCount = 0;

    {
        synchronized (AndroidLogger.class) {
            instanceCount++;
        }
    }

    /**
     * The logfiles will end up in [external storage]/PIM/PayPointLog%g.log, or in [data directory]/PIM
     * when the external storage is not mounted.
     */
    @Deprecated
    public AndroidLogger() {
    	String path = null;
    	
    	if (Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0) {
    		path = Environment.getExternalStorageDirectory() + "/PIM";      	
    	} else {
    		// fall back to the data directory
    		path = Environment.getDataDirectory().getAbsolutePath() + "/PIM";
    	}    	
    	
    	File logfileDirectory = new File(path);
    	
    	// If the directory cannot be created, no file handler is attached. Messages then reach the
    	// Android log only when mirroring is on.
    	if (!logfileDirectory.exists()) {
    		if(!logfileDirectory.mkdirs()) {
    			path = null;
    			Log.e(TAG, "Could not create log directory " + logfileDirectory.toString());
    		}
    	}
    	
    	if (path != null) {
    		initLogFile(path);
    	}
    }
    
    /**
     * The logfiles will end up in [filesdir]/PayPointLog%g.log where the [filesdir] is set by {@link android.content.Context#getExternalFilesDir(String)}  
     */
    public AndroidLogger(Context context) {
    	
        if (context == null) {
            throw new NullPointerException("context is null");
        }
    	
        File logFilesPath = null;       
        
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	// getExternalFilesDir may return null when storage is unavailable, which leads to the
        	// early return below.
        	logFilesPath = context.getExternalFilesDir(null);
        } else {
        	Log.e(TAG, "External storage not writable!");
        }
        
        if (logFilesPath != null) {
            if (!logFilesPath.exists() && !logFilesPath.mkdirs()) {
                Log.e(TAG, "Failed to create folder " + logFilesPath.getAbsolutePath());
                logFilesPath = null;
            }
        }        
        
        String path = logFilesPath != null ? logFilesPath.getAbsolutePath() : null;        
        
        // The instance stays usable without file logging; only Android mirroring can produce
        // output.
        if (path == null) {
            Log.e(TAG, "Unable to find log location");
            return;
        }       	
    	
    	initLogFile(path);
    }
    
    /**
     * Folder where the logfiles will end up
     */
    public AndroidLogger(String logFilesPath) {
    	
    	if (logFilesPath == null) {
    		throw new NullPointerException("logFilesPath is null");
    	}
    	
    	File f = new File(logFilesPath);
    	
    	// Unlike the other constructors, this one never creates the directory; it must already
    	// exist.
    	if (!f.exists()) {
    		throw new IllegalArgumentException("logFilesPath doesn't exist");
    	}
    	
    	if (!f.isDirectory()) {
    		throw new IllegalArgumentException("logFilesPath isn't a directory");
    	}
    	
    	initLogFile(logFilesPath);
    }
    
    private static void initLogFile(String logFilesPath) {
		// Disable console logging
		try {
			logger.setUseParentHandlers(false);
		} catch (SecurityException e) {
			Log.e(TAG, "Error disabling logger parent handlers: " + e.getMessage());
		}        

		try {
			int limit = 10000000; // 10MB
			int numLogFiles = 2;
			// %g is the generation number, so output alternates between PayPointLog0.log and
			// PayPointLog1.log, about 20MB at most. Append mode keeps the existing file contents
			// across restarts.
			fileHandler = new FileHandler(logFilesPath + File.separator + "PayPointLog%g.log", limit, numLogFiles, true);
			fileHandler.setFormatter(new RecordFormatter());
			// Both the handler and the logger start at WARNING, so debug and info records are
			// dropped until setLogLevel() lowers both.
			fileHandler.setLevel(Level.WARNING);
			logger.addHandler(fileHandler);
			logger.setLevel(Level.WARNING);
		} catch (Exception e) {
			Log.e(TAG, "Error initialising logger filehandler: " + e.getMessage());
		}        
    }

    /* (non-Javadoc)
      * @see no.ralvebex.paypoint.ILogger#debug(java.lang.Object)
      */
     @Override
     synchronized public void debug(Object message) {

         // Mirroring ignores the file log level; Log.d runs even when FINE is filtered out of the
         // file.
         if (androidDebugEnabled) {
             Log.d(TAG, message.toString());
         }

         // A null message throws NullPointerException here and in every logging method.
         logger.log(Level.FINE, message.toString());
     }

     /* (non-Javadoc)
      * @see no.ralvebex.paypoint.ILogger#debug(java.lang.Object, java.lang.Throwable)
      */
     @Override
     synchronized public void debug(Object message, Throwable t) {

         if (androidDebugEnabled) {
             Log.d(TAG, message.toString(), t);
         }

         logger.log(Level.FINE, message.toString(), t);
     }

     /* (non-Javadoc)
      * @see no.ralvebex.paypoint.ILogger#warn(java.lang.Object)
      */
     @Override
     synchronized public void warn(Object message) {

         if (androidDebugEnabled) {
             Log.w(TAG, message.toString());
         }

         logger.log(Level.WARNING, message.toString());
     }

     /* (non-Javadoc)
      * @see no.ralvebex.paypoint.ILogger#warn(java.lang.Object, java.lang.Throwable)
      */
     @Override
     synchronized public void warn(Object message, Throwable t) {

         if (androidDebugEnabled) {
             Log.w(TAG, message.toString(), t);
         }

         logger.log(Level.WARNING, message.toString(), t);
     }

     /* (non-Javadoc)
      * @see no.ralvebex.paypoint.ILogger#error(java.lang.Object)
      */
     @Override
     synchronized public void error(Object message) {

         if (androidDebugEnabled) {
             Log.e(TAG, message.toString());
         }

         logger.log(Level.SEVERE, message.toString());
     }

     /* (non-Javadoc)
      * @see no.ralvebex.paypoint.ILogger#error(java.lang.Object, java.lang.Throwable)
      */
     @Override
     synchronized public void error(Object message, Throwable t) {

         if (androidDebugEnabled) {
             Log.e(TAG, message.toString(), t);
         }

         logger.log(Level.SEVERE, message.toString(), t);
     }

     /* (non-Javadoc)
      * @see no.ralvebex.paypoint.ILogger#info(java.lang.Object)
      */
     @Override
     synchronized public void info(Object message) {

         if (androidDebugEnabled) {
             Log.i(TAG, message.toString());
         }

         logger.log(Level.INFO, message.toString());
     }

     /* (non-Javadoc)
      * @see no.ralvebex.paypoint.ILogger#info(java.lang.Object, java.lang.Throwable)
      */
     @Override
     synchronized public void info(Object message, Throwable t) {

         if (androidDebugEnabled) {
             Log.i(TAG, message.toString(), t);
         }

         logger.log(Level.INFO, message.toString(), t);
     }

     @Override
     protected void finalize() throws Throwable {
         // Because close() acts on the shared static logger, it is only called once no other
         // instance remains.
         synchronized (AndroidLogger.class) {
             if (--instanceCount == 0) {
                 close();
             }
         }
     }
     
     synchronized public void close() {

         if (fileHandler != null) {
             fileHandler.flush();
             fileHandler.close();
         }

         logger.removeHandler(fileHandler);
         // OFF stays until another instance is constructed, since initLogFile() sets the level
         // back to WARNING.
         logger.setLevel(Level.OFF);    	 
     }    
     
     /**
      * Enables or disables mirroring of log messages to the Android Log class.
      * @param enabled
      */
     public void setAndroidDebugEnabled(boolean enabled) {
         this.androidDebugEnabled = enabled;
     }
     
     /**
      * @return whether log messages are mirrored to the Android Log class
      */
     public boolean isAndroidDebugEnabled() {
         return this.androidDebugEnabled;
     }
     

     /**
      * Same as {@link #setAndroidDebugEnabled(boolean)}.
      */
     @Deprecated
     public void setDebugEnabled(boolean enabled) {
         this.androidDebugEnabled = enabled;
     }
     
     /* (non-Javadoc)
      * @see no.ralvebex.paypoint.ILogger#isDebugEnabled()
      */
     @Override
     public boolean isDebugEnabled() {
         // Reflects the file logger level only, not the Android mirroring flag.
         return logger.isLoggable(Level.FINE);
     }

     /**
      * Sets the log level for file logging. 
      * @param level
      */
    synchronized public void setLogLevel(Level level) {
    	try {
	        if (logger != null) {
	            logger.setLevel(level);
	        }
	         
	        if (fileHandler != null) {
	            // The handler filters records separately, so lowering only the logger level would
	            // still drop records below WARNING.
	            fileHandler.setLevel(level);
	        }
        } catch (Exception e) {
        	Log.e(TAG, "Error setting log level", e);
        }
    }
}
