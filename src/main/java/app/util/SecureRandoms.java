/*
 * Holds one SecureRandom, the strong instance from Android API 26 on and a default one before, and
 * uses it to overwrite byte, char and int arrays in place; the copy methods copy an array first
 * and, if asked, then scramble the original.
 */
package app.util;

import android.os.Build;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

public final class SecureRandoms {

    private static final SecureRandom random;

    public static final byte[] fillBytes(byte[] bytes) {
        if(bytes != null) {
            random.nextBytes(bytes);
        }

        return bytes;
    }

    // Returns a copy; when fill is set, the original is overwritten with random data
    public static final byte[] copyBytes(byte[] bytes, boolean fill) {
        // The copy methods read the array's length, so unlike the fill methods they throw
        // NullPointerException on null.
        byte[] copy = Arrays.copyOf(bytes, bytes.length);
        if(fill) {
            fillBytes(bytes);
        }

        return copy;
    }

    public static final char[] fillChars(char[] chars) {
        if(chars != null) {
            for(int i = 0; i<chars.length; ++i) {
                chars[i] = (char)random.nextInt('\uffff');
            }
        }

        return chars;
    }

    public static final char[] copyChars(char[] chars, boolean fill) {
        char[] copy = Arrays.copyOf(chars, chars.length);
        if(fill) {
            fillChars(chars);
        }

        return copy;
    }

    public static final int[] fillInts(int[] ints) {
        if(ints != null) {
            for(int i = 0; i<ints.length; ++i) {
                ints[i] = random.nextInt();
            }
        }

        return ints;
    }

    public static final int[] copyInts(int[] ints, boolean fill) {
        int[] copy = Arrays.copyOf(ints, ints.length);
        if(fill) {
            fillInts(ints);
        }

        return copy;
    }

    static  {
        try {
            random = Build.VERSION.SDK_INT >= 26?SecureRandom.getInstanceStrong():new SecureRandom();
        } catch (NoSuchAlgorithmException e) {
            // If no strong algorithm exists, class loading fails and no method here can be used.
            throw new ExceptionInInitializerError(e);
        }
    }
}
