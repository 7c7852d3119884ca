/*
 * Holds a stored password string and the day it applies to. validation accepts a code only when it
 * equals that string and today's local date is that day, and dailyCodeToString renders both as
 * "password yyyy-MM-dd". Both setters must run first, because a null validDay throws inside
 * Calendar.setTime or format.
 */
package se.galdavel.posapplib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class DailyCode {
    private String encryptedDailyPassword;
    private Date validDay;

    protected DailyCode() {

    }

    protected void setEncryptedDailyPassword ( String encryptedDailyPassword ) {
        this.encryptedDailyPassword = encryptedDailyPassword;
    }

    protected void setValidDay ( Date dayStamp ) {
        this.validDay = dayStamp;
    }

    /**
     * Compares only year, month and day of month, so the time of day is ignored; 00:01 and 23:59
     * on one date compare equal.
     */
    private boolean isDateEqual ( Calendar cal1, Calendar cal2 ) {
        boolean res = true;

        if (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)) {
            res = false;
        }
        else if (cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH)) {
            res = false;
        }
        else if (cal1.get(Calendar.DAY_OF_MONTH) != cal2.get(Calendar.DAY_OF_MONTH)) {
            res = false;
        }

        return res;
    }

    protected boolean validation ( String dailyCode ) {
        Date today = new Date();
        Calendar todayCal = Calendar.getInstance();

        todayCal.setTime(today);

        Calendar validDateCal = Calendar.getInstance();

        validDateCal.setTime(validDay);

        // The && skips the string comparison on any other day; a null dailyCode throws in
        // compareTo.
        return (isDateEqual(todayCal, validDateCal) && dailyCode.compareTo(encryptedDailyPassword) == 0);
    }

    protected String dailyCodeToString () {
        String result = null;
        SimpleDateFormat sdf;

        sdf = new SimpleDateFormat("yyyy-MM-dd");

        result = encryptedDailyPassword + " " +sdf.format(validDay);

        return result;
    }
}
