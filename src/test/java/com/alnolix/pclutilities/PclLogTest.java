package com.alnolix.pclutilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PclLogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stopLogging() {
        // Logging state is static, so it is switched off after every test.
        PclLogManager.setLog(false);
    }

    private static String read(File file) throws Exception {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Logs until the line shows up in the file; the writer thread flushes once a second. */
    private static boolean logUntilWritten(String tag, String message, File file) throws Exception {
        // The writer thread may not be running yet and flushes only once a second. The line is
        // logged again every 300 ms until it appears, for at most 15 s.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            // The message goes through a "%s" format so that its text is never read as a format.
            PclLog.d(tag, "%s", message);
            Thread.sleep(300);
            if (read(file).contains("D/" + tag + ": " + message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logEntriesGoToTheServiceAndUtilitiesFilesOfTheLogFolder() throws Exception {
        String path = folder.getRoot().getAbsolutePath();
        PclLogManager.setLog(true);
        PclLogManager.setLogPath(RuntimeEnvironment.getApplication(), path);
        PclLogManager.setLogListener(new ThreadFilePclLogListener());

        // The tag prefix picks the file: PCLSERVICE tags go to PclServiceLog.txt and PCLUTIL tags
        // to PclUtilitiesLog.txt.
        assertTrue(logUntilWritten("PCLSERVICE-C_2.21.01", "bridge started", new File(path, "PclServiceLog.txt")));
        assertTrue(logUntilWritten("PCLUTIL_2.21.01", "companion found", new File(path, "PclUtilitiesLog.txt")));
        // A utilities entry must not also land in the service file.
        assertFalse(read(new File(path, "PclServiceLog.txt")).contains("companion found"));
    }

    @Test
    public void nothingIsLoggedWhileLoggingIsOff() {
        PclLogManager.setLog(false);
        // log() reports false when logging is off.
        assertFalse(PclLogManager.log(PclLog.Level.ERROR, "PCLSERVICE", "lost", new java.util.Date()));
    }
}
