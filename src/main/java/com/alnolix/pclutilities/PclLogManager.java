/*
 * Routes log messages, path changes and listener changes through one single-thread executor, so
 * they run in submission order off the caller's thread. Each submitted task increments a shared
 * pending counter and decrements it when done; a task that brings it to zero waits about ten
 * seconds for more work and, if none arrives, detaches the executor, removes the listener and
 * shuts the executor down. getExecutorService() builds a new executor on the next call, so logging
 * resumes transparently. All state is static and held in atomics, and logging stays off until
 * setLog(true).
 */
package com.alnolix.pclutilities;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alnolix.pclutilities.PclLog.Level;
import com.alnolix.pclutilities.PclLog.Listener;
import com.alnolix.pclutilities.PclLog.Log;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

class PclLogManager {

    static void setLog(boolean activate) {
        mLog.set(activate);
    }

    static boolean isLog() {
        return mLog.get();
    }

    static void setLogListener(Listener listener) {
        // Applied asynchronously: getLogListener() and isLogcat() keep reporting the previous
        // listener until the queued task runs.
        runSetListenerTask(getExecutorService(), listener);
    }

    static Listener getLogListener() {
        return mListener.get();
    }

    static boolean isLogcat() {
        return (mListener.get() instanceof LogcatPclLogListener);
    }

    static void setLogPath(Context context, String path) {
        String tmpPath = path;
        if (tmpPath == null) {
            // With a null path the app's external files directory is used; the path itself is
            // stored by a queued task, not here.
            File file = context.getExternalFilesDir(null); // call with null parameter to get main dir
            tmpPath = file.getAbsolutePath();
        }
        runSetPathTask(getExecutorService(), tmpPath);
    }

    static String getLogPath() {
        return mPath.get();
    }

    private PclLogManager() {
        // no-op
    }

    /**
     * Synchronized so concurrent first callers cannot each create an executor; an executor shut
     * down by waitForLog() is replaced.
     */
    private static synchronized ExecutorService getExecutorService() {
        if (mExecutorService.get() == null || mExecutorService.get().isShutdown()) {
            mExecutorService.set(Executors.newSingleThreadExecutor());
        }
        return mExecutorService.get();
    }

    /**
     * Returns false when logging is off or the event was dropped because TASK_MAX tasks are
     * already pending; it returns true once that bound check passes, even if the executor then
     * rejects the task.
     */
    static boolean log(final Level level, final String tag, final String msg, final Date now) {
        boolean result = false;
        if (mLog.get()) {
            final ExecutorService executor = getExecutorService();
            result = runLogTask(executor, new Log(tag, now, level, msg));
        }
        return result;
    }

    /**
     * The lint check is suppressed because the logcat priority comes from Level.getValue() rather
     * than an android.util.Log constant.
     */
    @SuppressLint("WrongConstant")
    private static boolean runLogTask(ExecutorService executor, final Log log) {
        boolean result = false;
        // Bounds the backlog: with 100 tasks pending, further messages are dropped rather than
        // queued.
        if (executor != null && mTaskCounter.get() < TASK_MAX) {
            result = true;
            mTaskCounter.incrementAndGet();
            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Each event reaches logcat first, whether or not a listener is installed.
                        android.util.Log.println(log.getLevel().getValue(), log.getTag(), log.getMessage());
                        Listener listener = mListener.get();
                        try {
                            if (listener != null) {
                                listener.load();
                                listener.onLogEvent(log);
                            }
                            // The task that empties the counter runs the idle wait on this
                            // executor thread, so tasks submitted meanwhile run only after the
                            // wait ends.
                            if (mTaskCounter.decrementAndGet() <= 0) {
                                mTaskCounter.set(0);
                                waitForLog();
                            }
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            android.util.Log.w(TAG, android.util.Log.getStackTraceString(e));
                            // An interruption releases the listener's resources and resets the
                            // counter without the idle wait, so the executor is not shut down on
                            // this path.
                            listener.remove();
                            mTaskCounter.set(0);
                        } catch (RuntimeException e) {
                            android.util.Log.e(TAG, android.util.Log.getStackTraceString(e));
                            if (mTaskCounter.decrementAndGet() <= 0) {
                                mTaskCounter.set(0);
                                waitForLog();
                            }
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                android.util.Log.e(TAG, android.util.Log.getStackTraceString(e));
                // Undoes the increment, since no task exists to decrement it.
                mTaskCounter.decrementAndGet();
            }
        }
        return result;
    }

