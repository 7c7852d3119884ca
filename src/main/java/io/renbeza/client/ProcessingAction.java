package io.renbeza.client;

/**
 * An action that the Renbeza app processes in the foreground, reporting back while it runs.
 */
public interface ProcessingAction<R> extends Action<R> {
}
