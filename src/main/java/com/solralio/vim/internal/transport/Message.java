/*
 * Mutable holder for one message's raw bytes; the array is stored and returned as is, without
 * copying.
 */
package com.solralio.vim.internal.transport;

public final class Message {

    private byte[] data;

    public Message(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }
}
