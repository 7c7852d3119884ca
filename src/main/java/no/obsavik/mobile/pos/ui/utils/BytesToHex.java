/*
 * Turns bytes into uppercase hex text, two characters per byte, high nibble first.
 */
package no.obsavik.mobile.pos.ui.utils;

public class BytesToHex {
    public static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking avoids sign extension: byte 0xAB becomes 171, giving A then B.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
