package com.solralio.vim.internal.protocol;

/**
 * Timeout listeners call suspend on a service dialogue timeout and resume on a device dialogue
 * timeout.
 */
public interface DialogueSession {
    void suspend();

    void setEcrAutoApprovalMode(boolean isEnabled);

    boolean isInState(Class<?> stateClass);

    <T> T getState(Class<T> stateClass);

    void resume();

    void handleTerminate();

    boolean isBusy();

    boolean hasPendingWork();
}
