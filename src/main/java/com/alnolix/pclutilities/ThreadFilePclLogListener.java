/*
 * Writes log events to two text files in the configured folder through a background LogFileThread:
 * tags containing PCLUTIL go to PclUtilitiesLog.txt, all others to PclServiceLog.txt. onLogEvent
 * only appends to buffered writers under a per-file lock. The thread opens both files in append
 * mode, flushes them every second and rotates any file past 1048576 bytes into a single backup. It
 * ends when the listener is marked removed or is interrupted by remove(), closing both writers,
 * and a later event starts a new thread.
 */
package com.alnolix.pclutilities;

import com.alnolix.pclutilities.PclLog.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class present the file type listener.
 *
 */
class ThreadFilePclLogListener extends FilePclLogListener {

    private final static String TAG = "PCLFileLog";
    private final static String PCL_UTIL_FILE_NAME = "PclUtilitiesLog.txt";
    private final static String PCL_UTIL_FILE_NAME_0 = "PclUtilitiesLog0.txt";
    private LogFileThread mThread = null;
    /**
     * Hides the superclass's path field; setPath() writes this one, and a new LogFileThread reads
     * it once at start, so a changed path takes effect only after the thread restarts.
     */
    private AtomicReference<String> mPath = new AtomicReference<>(null);

    /**
     * Used to set log folder path.
     *
     * @param path
     * @return current object
     */
    @Override
    ThreadFilePclLogListener setPath(String path) {
        mPath.set(path);
        return this;
    }

    /**
     * @see com.alnolix.pclutilities.FilePclLogListener#onLogEvent(PclLog.Log)
     */
    @Override
    public void onLogEvent(Log log) throws InterruptedException {
        if (!mRemoved.get() && mPath.get() != null) {
            // A dead thread, for example one stopped by an I/O error, is replaced on the next
            // event.
            if (mThread == null || !mThread.isAlive()) {
                android.util.Log.v(TAG, "start LogFileThread");
                mThread = new LogFileThread();
                mThread.start();
                // The pause gives the new thread time to open its writers; until it has, writes
                // find a null writer and the message is silently dropped.
                Thread.currentThread().sleep(10);// force Thread to be started before treatments
            }
            if (log.getTag().contains("PCLUTIL")) {
                mThread.writePclUtilitiesFile(log.toString());
            } else {
                mThread.writePclServiceFile(log.toString());
            }
        }
    }

    @Override
    void remove() {
        super.remove();
        if (mThread != null) {
            // Interrupting wakes the thread from its one-second sleep, so it closes the files
            // without waiting for the next cycle.
            mThread.interrupt();
            mThread = null;
        }
    }

    class LogFileThread extends Thread {

        private FileWriter mPclServiceFileWriter = null;
        private FileWriter mPclUtilitiesFileWriter = null;
        /**
         * Separate locks let writes to one file proceed while the other file is being flushed or
         * rotated.
         */
        private final Object mPclServiceLock = new Object();
        private final Object mPclUtilitiesLock = new Object();

        @Override
        public void run() {
            try {
                String path = mPath.get();
                File file = new File(path, PCL_UTIL_FILE_NAME);
                if (file.exists() == false) {
                    file.createNewFile();
                }
                mPclUtilitiesFileWriter = new FileWriter(file, true);
                File serviceFile = new File(path, "PclServiceLog.txt");
                if (serviceFile.exists() == false) {
                    serviceFile.createNewFile();
                }
                mPclServiceFileWriter = new FileWriter(serviceFile, true);
                while (mRemoved.get() == false) {
                    // Messages stay in the writer buffer for up to about one second before
                    // reaching disk.
                    Thread.sleep(1000);
                    synchronized (mPclServiceLock) {
                        mPclServiceFileWriter.flush();
                        // Example: at 1048577 bytes after a flush, the writer is closed, the file
                        // is moved to PclServiceLog0.txt and writing restarts on an empty
                        // PclServiceLog.txt, so about two megabytes per kind are kept at most.
                        if (serviceFile.length() > 1048576) {
                            mPclServiceFileWriter.close();// close file to be able to rename it
                            serviceFile = changeLogFile(serviceFile, "PclServiceLog.txt", "PclServiceLog0.txt");
                            // Opened without append: after a successful rename the file is new and
                            // empty; if the rename failed, changeLogFile returns the same file and
                            // this writer truncates it.
                            mPclServiceFileWriter = new FileWriter(serviceFile);
                        }
                    }
                    synchronized (mPclUtilitiesLock) {
                        mPclUtilitiesFileWriter.flush();
                        if (file.length() > 1048576) {
                            mPclUtilitiesFileWriter.close();// close file to be able to rename it
                            file = changeLogFile(file, PCL_UTIL_FILE_NAME, PCL_UTIL_FILE_NAME_0);
                            mPclUtilitiesFileWriter = new FileWriter(file);
                        }
                    }
                }
            } catch (InterruptedException | IOException e) {
                // An interruption from remove() also ends up here and is logged at info level.
                android.util.Log.i(TAG, android.util.Log.getStackTraceString(e).replace("Exception", " - Internal:"));
            } finally {
                // Closing under each lock keeps a concurrent write from using a writer that is
                // being closed; setting it to null turns later writes into no-ops.
                synchronized (mPclServiceLock) {
                    if (mPclServiceFileWriter != null) {
                        try {
                            mPclServiceFileWriter.flush();
                            mPclServiceFileWriter.close();
                        } catch (IOException e) {
                            android.util.Log.w(TAG, android.util.Log.getStackTraceString(e));
                        } finally {
                            mPclServiceFileWriter = null;
                        }
                    }
                }
                synchronized (mPclUtilitiesLock) {
                    if (mPclUtilitiesFileWriter != null) {
                        try {
                            mPclUtilitiesFileWriter.flush();
                            mPclUtilitiesFileWriter.close();
                        } catch (IOException e) {
                            android.util.Log.w(TAG, android.util.Log.getStackTraceString(e));
                        } finally {
                            mPclUtilitiesFileWriter = null;
                        }
                    }
                }
            }
        }

        void writePclUtilitiesFile(String message) {
            synchronized (mPclUtilitiesLock) {
                if (mPclUtilitiesFileWriter != null) {
                    try {
                        mPclUtilitiesFileWriter.write(message);
                        mPclUtilitiesFileWriter.write("\r\n");
                    } catch (IOException e) {
                        android.util.Log.w(TAG, android.util.Log.getStackTraceString(e));
                    }
                }
            }
        }

        void writePclServiceFile(String message) {
            synchronized (mPclServiceLock) {
                if (mPclServiceFileWriter != null) {
                    try {
                        mPclServiceFileWriter.write(message);
                        mPclServiceFileWriter.write("\r\n");
                    } catch (IOException e) {
                        android.util.Log.w(TAG, android.util.Log.getStackTraceString(e));
                    }
                }
            }
        }


        /**
         * Deletes any previous backup, renames the current file to the backup name and creates an
         * empty file under the current name; returns that new file, or the original file when the
         * rename fails.
         */
        File changeLogFile(File file, String currentFileName, String backupFileName) {
            File result = null;
            try {
                File backupFile = new File(file.getParent(), backupFileName);

                backupFile.delete();// delete last backup file (if exists)
                if (file.renameTo(backupFile) == true) {
                    result = new File(file.getParent(), currentFileName);
                    result.createNewFile();
                }
                else {
                    result = file;
                }
            } catch (IOException e) {
                android.util.Log.w(TAG, android.util.Log.getStackTraceString(e));
            }
            return result;
        }
    }
}
