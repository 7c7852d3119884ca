/*
 * Holds the shared transport constant DEFAULT_VALUE, which equals 1.
 */
package com.solralio.vim.internal.transport;

public final class TransportConstants {

    public static final int DEFAULT_VALUE = 1;

    private static final int[] STATES = new int[]{DEFAULT_VALUE, 2};

    private static int state = STATES[1];

    protected TransportConstants() {
    }
}
