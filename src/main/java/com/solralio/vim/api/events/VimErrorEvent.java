package com.solralio.vim.api.events;

public class VimErrorEvent {

    private final String message;

    private final Exception exception;

    public VimErrorEvent(final String message, final Exception exception) {
        this.message = message;
        this.exception = exception;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "VimErrorEvent{" +
                "message='" + message + '\'' +
                ", exception=" + exception +
                '}';
    }
}
