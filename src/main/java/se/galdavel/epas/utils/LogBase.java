package se.galdavel.epas.utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;

/**
 * Buffers log lines in memory and writes them from one background thread to a file that rotates
 * through numbered backups.
 */
abstract class LogBase
{
    // "\r\n" in bytes
    static byte[] CRLF = new byte[] {0xD, 0xA};

    /**
     * Fair lock guarding logEntries between callers and the writer thread.
     */
    private final Lock logLock = new ReentrantLock(true);
    private final Queue<String> logEntries = new LinkedList<>();
    private final AutoResetEvent logEvent = new AutoResetEvent(false);
    private volatile boolean logThreadRunning = false;
    public String LogDirectory = null;

    private RandomAccessFile logFile = null;
    private String FullLogFileName = null;
    private int OpenAttempts = 0;

    // Whether to prepend each data logging with the date and time
    protected boolean LogDateAndTime = true;

    // Specifies the log file size where we start thinking about a shuffle
    final int ShuffleLimit = 4096000;

    // Specifies the highest possible log file number suffix, for the backup files. The default logfile with no suffix is
    // the most recent entries
    final int HighestLogFileNumber = 9;

    // Specifies the number of minutes to wait for another shuffle
    final int ShuffleDelayMinutes = 30;

    // Saves the last time that a shuffle was attempted
    Date LastShuffleAttempt;

    // Specifies the base log file name
    public String LogFileName;

    protected LogBase(String logFileName)
    {
        // Starts the last attempt one delay in the past so a shuffle is allowed right after
        // startup; falls back to now if that fails.
        LastShuffleAttempt = CurrentTime.getCurrentTimeMinusMinutes(ShuffleDelayMinutes) == null ? new Date() : CurrentTime.getCurrentTimeMinusMinutes(ShuffleDelayMinutes);
        LogFileName = logFileName;
    }

