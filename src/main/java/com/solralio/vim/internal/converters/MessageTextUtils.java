package com.solralio.vim.internal.converters;

import java.util.Arrays;

/**
 * Cuts message text down to a byte budget before it is logged.
 */
public final class MessageTextUtils {

    private MessageTextUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Returns the UTF-8 bytes of text, cut to maxBytes when maxBytes is positive; 0 keeps all.
     */
    public static byte[] truncate(String text, int maxBytes) {
        byte[] data = ByteUtils.encodeUtf8(text);
        if (maxBytes > 0 && data.length > maxBytes) {
            return Arrays.copyOf(data, maxBytes);
        }
        return data;
    }
}
