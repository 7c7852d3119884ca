package no.obsavik.mobile.pos.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Simple utility for working with dates.
 */
public class DateUtil {

    /**
     * These patterns are SimpleDateFormat strings passed as the format argument of parse and
     * format below.
     */
    public static final String HHmm = new String("HHmm");
    public static final String HH_mm = new String("HH:mm");
    public static final String HHmmss = new String("HHmmss");
    public static final String HH_mm_ss = new String("HH:mm:ss");
    public static final String yyyy = new String("yyyy");
    public static final String yyyyMM = new String("yyyyMM");
    public static final String yyyyMMdd = new String("yyyyMMdd");
    public static final String yyyy_MM_dd = new String("yyyy.MM.dd");
    public static final String dd_MM_yyyy = new String("dd/MM/yyyy");
    public static final String yyyyMMddHHmm = new String("yyyyMMddHHmm");
    public static final String yyyyMMddHHmmss = new String("yyyyMMddHHmmss");
    public static final String yyyyMMddHHmmssSSS = new String("yyyyMMddHHmmssSSS");

    /**
     * Parses a date given a specific format.
     *
     * @param date   The date being parsed.
     * @param format The format of the date.
     * @return A Date instance, or null if the date is blank.
     * @throws IllegalArgumentException if the date cannot be parsed.
     */
    public static Date parse(final String date, final String format) {
        if (StringUtils.isBlank(date)) {
            return null;
        }
        try {
            // A new SimpleDateFormat is built on each call because instances are not thread-safe;
            // parsing is lenient by default and may accept trailing text after a match.
            return new SimpleDateFormat(format).parse(date);
        } catch (ParseException pe) {
            throw new IllegalArgumentException(pe);
        }
    }


    /**
     * Formats a date given a specific format.
     *
     * @param date   The date being formatted.
     * @param format The format of the date.
     * @return the formatted string.
     */
    public static String format(final Date date, final String format) {
        // A null date is not checked here and fails inside SimpleDateFormat.
        return new SimpleDateFormat(format).format(date);
    }

}
