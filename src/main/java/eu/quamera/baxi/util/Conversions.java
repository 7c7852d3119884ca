package eu.quamera.baxi.util;

/**
 * Byte/char conversions of the DFS13 frames: one byte per character (ISO-8859-1).
 */
public class Conversions {

    /**
     * length must not exceed chars.length, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static byte[] charArr2ByteArr(char[] chars, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // Keeps only the low 8 bits, so a char above 0xFF does not survive the round trip.
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }

    public static char[] byteArr2CharArr(byte[] bytes, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // The 0xFF mask maps negative bytes to 128..255, e.g. byte -1 becomes char 0xFF.
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        return chars;
    }

    public static String toHex(int value) {
        // Negative values come out in two's complement, e.g. -1 gives "FFFFFFFF".
        return Integer.toHexString(value).toUpperCase();
    }
}
