package eu.quamera.baxi.protocols.dfs13;

import android.content.Context;

import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.enTraceLevel;

import java.io.File;

/**
 * TID supervision: the first terminal id seen is stored; a terminal with another id locks BAXI
 * for good (only open commands are then handled).
 */
public class TamperingProtect {

    private static final String TID_FILE = "BaxiTidSupervision.dat";
    private static final String BAXI_LOCKED = "BAXI LOCKED";

    private final int tidSupervision;
    private final FileAccess fileAccess;
    private final Context context;

    public TamperingProtect(int tidSupervision, int powerCycleCheck, FileAccess fileAccess, Context context) {
        this.tidSupervision = tidSupervision;
        this.fileAccess = fileAccess;
        this.context = context;
    }

    static String getTerminalSupervisionFileName(Context context) {
        // Absolute path of the supervision file in the app's private files directory.
        return new File(context.getFilesDir(), TID_FILE).getAbsolutePath();
    }

    static String getbaxiLockedString() {
        return BAXI_LOCKED;
    }

    static String getRejectOnPowercycle() {
        return "Terminal restarted - transaction cancelled";
    }

    static String getRejectOnLockedBaxi() {
        return "BAXI locked - terminal id changed";
    }

    /**
     * With TidSupervision on, stores the terminal id on first contact and locks BAXI when a
     * terminal with another id answers later.
     */
    public void superviseTID(String terminalId, String ituSerialNo) {
        // Only a TidSupervision value of exactly 1 enables the check. A null terminal id is
        // ignored.
        if (tidSupervision != 1 || terminalId == null) {
            return;
        }
        if (!TidSupervision.isTIDSupervisionFileCreated(context)) {
            // The first terminal id seen becomes the reference, stored together with its serial
            // number.
            TidSupervision.createTIDSupervisionFile(terminalId, ituSerialNo, fileAccess, context);
            fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "TID supervision started for terminal " + terminalId);
        } else if (!TidSupervision.isTIDSupervisionFileLocked(fileAccess, context)) {
            // The stored id is the text before the first ';' of the file.
            String storedTerminalId = TidSupervision.parseTIDFile(fileAccess, context).split(";")[0];
            if (!terminalId.equals(storedTerminalId)) {
                fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "TID supervision: terminal " + terminalId + " replaces " + storedTerminalId + ", BAXI locked");
                TidSupervision.lockTIDSupervisionFile(fileAccess, context);
            }
        }
    }
}
