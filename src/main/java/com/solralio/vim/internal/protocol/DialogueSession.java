/*
 * Lifecycle and state operations of one dialogue, used by the timeout listeners and by the session
 * registry.
 */
package com.solralio.vim.internal.protocol;

public interface DialogueSession {
    void suspend();

    void setEnabled(boolean enable);

    boolean supports(Class<?> resultListenerType);

    <T> T getService(Class<T> resultListenerType);

    void resume();

    void terminate();

    boolean isBusy();

    boolean isPending();
}