    /**
     * Starts the writer thread on demand, then queues the line; lines are only held in memory
     * until LogDirectory names an existing directory.
     */
    protected void InternalLog(String arg, String idString)
    {
        synchronized (this)
        {
            try
            {
                logLock.lock();

                if (!logThreadRunning)
                {
                    if (StringUtils.isNoneEmpty(LogDirectory))
                    {
                        Path path = Paths.get(LogDirectory);
                        if (Files.exists(path) && Files.isDirectory(path))
                        {
                            FullLogFileName = Paths.get(LogDirectory, LogFileName).toString();

                            try
                            {
                                // Try to start the logging thread. But make sure we do not try forever.
                                OpenAttempts++;
                                // After 19 failed opens no further attempt is made until the
                                // writer thread resets the counter.
                                if (OpenAttempts < 20 && OpenLogFile())
                                {
                                    Thread loggerThread = new Thread(this::LoggerThread);
                                    loggerThread.setName("Logger thread - " + LogFileName);
                                    loggerThread.setPriority(Thread.MIN_PRIORITY);
                                    loggerThread.start();

                                    int latencyCounter = 0;
                                    // Wait for the thread to actually be set up and started
                                    while (latencyCounter++ < 50 && !logThreadRunning)
                                    {
                                        // Don't thrash
                                        Thread.sleep(50);
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    }
                }

                // Add an empty row if the logged data starts with an LF.
                if (arg.startsWith("\n"))
                {
                    arg = arg.substring(1);
                    logEntries.add("");
                }

                // Setting a cap on this list as well, in case it grows enormous and the logging thread is down
                if (logEntries.size() > 1000)
                {
                    logEntries.clear();
                }
                logEntries.add(PrependDateTime(idString) + arg);

                // Signal the logging thread that there is data available
                logEvent.set();
            }
            catch (Exception ex)
            {
                Logger.Error("Exception in handler execution: " + ex.toString());
            }
            finally
            {
                logLock.unlock();
            }
        }
    }

    private String PrependDateTime(String idString)
    {
        String loggingLine;

        if (LogDateAndTime)
        {
            loggingLine = CurrentTime.getFormattedDateTime() + " " + idString;
        }
        else
        {
            loggingLine = idString;
        }

        return loggingLine;
    }

    /**
     * Closes any previous handle and appends to the end of the file, writing an opened marker so
     * restarts can be seen.
     */
    private Boolean OpenLogFile()
    {
        boolean success = false;
        try
        {
            if (logFile != null)
            {
                logFile.close();
                logFile = null;
            }

            File fullLogFile = new File(FullLogFileName);
            logFile = new RandomAccessFile(fullLogFile, "rw");
            logFile.seek(logFile.length());

            // Write a marker
            byte[] bytesToWrite = (CurrentTime.getFormattedDateTime() + " Log file opened").getBytes(StandardCharsets.UTF_8);
            logFile.write(bytesToWrite, 0, bytesToWrite.length);
            logFile.write(CRLF, 0, CRLF.length);

            success = true;
        }
        catch (Exception e)
        {
            success = false;
        }

        return success;
    }

    /**
     * Runs until an exception occurs; any failed write ends the thread and leaves logThreadRunning
     * false, so the next log call may start a new one.
     */
    private void LoggerThread()
    {
        logThreadRunning = true;
        Boolean shuffleLogs = false;

        int minutesBetweenOpeningLogAttempts = 100;

        while (true)
        {
            try
            {
                // Stop when the thread has been flagged as not running
                if (!logThreadRunning)
                {
                    break;
                }

                logEvent.waitOne();
                // The pause lets more lines build up so they go out in one batch.
                Thread.sleep(150);

                // Read without the lock, so the count may be stale; the copy below takes the lock.
                int remaining = logEntries.size();
                if (logThreadRunning && remaining > 0)
                {
                    logLock.lock();

                    // Retrieve all entries and then flush them at once
                    List<String> entries = new ArrayList<>(logEntries);
                    logEntries.clear();
                    logLock.unlock();

                    for (String entry : entries)
                    {
                        byte[] bytesToWrite = entry.getBytes(StandardCharsets.UTF_8);
                        logFile.write(bytesToWrite, 0, bytesToWrite.length);
                        logFile.write(CRLF, 0, CRLF.length);
                    }

                    // Flush the file
                    logFile.getFD().sync();

                    if (logFile.length() > ShuffleLimit)
                    {
                        // Check to see that we did not attempt shuffling too recently
                        long minutesSinceLastShuffle = (new Date().getTime() - LastShuffleAttempt.getTime()) / 60000L;
                        if (minutesSinceLastShuffle > ShuffleDelayMinutes)
                        {
                            shuffleLogs = true;
                        }
                    }
                }

                // Count down and reset the open attempts, so that opening the log file can be attempted again
                if (minutesBetweenOpeningLogAttempts > 0)
                {
                    if (--minutesBetweenOpeningLogAttempts == 0)
                    {
                        OpenAttempts = 0;
                    }
                }

                if (shuffleLogs)
                {
                    shuffleLogs = false;
                    // Set before the attempt, so a failed shuffle also waits another delay before
                    // retrying.
                    LastShuffleAttempt = new Date();

                    try
                    {
                        String logFileWoExt;
                        String logExt;
                        if (LogFileName.contains("."))
                        {
                            logExt = LogFileName.substring(LogFileName.lastIndexOf("."));
                        }
                        else
                        {
                            logExt = "";

                        }
                        if (LogFileName.contains("."))
                        {
                            logFileWoExt = LogFileName.substring(0, LogFileName.lastIndexOf("."));
                        }
                        else
                        {
                            logFileWoExt = LogFileName;
                        }


                        // Shuffle the files. Zeroth iteration is the current log
                        String directoryFileName = Paths.get(LogDirectory, logFileWoExt + "_" + HighestLogFileNumber + logExt).toString();
                        File logFileToDelete = new File(directoryFileName);
                        if (logFileToDelete.exists())
                        {
                            logFileToDelete.delete();
                        }
                        // Renames from high to low so no move finds its target already present.
                        for (int i = HighestLogFileNumber - 1; i > 0; i--)
                        {
                            String oldFileName = Paths.get(LogDirectory, logFileWoExt + "_" + i + logExt).toString();
                            String newFileName = Paths.get(LogDirectory, logFileWoExt + "_" + (i + 1) + logExt).toString();
                            File f = new File(oldFileName);
                            if (f.exists())
                            {
                                Files.move(Paths.get(oldFileName), Paths.get(newFileName));
                            }
                        }
                        // The file must be closed before it is moved and reopened under the base
                        // name.
                        logFile.close();
                        String targetFileName = Paths.get(LogDirectory, logFileWoExt + "_1" + logExt).toString();
                        Files.move(Paths.get(FullLogFileName), Paths.get(targetFileName));
                        OpenLogFile();
                    }
                    catch (Exception ex)
                    {
                        // A failed shuffle does not stop the logging thread
                    }
                }
            }
            catch (Exception ex)
            {
                break;
            }
        }

        logThreadRunning = false;
    }
}
