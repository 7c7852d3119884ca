package eu.quamera.baxi.log;

import android.content.Context;
import android.os.Environment;

import eu.quamera.baxi.client.BaxiCtrl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * FileAccess is used to read and write log files
 */
public class FileAccess {

    /**
     * The lock guards log writes only; initialization and the trace level are not synchronized.
     */
    private final String _directoryDelimiter;               // The delimiter used to separate directories.
    private final Object _lockThis;                         // Object used to lock the FileAccess class when writing to the log files.
    private BaxiCtrl baxiCtrl;                              // Reference to the BaxiCtrl (used to collect all the information printed to the log-files)
    private Calendar now = null;                            // The time obsolete log files were last deleted
    private int logDaysBackAllowed;                         // Specifies the number of days to keep the log files before deleting it

    private Context applicationContext;                     // Used to get access to the external file service
    private enTraceLevel _traceLevel;                        // Specifies tracelevel used
    private boolean _bInitialized;                           // Specifies if the FileAccess is initialized.
    private String _logFilePrefix;                            // Prefix to use for log-files.


    /**
     * Returns a string where the specified text has been prefixed with a date and timestamp.
     *
     * @param data text to print
     * @return string where the specified text has been prefixed with a date and timestamp.
     */
    public static String getLogFileLine(String data) {

        // Get time
        Date date = new Date();
        Timestamp timestamp;

        timestamp = new Timestamp(date.getTime());

        // Format timestamp
        String logTimeStamp = timestamp.toString();
        // Timestamp.toString drops trailing zeros in the fraction, so this pads it to three digits
        // to keep every line the same width, for example "2020-01-05 10:00:00.5" becomes ".500".
        if (logTimeStamp.length() == 19) {
            logTimeStamp += ".000";
        } else if (logTimeStamp.length() == 20) {
            logTimeStamp += "000";
        } else if (logTimeStamp.length() == 21) {
            logTimeStamp += "00";
        } else if (logTimeStamp.length() == 22) {
            logTimeStamp += "0";
        }

        logTimeStamp = logTimeStamp + "  :  " + data + "\n";

        return logTimeStamp;

    }

    /**
     * Builds "_YYYY_MM_DD.log" with a zero-padded month and day. WEEK_OF_YEAR is read but not
     * used, and the part named after the week holds the year.
     */
    private static String prepareBaxiLogFileName() {

        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int day = calendar.get(Calendar.DAY_OF_MONTH);


        // Calendar.MONTH starts at zero, so one is added: January gives "01".
        String monthCounterString = String.format(Locale.UK, "%02d", month + 1);


        // Build the date parts of the log file name
        String dayCounterString = String.format(Locale.UK, "%02d", day);
        String weekCounterString = Integer.toString(calendar.get(Calendar.YEAR));


        return "_" + weekCounterString + "_" + monthCounterString + "_" + dayCounterString + ".log";
    }

    public static String getBaxiLogFileName(String logFilePrefix) {
        return logFilePrefix + prepareBaxiLogFileName();
    }

    public String getBaxiLogFileName() {
        return getBaxiLogFileName(_logFilePrefix);
    }


    public static boolean createLogDir(String LogPath) {
        File directory = new File(LogPath);

        if (!directory.exists()) {
            return directory.mkdirs();
        } else {
            return true;
        }

    }


    /**
     * Until initialize is called, nothing is written to file, because _bInitialized starts false.
     */
    public FileAccess(Context applicationContext, int logDaysBackAllowed, BaxiCtrl baxiCtrl) {
        _directoryDelimiter = "/";
        this._lockThis = new Object();
        this.logDaysBackAllowed = logDaysBackAllowed;
        this.applicationContext = applicationContext;
        this.baxiCtrl = baxiCtrl;
        _bInitialized = false;
        _traceLevel = enTraceLevel.LOG_NEVER;
        _logFilePrefix = "";
    }


    /**
     * Used to initialize the fileAccess
     *
     * @param iTraceLevel used to set how detailed the log files will be
     * @param sPrefix     The sPrefix used to construct the file name
     * @return true if success otherwise false
     */

    public boolean initialize(int iTraceLevel, String sPrefix) {
        // With LOG_NEVER initialization always succeeds; otherwise it succeeds only when external
        // storage can be written, and a failed call leaves an earlier success as it was.
        _traceLevel = enTraceLevel.setFromIntValue(iTraceLevel);
        _logFilePrefix = sPrefix;
        if (_traceLevel.getValue() == enTraceLevel.LOG_NEVER.getValue()) {
            //We're not logging anything, so no need to initialize
            _bInitialized = true;
        } else {
            //If the external storage is not available, logging will not work.
            if (checkExternalStorageState()) {
                _bInitialized = true;
            }
        }
        return _bInitialized;
    }

