/*
 * Produces timestamp strings for the current moment, reads the minute field of a Date, parses
 * strings into Dates and computes past moments. Every method catches any exception, logs it
 * through Logger.Error and returns a fallback: an empty string, zero or null.
 */
package se.galdavel.epas.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CurrentTime {


    public static String getFormattedDateTimeWithOffset()
    {
        String time = "";

        // We need to use a custom format, because the timestamp must support 3-digit millisecond times and a time zone
        // offset with a colon, but not too many digits on the seconds part of the offset.
        try
        {
            Date date = new Date();
            DateFormat format = new SimpleDateFormat("Z");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String offsetWithoutColon = format.format(date);

            // The date part uses the default time zone, but the offset comes from a GMT formatter,
            // so it is "+0000". Splitting after the sign and two hour digits gives "+00" + ":" +
            // "00", which yields an ending like ".123+00:00".
            time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(date) + offsetWithoutColon.substring(0, 3) + ":" + offsetWithoutColon.substring(3);

            Logger.Status("Current time with offset: " + time);
        }
        catch (Exception e)
        {
            Logger.Error("Error while parsing timestamp: " + e.getMessage());
        }

        return time;
    }

    public static String getFormattedDateTime()
    {
        String time = "";

        try
        {
            Date date = new Date();
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

            Logger.Status("Current time: " + time);
        }
        catch (Exception e)
        {
            Logger.Error("Error while parsing timestamp: " + e.getMessage());
        }

        return time;
    }

    public static int getMinutes(Date time) {

        int minutes = 0;

        try
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(time);
            // This is the minute within the hour (0–59) in the default time zone. A null time
            // makes setTime throw, so the result is 0.
            minutes = cal.get(Calendar.MINUTE);
        }
        catch (Exception e)
        {
            Logger.Error("Error while parsing timestamp: " + e.getMessage());
            minutes = 0;
        }

        return minutes;
    }

    public static Date getDateTimeFromString(String timeString) {
        Date time = null;

        try
        {
            String format = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            // The pattern needs an offset with no colon after the milliseconds. A null or
            // mismatched string is logged and gives null.
            time = formatter.parse(timeString);

        }
        catch (Exception e)
        {
            Logger.Error("Error while parsing timestamp: " + e.getMessage());
            time = null;
        }

        return time;
    }

    public static Date getCurrentTimeMinusMinutes(int minutesToSubtract) {
        Date time = null;

        try
        {
            Calendar cal = Calendar.getInstance();
            // The count is negated so a positive argument moves back in time. For example, 30 adds
            // -30 minutes, and a negative argument moves forward.
            cal.add(Calendar.MINUTE, minutesToSubtract * -1);
            time = cal.getTime();
        }
        catch (Exception e)
        {
            Logger.Error("Error setting current time minus " + minutesToSubtract + " minutes: " + e.getMessage());
            time = null;
        }
        return time;
    }
}