    private static boolean runSetPathTask(ExecutorService executor, final String path) {
        boolean result = false;
        if (executor != null && mTaskCounter != null) {
            result = true;
            mTaskCounter.incrementAndGet();
            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Stored for listeners installed later; a file listener that is already
                        // installed is repointed immediately.
                        mPath.set(path);
                        Listener listener = mListener.get();
                        if (listener instanceof FilePclLogListener) {
                            ((FilePclLogListener) listener).setPath(path);
                        }
                        if (mTaskCounter.decrementAndGet() <= 0) {
                            mTaskCounter.set(0);
                            waitForLog();
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                android.util.Log.e(TAG, android.util.Log.getStackTraceString(e));
                mTaskCounter.decrementAndGet();
            }
        }
        return result;
    }

    private static boolean runSetListenerTask(ExecutorService executor, final Listener listener) {
        boolean result = false;
        if (executor != null) {
            result = true;
            mTaskCounter.incrementAndGet();
            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The incoming listener gets the current path before it becomes visible to
                        // log tasks, and the listener it replaces is removed.
                        if (listener instanceof FilePclLogListener) {
                            ((FilePclLogListener) listener).setPath(mPath.get());
                        }
                        Listener currentListener = mListener.getAndSet(listener);
                        if (currentListener != null) {
                            currentListener.remove();
                        }
                        if (mTaskCounter.decrementAndGet() <= 0) {
                            mTaskCounter.set(0);
                            waitForLog();
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                android.util.Log.e(TAG, android.util.Log.getStackTraceString(e));
                mTaskCounter.decrementAndGet();
            }
        }
        return result;
    }

    /**
     * Runs on the executor thread. New tasks queue behind it but raise mTaskCounter when they are
     * submitted, so polling up to TASK_MAX times every 100 ms (about 10 s) ends early when work
     * arrives, and the queued tasks run after this returns.
     */
    private static void waitForLog() {
        try {
            int counter = 0;
            // wait a while for new tasks before stopping the executor
            for (int i = 0; i < TASK_MAX; i++) {
                Thread.sleep(100);
                counter = mTaskCounter.get();
                if (counter > 0) {
                    break;
                }
            }
            if (counter <= 0) {
                // Cleared before shutdown so the next getExecutorService() call creates a fresh
                // executor instead of submitting to one that is closing.
                ExecutorService executor = mExecutorService.getAndSet(null);
                android.util.Log.v(TAG, "Stopping");
                if (executor != null) {
                    // Listener removal is queued so it runs after this task, on the same thread as
                    // every other listener call; shutdown() still lets it run.
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            Listener listener = mListener.get();
                            if (listener != null) {
                                listener.remove();
                            }
                        }
                    });
                    executor.shutdown();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            android.util.Log.w(TAG, android.util.Log.getStackTraceString(e));
        }
    }

    private final static String TAG = "PCLLogManager";

    /**
     * Caps the pending tasks and also sets the number of 100 ms idle polls.
     */
    private final static int TASK_MAX = 100;

    private static AtomicBoolean mLog = new AtomicBoolean(false);
    /**
     * Count of submitted but unfinished tasks; zero means the executor may go idle.
     */
    private static AtomicInteger mTaskCounter = new AtomicInteger(0);
    private static AtomicReference<String> mPath = new AtomicReference<>(null);
    private static AtomicReference<Listener> mListener = new AtomicReference<>(null);
    private static AtomicReference<ExecutorService> mExecutorService = new AtomicReference<>(null);

}