    public void reset() {
        _bInitialized = false;
    }


    /**
     * Used to check if you can read/write from external device (SDcard usually)
     *
     * @return true if the external device is ready for usage
     */
    private boolean checkExternalStorageState() {
        boolean mExternalStorageAvailable;
        boolean mExternalStorageWriteable;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
            BaxiDebug.Print("External storage device is readonly! Cannot write logs!");
        } else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can also neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
            BaxiDebug.Print("External storage device is not mounted! Cannot write logs!");
        }

        // Read-only storage counts as unusable, because logs need to be written.
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    /**
     * Used to delete obsolete logs based on the number of days set when creating a fileAccess object
     *
     * @param sLogPath        Directory holding the log-files
     * @param daysBackAllowed Number of days to keep log-files
     */
    private void deleteObsoleteLogs(String sLogPath, int daysBackAllowed) {
        File logDir = new File(sLogPath);
        if (logDir.exists()) {
            // listFiles can return null when the path is not a readable directory, and the loop
            // would then throw.
            File[] logFiles = logDir.listFiles(); // collection of all files in the log directory

            Calendar cal = Calendar.getInstance();
            // Files modified before now minus this many days are removed, for example 7 means
            // anything older than a week.
            cal.add(Calendar.DATE, (-1 * daysBackAllowed));  // Set calendar to number of days back to compared with log-files
            long logFileLimit = cal.getTimeInMillis();
            for (File file2del : logFiles) {
                if (file2del.lastModified() < logFileLimit) {
                    // Only delete the file if it is a Log-file. This to avoid even the accidental deletion
                    // of other file types in the dir.
                    if (file2del.getName().endsWith(".log")) {
                        if (!file2del.delete()) {
                            String err = "Unable to delete log-file: " + file2del;
                            BaxiDebug.Print(err);
                        }
                    }
                }
            }
        } else {
            String err = "Log-Files were not deleted, directory " + sLogPath + " doesn't exist!";
            BaxiDebug.Print(err);
        }

    }


    private String getLogFilePath() {
        // getExternalFilesDir can return null when storage is unavailable, and this call would
        // then throw.
        return applicationContext.getExternalFilesDir(null).getAbsolutePath() + "/logFiles/";
    }

    /**
     * Put data to the connected log-files
     *
     * @param traceLevel Used to define how which amount of details the data posted will have
     * @param sData      data to be written to the log-file.
     */
    public void writeToLog(enTraceLevel traceLevel, String sData) {

        // Every message goes to the debug output, whatever the trace level or initialization
        // state.
        BaxiDebug.Print(sData);

        if (_bInitialized) {
            // Lock anyone else out until this worker is ready
            synchronized (_lockThis) {
                String sBaxiLogFile;

                // Get the log file directory
                String sLogPath = getLogFilePath();

                // A message is written only when file logging is on and its level is at or below
                // the configured one, so a lower value means a more important message.
                if (_traceLevel.getValue() > enTraceLevel.LOG_NEVER.getValue()
                        && traceLevel.getValue() <= _traceLevel.getValue()) {

                    sBaxiLogFile = sLogPath + getBaxiLogFileName();

                    try {
                        File folder = new File(sLogPath);
                        if (folder.exists() == false) {
                            boolean bCreated = folder.mkdirs();
                        }

                        // Opened in append mode and closed after each line, so lines from earlier
                        // runs on the same day stay and no handle is kept open between writes.
                        FileWriter fstream1 = new FileWriter(sBaxiLogFile, true);
                        BufferedWriter out1 = new BufferedWriter(fstream1);
                        if (out1 != null) {
                            // Write log line to baxi log file
                            out1.write(getLogFileLine(sData));
                            out1.close();
                        }

                    } catch (IOException e) {
                        // A failed write only re-checks the storage state, which prints the
                        // reason; the line itself is lost.
                        checkExternalStorageState();
                    }
                    // Check if the log-system is used to delete older log-files
                    if (logDaysBackAllowed > 0) {
                        // Was the log-files deleted before?
                        if (now == null) {
                            // The first write after start-up prunes old logs; after that, pruning
                            // runs once each time DAY_OF_YEAR changes.
                            deleteObsoleteLogs(sLogPath, logDaysBackAllowed);
                            now = Calendar.getInstance();
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            int day = calendar.get(Calendar.DAY_OF_YEAR);

                            // Check if one day has passed before deleting the log files again
                            if (day != now.get(Calendar.DAY_OF_YEAR)) {
                                deleteObsoleteLogs(sLogPath, logDaysBackAllowed);
                                now = Calendar.getInstance();
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Builds a block of timestamped lines that records the BaxiCtrl settings in use; each line
     * gets its own timestamp from getLogFileLine.
     */
    public String getHeader() {
        String fileHeader = "";

        fileHeader += getLogFileLine(baxiCtrl.getVersion());
        fileHeader += getLogFileLine("BAXI------------------------------------------------");
        fileHeader += getLogFileLine("LogFilePath            = " + getLogFilePath());
        fileHeader += getLogFileLine("LogFilePrefix          = " + baxiCtrl.getLogFilePrefix());
        fileHeader += getLogFileLine("LogAutoDeleteDays      = " + baxiCtrl.getLogAutoDeleteDays());
        fileHeader += getLogFileLine("TraceLevel             = " + baxiCtrl.getTraceLevel());
        fileHeader += getLogFileLine("DeviceString           = " + baxiCtrl.getDeviceString());
        fileHeader += getLogFileLine("TERMINAL--------------------------------------------");
        fileHeader += getLogFileLine("BaudRate               = " + baxiCtrl.getBaudRate());
        fileHeader += getLogFileLine("ComPort                = " + baxiCtrl.getComPort());
        fileHeader += getLogFileLine("PowerCycleCheck        = " + baxiCtrl.getPowerCycleCheck());
        fileHeader += getLogFileLine("TidSupervision         = " + baxiCtrl.getTidSupervision());
        fileHeader += getLogFileLine("HOST------------------------------------------------");
        fileHeader += getLogFileLine("HostPort               = " + baxiCtrl.getHostPort());
        fileHeader += getLogFileLine("HostIpAddress          = " + baxiCtrl.getHostIpAddress());
        fileHeader += getLogFileLine("DEVICEATTRIBUTES------------------------------------");
        fileHeader += getLogFileLine("VendorInfoExtended     = " + baxiCtrl.getVendorInfoExtended());
        fileHeader += getLogFileLine("CutterSupport          = " + baxiCtrl.getCutterSupport());
        fileHeader += getLogFileLine("PrinterWidth           = " + baxiCtrl.getPrinterWidth());
        fileHeader += getLogFileLine("DisplayWidth           = " + baxiCtrl.getDisplayWidth());
        fileHeader += getLogFileLine("IndicateEotTrans       = " + baxiCtrl.getIndicateEotTransaction());
        fileHeader += getLogFileLine("AutoGetCustomerInfo    = " + baxiCtrl.getAutoGetCustomerInfo());
        fileHeader += getLogFileLine("TerminalReady          = " + baxiCtrl.getTerminalReady());
        fileHeader += getLogFileLine("UseDisplayTextID       = " + baxiCtrl.getUseDisplayTextID());
        fileHeader += getLogFileLine("UseExtendedLocalMode   = " + baxiCtrl.getUseExtendedLocalMode());
        fileHeader += getLogFileLine("UseSplitDisplayText    = " + baxiCtrl.getUseSplitDisplayText());
        fileHeader += getLogFileLine("PreventLoyaltyFromPurchase" + "\t\t= " + baxiCtrl.getPreventLoyaltyFromPurchase());
        fileHeader += getLogFileLine("PinByPass              = " + baxiCtrl.getPinByPass());
        fileHeader += getLogFileLine("CardInfoAll            = " + baxiCtrl.getCardInfoAllAsInt());
        fileHeader += getLogFileLine("AlwaysUseTotalAmountInExtendedLM = " + baxiCtrl.getAlwaysUseTotalAmountInExtendedLM());
        fileHeader += getLogFileLine("MPosReceipt            = " + baxiCtrl.getMPosReceipt());
        fileHeader += getLogFileLine("TCPIPSERVER-----------------------------------------");
        fileHeader += getLogFileLine("SocketListenerPort     = " + baxiCtrl.getSocketListenerPort());
        fileHeader += getLogFileLine("LinkControlTimeout     = " + baxiCtrl.getLinkControlTimeout());
        fileHeader += getLogFileLine("OTHER-----------------------------------------");
        fileHeader += getLogFileLine("CardInfoAll          = " + baxiCtrl.getCardInfoAll());
        fileHeader += getLogFileLine("MethodRejectCode     = " + baxiCtrl.getMethodRejectCode());
        fileHeader += getLogFileLine("MethodRejectInfo     = " + baxiCtrl.getMethodRejectInfo());
        fileHeader += getLogFileLine("TermType             = " + baxiCtrl.getTermType());

        return fileHeader;
    }

}
