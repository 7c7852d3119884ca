package org.obnelin.nod.client.util;

public class ByteArrayUtils {
    /**
     * Reads two hex digits per byte, as ClientContext writes byte arrays.
     */
    public static byte[] stringToByteArray(String hex) {
        // Surrounding whitespace is ignored, and an empty string gives an empty array.
        String s = hex.trim();
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + s);
        }
        byte[] result = new byte[s.length() / 2];
        for (int i = 0; i < result.length; i++) {
            // Upper and lower case digits both work; Character.digit gives -1 for anything else.
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Not a hex string: " + s);
            }
            // For example, "a3" gives hi 10 and lo 3, so the byte is 0xA3 (-93 as a signed byte).
            result[i] = (byte) ((hi << 4) | lo);
        }
        return result;
    }
}
