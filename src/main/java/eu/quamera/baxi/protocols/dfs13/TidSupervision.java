/*
 * Persists a terminal supervision file, whose path comes from TamperingProtect for the given
 * context. The file holds either the terminal id and version on two lines or, after locking, only
 * the locked marker string. Creating and locking both truncate and rewrite the whole file, so
 * whichever of the two ran last decides its content. The reading helpers either test for the
 * marker or return the two lines joined by a semicolon. Every I/O failure is logged through the
 * passed FileAccess and swallowed, never rethrown to the caller.
 */
package eu.quamera.baxi.protocols.dfs13;

import android.content.Context;

import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.enTraceLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

public class TidSupervision {

    /**
     * Only tests that the path exists; it does not tell whether the file holds a version record or
     * the locked marker.
     */
    static boolean isTIDSupervisionFileCreated(Context mContext) {
        File TempFile = new File((TamperingProtect.getTerminalSupervisionFileName(mContext)));
        return TempFile.exists();
    }

    /**
     * Writes the id, a CRLF, then the version with no trailing newline, replacing any earlier
     * content including a lock marker. FileWriter truncates on open, so a failure can leave the
     * file empty or partial; the error is only logged.
     */
    public static void createTIDSupervisionFile(String terminalId, String baxiVersion, FileAccess fileAccess, Context mContext) {
        FileWriter aFileWriter = null;
        try {
            aFileWriter = new FileWriter ((TamperingProtect.getTerminalSupervisionFileName(mContext)), false);
            aFileWriter.write(terminalId + "\r\n");
            aFileWriter.write(baxiVersion);
        }
        catch(IOException ioe) {
            fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "IOException occured in CreateTIDSupervisionFile with message: " + ioe.getMessage());
        }
        finally {
            try {
                if (aFileWriter != null) {
                    aFileWriter.close();
                }
            }
            catch(IOException ioe1) {
                fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "IOException occured in finally inside CreateTIDSupervisionFile with message: " + ioe1.getMessage());
            }
        }
    }

    /**
     * Returns true only when the file exists and its first line equals the locked marker exactly.
     * A missing file, an empty file or any read error yields false; for an empty file readLine
     * gives null, and equals called on the marker side returns false.
     */
    public static boolean isTIDSupervisionFileLocked(FileAccess fileAccess, Context mContext) {
        boolean isLocked = false;
        if(isTIDSupervisionFileCreated(mContext)) {
            try {
                // Reads as ISO-8859-1 so the comparison does not depend on the platform default
                // charset.
                BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream((TamperingProtect.getTerminalSupervisionFileName(mContext))), Charset.forName("ISO-8859-1")));
                String text = r.readLine();
                if(TamperingProtect.getbaxiLockedString().equals(text)) {
                    isLocked = true;
                }
            }
            catch (IOException ioe) {
                fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "IOException occured in isTIDSupervisionFileLocked with message: " + ioe.getMessage());
            }
            catch (RuntimeException re) {
                fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "isTIDSupervisionFileLocked failed with message: " + re.getMessage());
            }
        }
        return isLocked;
    }

    /**
     * Overwrites the whole file with the marker alone, so the stored terminal id and version are
     * gone after locking.
     */
    public static void lockTIDSupervisionFile(FileAccess fileAccess, Context mContext) {
        FileWriter aFileWriter = null;

        try {
            aFileWriter = new FileWriter((TamperingProtect.getTerminalSupervisionFileName(mContext)), false);
            aFileWriter.write(TamperingProtect.getbaxiLockedString());
        }
        catch(IOException ioe) {
            fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "IOException occured in lockTIDSupervisionFile with message: " + ioe.getMessage());
        }
        finally {
            try  {
                if (aFileWriter != null) {
                    aFileWriter.close();
                }
            }
            catch(IOException ioe1) {
                fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "IOException occured in finally inside lockTIDSupervisionFile with message: " + ioe1.getMessage());
            }
        }
    }

    /**
     * Reads the first two lines with the platform default charset and joins them as id;version.
     * For example, a file holding T100, CRLF, 2.0 gives T100;2.0.
     */
    public static String parseTIDFile(FileAccess fileAccess, Context mContext) {
        FileReader fr = null;
        String fileContent = "";
        String terminalId = "";
        String baxiVersion = "";

        try {
            try {
                fr = new FileReader((TamperingProtect.getTerminalSupervisionFileName(mContext)));

                BufferedReader reader = new BufferedReader(fr);

                // readLine returns null past the end, and string concatenation renders that as
                // null, so a locked file with its single marker line gives marker;null.
                terminalId = reader.readLine();
                baxiVersion = reader.readLine();
            }
            catch (IOException ioe) {
                // A missing file lands here and leaves both parts empty, so the result is just a
                // semicolon.
                fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "IOException occured in parseTIDFile with message: " + ioe.getMessage());
            }
            catch (RuntimeException re) {
                fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "ParseTIDFile, read of file failed with message:" + re.getMessage());
            }
        }
        finally {
            // The BufferedReader only wraps fr, so closing fr releases the file handle.
            try  {
                if (fr != null)  {
                    fr.close();
                }
            }
            catch(IOException ioe2) {
                fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "IOException occured in finally inside parseTIDFile with message: " + ioe2.getMessage());
            }
        }

        return fileContent + terminalId + ";" + baxiVersion;
    }

}
