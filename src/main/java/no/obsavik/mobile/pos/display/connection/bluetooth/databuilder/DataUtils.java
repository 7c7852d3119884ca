/*
 * Returns the unread rest of a stream, or null when nothing is available, which callers treat as
 * nothing left.
 */
package no.obsavik.mobile.pos.display.connection.bluetooth.databuilder;

import java.io.IOException;
import java.io.InputStream;

public class DataUtils {
    public static byte[] getRemainingBytes(InputStream is) throws IOException {
        byte[] rest = null;
        int size = is.available();

        if (size > 0) {
            rest = new byte[size];
            is.read(rest);
        }
        return rest;
    }
}
