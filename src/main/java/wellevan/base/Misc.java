/*
 * Exposes a native system-information query from the SaioBase library, loaded at class
 * initialization.
 */
package wellevan.base;

public class Misc
{
      public static final short INFO_PRODUCT = 0;

      static {
             System.loadLibrary("SaioBase");
      }

      public static native int getSystemInfo(short code, byte[] buf);
}
