/*
 * Static helpers shared by the dialogs in this package: showing or hiding groups of views, turning
 * a DatePicker into a Date, and checking a from/to date range with a toast. datesValid and
 * getDateErrorMessage test the same two conditions, a to-date before the from-date and a from-date
 * in the future, so the message explains the rejection.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

public class _DialogUtils
{
    protected static Date getDateFromDatePicker(DatePicker datePicker){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the Date keeps the current time of day from
        // getInstance; DatePicker and Calendar both count months from zero.
        calendar.set(year, month, day);

        return calendar.getTime();
    }////end getDateFromDatePicker()

    protected static void setVisibility(int visibility, View ... views) {
        // Every passed view gets the same visibility; a null view would throw.
        for (View view : views) {
            view.setVisibility(visibility);
        }//end for (..)
    }////end setVisibility()


    protected static String getDateErrorMessage(Date fromDate, Date toDate) {
        try {
            // The to-before-from case is checked first, so a range that is both reversed and in
            // the future gets that hint.
            if (toDate.before(fromDate)) {
                return MainActivity.getInstance().getString(R.string.found_no_match_for_dates) + " " +
                    MainActivity.getInstance().getString(R.string.hint) + ": " + MainActivity.getInstance().getString(R.string.to_date_earlier_than_from_date);
            } else if (new Date().before(fromDate)) {
                return MainActivity.getInstance().getString(R.string.found_no_match_for_dates) + " " +
                    MainActivity.getInstance().getString(R.string.hint) + ": " + MainActivity.getInstance().getString(R.string.from_date_is_in_future);
            } else {
                return MainActivity.getInstance().getString(R.string.found_no_match_for_dates);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, such as a null date, only the general no-match text is returned.
            return MainActivity.getInstance().getString(R.string.found_no_match_for_dates);
        }
    }////end getDateErrorMessage()

    protected static boolean datesValid(Date fromDate, Date toDate) {

        // For example, a from-date one day after the to-date returns false and shows the
        // reversed-range message; a valid range shows nothing.
        if(toDate.before(fromDate) || new Date().before(fromDate)) {
            String msg = getDateErrorMessage(fromDate, toDate);
            if (msg != null) Toast.makeText(MainActivity.getInstance(), msg, Toast.LENGTH_LONG).show();

            return false;
        }//end if(..)
        else  {
            return true;
        }//end if(..)else
    }////end datesValid()

}
