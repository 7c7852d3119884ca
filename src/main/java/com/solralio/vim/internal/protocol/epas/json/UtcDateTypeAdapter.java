package com.solralio.vim.internal.protocol.epas.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes dates in UTC as yyyy-MM-dd'T'HH:mm:ss.SSS'Z' and reads that form as well as dates with a
 * numeric offset, for platforms whose date patterns lack the ISO 8601 offset letters.
 */
public final class UtcDateTypeAdapter extends TypeAdapter<Date> {

    /**
     * The TimeZone is shared, but a SimpleDateFormat is created per call because SimpleDateFormat
     * is not thread-safe.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    @Override
    public void write(JsonWriter out, Date date) throws IOException {
        if (date == null) {
            out.nullValue();
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(UTC);
        out.value(format.format(date));
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // For example, "T12:00:00.000Z" becomes "T12:00:00.000+0000", and "T12:00:00.000+02:00"
        // becomes "T12:00:00.000+0200".
        String text = in.nextString();
        // "Z" and "+hh:mm" both become the RFC 822 form "+hhmm" that SimpleDateFormat reads.
        String normalized = text.endsWith("Z")
                ? text.substring(0, text.length() - 1) + "+0000"
                : text.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        // The pattern requires exactly the milliseconds part, so text without ".SSS" fails to
        // parse.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(UTC);
        try {
            return format.parse(normalized);
        } catch (ParseException e) {
            // The ParseException is turned into an IOException so Gson reports a bad date as a
            // read failure.
            throw new IOException("Invalid date: " + text, e);
        }
    }
}
