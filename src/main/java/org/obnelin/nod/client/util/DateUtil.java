package org.obnelin.nod.client.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /**
     * Parses an XML dateTime with a zone, such as 2020-03-01T12:00:00+01:00 or 2020-03-01T11:00:00Z.
     */
    public static Date parseXMLDate(String text) {
        try {
            // A new format is built on every call, because SimpleDateFormat instances must not be
            // shared between threads. Fractional seconds or a missing zone make the parse fail.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Illegal XML date: " + text, e);
        }
    }
}
