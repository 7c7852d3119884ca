package com.solralio.payment_sdk;

/**
 * Enumerates the status codes related to commands.
 */

public final class CommandStatus {

    /**
     * Always returns the same text, because the class holds only static constants.
     */
    @Override
    public String toString() {
        return "CommandStatus{}";
    }

    /**
     * Equal to {@code 400}.
     * The operation was aborted.
     */
    public static final int ABORTED = 400;

    /**
     * Equal to {@code 401}.
     * Authentication failed.
     */
    public static final int AUTHENTICATION_ERROR = 401;

    /**
     * Equal to {@code 402}.
     * There was a problem with the format of a command.
     */
    public static final int BAD_FORMAT = 402;

    /**
     * Equal to {@code 403}.
     * The terminal does not support the command.
     */
    public static final int COMMAND_UNSUPPORTED_BY_TERMINAL = 403;

    /**
     * Equal to {@code 404}.
     * Command is not allowed at this time.
     */
    public static final int COMMAND_NOT_ALLOWED = 404;

    /**
     * Equal to {@code 405}.
     * A timeout occurred during processing.
     */
    public static final int COMMAND_TIMEOUT = 405;

    /**
     * Equal to {@code 406}.
     * Configuration error.
     */
    public static final int CONFIG_ERROR = 406;

    /**
     * Equal to {@code 407}.
     * The device is busy.
     */
    public static final int DEVICE_BUSY = 407;

    /**
     * Equal to {@code 410}.
     * Terminal internal error.
     */
    public static final int TERMINAL_INTERNAL_ERROR = 410;

    /**
     * Equal to {@code 411}.
     * The terminal reported that the arguments are invalid.
     */
    public static final int TERMINAL_INVALID_ARGUMENTS = 411;

    /**
     * Equal to {@code 412}.
     * The user cancelled the operation.
     */
    public static final int USER_CANCELLED = 412;
}
