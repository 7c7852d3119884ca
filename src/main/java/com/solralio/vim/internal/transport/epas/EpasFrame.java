/*
 * Splits a received byte array into its first length-prefixed payload and the bytes after it.
 * After parse, input that fails EpasMessageValidator leaves the payload null and keeps the whole
 * input as the remainder, so the caller can wait for more bytes. Valid input yields the payload,
 * and the remainder is null when nothing follows it.
 */
package com.solralio.vim.internal.transport.epas;

import java.util.Arrays;

import com.solralio.vim.internal.core.MessageHeaderFactory;

public final class EpasFrame {
    private final byte[] input;
    private byte[] payload;
    private byte[] remainder;

    public EpasFrame(byte[] data) {
        this.input = data;
    }

    public final byte[] getPayload() {
        return this.payload;
    }

    public final byte[] getRemainder() {
        return this.remainder;
    }

    // Splits the input into the first length-prefixed payload and whatever follows it
    public final void parse() {
        boolean valid = EpasMessageValidator.isValid(this.input);
        byte[] rest;
        if (!valid) {
            rest = this.input;
            this.remainder = rest;
        } else {
            byte[] data = this.input;
            byte[] frame = Arrays.copyOfRange(data, 4, MessageHeaderFactory.readLength(data) + 4);
            this.payload = frame;
            byte[] source = this.input;
            // For example, 10 input bytes with a declared length of 3 give payload bytes 4 to 6,
            // an end of 7 and a 3-byte remainder.
            int end = frame.length + 4;
            if (end == source.length) {
                rest = null;
            } else {

                rest = Arrays.copyOfRange(source, end, source.length);

            }
            this.remainder = rest;
        }
    }
}
