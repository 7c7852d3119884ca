package com.solralio.vim.internal.mapping;

import com.solralio.vim.internal.protocol.DialogueType;

import java.util.EnumMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds at most one running timeout per dialogue type. Scheduling a type again replaces its timer.
 */
public class TimeoutTimerRegistry {

    /**
     * The timer runs on a daemon thread, so pending timeouts do not keep the JVM alive. All tasks
     * share that one thread, so a slow action delays the others.
     */
    private final Timer timer = new Timer(true);
    private final Map<DialogueType, TimerTask> tasks = new EnumMap<>(DialogueType.class);
    private final Map<DialogueType, Runnable> actions = new EnumMap<>(DialogueType.class);

    /**
     * The old timer is cancelled first so it cannot fire after being replaced. The task is kept as
     * the action that restartTimer reruns.
     */
    public synchronized void scheduleTimer(TimeoutConfig timeoutConfig, final TimerTask task) {
        DialogueType type = timeoutConfig.getMessageType();
        cancelTimer(type);
        actions.put(type, task);
        schedule(type, task, timeoutConfig.getTimeoutSeconds());
    }

    /**
     * Starts the running timer of this type over with a new duration; no timer, no change.
     */
    public synchronized void restartTimer(DialogueType type, int timeoutSeconds) {
        final Runnable action = actions.get(type);
        if (action == null) {
            return;
        }
        TimerTask old = tasks.remove(type);
        // cancel() returns false when the task has already run or been cancelled. That timeout is
        // then spent, so it is dropped rather than restarted.
        if (old == null || !old.cancel()) {
            actions.remove(type);
            return;
        }
        // A wrapper is needed because a TimerTask that was cancelled or already scheduled cannot
        // be scheduled again; Timer throws IllegalStateException.
        schedule(type, new TimerTask() {
            @Override
            public void run() {
                action.run();
            }
        }, timeoutSeconds);
    }

    public synchronized void cancelTimer(DialogueType type) {
        TimerTask task = tasks.remove(type);
        actions.remove(type);
        if (task != null) {
            task.cancel();
        }
    }

    public synchronized void cancelAll() {
        for (TimerTask task : tasks.values()) {
            task.cancel();
        }
        tasks.clear();
        actions.clear();
    }

    private void schedule(DialogueType type, TimerTask task, int timeoutSeconds) {
        tasks.put(type, task);
        // The multiplication is done in long to avoid int overflow. For example, 3,000,000 s is
        // 3,000,000,000 ms, which is more than an int can hold.
        timer.schedule(task, timeoutSeconds * 1000L);
    }
}
