package eu.quamera.baxi.log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Error texts for the error codes BAXI reports, and the fatal log for states that should not
 * occur. A fatal error is logged and execution goes on.
 */
public class NetsError {

    /**
     * Single shared instance. fatal is synchronized on it, so concurrent writes to the file do not
     * interleave.
     */
    private static final NetsError INSTANCE = new NetsError();

    private String logPath;
    private enTraceLevel traceLevel = enTraceLevel.LOG_NEVER;
    private String logFilePrefix = "";

    private NetsError() {
    }

    public static NetsError getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the directory of the fatal log.
     */
    public void initializePart1(String path) {
        // Until this is called logPath is null, and fatal only prints to logcat.
        logPath = path;
    }

    /**
     * Sets the trace level and file prefix of the fatal log.
     */
    public void initializePart2(int iTraceLevel, String prefix) {
        // Out-of-range levels are clamped: 7 gives LOG_DEBUG, -1 gives LOG_NEVER.
        traceLevel = enTraceLevel.setFromIntValue(iTraceLevel);
        // Goes before "Fatal" in the file name; a null prefix becomes "nullFatal".
        logFilePrefix = prefix;
    }

    public synchronized void fatal(String text) {
        // Printed first, so logcat gets it even when file logging is off or fails.
        BaxiDebug.Print("FATAL: " + text);
        // File logging needs both a path and a level above LOG_NEVER.
        if (logPath == null || traceLevel == enTraceLevel.LOG_NEVER) {
            return;
        }
        FileAccess.createLogDir(logPath);
        try {
            // true opens for append, so earlier lines are kept.
            FileWriter writer = new FileWriter(logPath + "/" + FileAccess.getBaxiLogFileName(logFilePrefix + "Fatal"), true);
            writer.write(FileAccess.getLogFileLine("FATAL: " + text));
            writer.close();
        } catch (IOException e) {
            // An IOException is only reported to logcat and not passed on.
            BaxiDebug.Print("Could not write fatal log: " + e.getMessage());
        }
    }

    /**
     * Codes not listed, including 0, give "Unknown error code". 7001 has its own "Unknown error"
     * text.
     */
    public static String getErrorString(int error) {
        switch (error) {
            case 2011: return "Sending to terminal failed";
            case 2101: return "Message router general error";
            case 2102: return "Message router timeout";
            case 2103: return "Message router socket error";
            case 2104: return "Message router message length error";
            case 2105: return "Message router sending of message failed";
            case 2106: return "Message router connection error";
            case 2111: return "Terminal socket receive error";
            case 2112: return "Terminal socket timeout";
            case 2113: return "Terminal socket error";
            case 2114: return "Terminal socket message length error";
            case 2115: return "Terminal socket sending of message failed";
            case 2116: return "Terminal socket connection error";
            case 6006: return "BAXI is locked (terminal id changed)";
            case 7001: return "Unknown error";
            case 7005: return "Unable to establish DFS link to the terminal";
            case 7007: return "Obsolete terminal version";
            case 7008: return "Host connect failed";
            case 7009: return "No response from terminal";
            case 7010: return "Open, log file problem";
            case 7011: return "Open of terminal connection failed";
            case 7012: return "Unexpected frame from terminal";
            case 7013: return "Terminal disconnected";
            case 7014: return "Controller did not respond";
            case 7015: return "Unknown frame from terminal";
            case 7016: return "Terminal reboot detected";
            case 8001: return "USB general error";
            case 8002: return "USB device not found";
            case 8003: return "USB scan failed";
            case 8004: return "USB read failed";
            case 8005: return "USB write failed";
            case 8006: return "USB connection failed";
            default: return "Unknown error code";
        }
    }
}
