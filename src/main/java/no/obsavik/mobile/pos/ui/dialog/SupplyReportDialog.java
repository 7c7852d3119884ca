/*
 * Lets the user choose a date-time range and prints a supply report for it. The dialog works with
 * two layouts: one with DatePicker and TimePicker widgets, and one with text fields that open
 * SelectDateTimeDialog and report back through onDialogResult with request code 1 for the start
 * and 2 for the end. onStart seeds the range with today 00:00 to 23:59, and doSearch builds the
 * final from and to values and asks the server call methods to load the report for them.
 * printReport then hides the progress bar, prints a non-empty list and closes the dialog.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.posprinters.domain.model.SupplyReportData;

/**
 * Implements DialogResultListener so SelectDateTimeDialog can return chosen dates through
 * onDialogResult.
 */
public class SupplyReportDialog extends DialogFragment implements BaseDialogFragment.DialogResultListener {

    /**
     * These view fields are package-visible because SupplyReportDialog$$ViewInjector assigns them
     * directly; the pickers and text fields are null in layouts without them.
     */
    View progressBar;
    Button printButton;


    DatePicker fromDate;
    DatePicker toDate;

    TimePicker fromTime;
    TimePicker toTime;

    EditText editDateFrom;
    EditText editDateTo;

    public SupplyReportDialog(){}

    /**
     * dateFrom and dateTo hold the chosen start and end; from and to hold the range built by the
     * last doSearch, which printReport puts into the report.
     */
    private Date dateFrom = new Date();
    private Date dateTo = new Date();
    private Date from = new Date();
    private Date to = new Date();

    /**
     * Formats day, abbreviated month, year and a 24-hour time for the text fields, using the
     * device's default locale.
     */
    private final SimpleDateFormat DATE_FROMAT = new SimpleDateFormat("d MMM yyyy, HH:mm");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.supply_report_dialog, container, false);
        // Binding must run before progressBar is used; the bar stays hidden until a search starts.
        ButterKnife.inject(this, view);
        progressBar.setVisibility(View.GONE);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // A failure to set the title is printed and the dialog still starts.
        try{
            getDialog().setTitle(R.string.supply_report);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // the date pickers are only present in some layouts
        if(fromDate != null){
            fromDate.setCalendarViewShown(false);
            toDate.setCalendarViewShown(false);

            // The pickers default to the whole day: 00:00 for the start and 23:59 for the end, in
            // 24-hour mode.
            fromTime.setIs24HourView(Boolean.valueOf(true));
            fromTime.setCurrentHour(0);
            fromTime.setCurrentMinute(0);

            toTime.setIs24HourView(Boolean.valueOf(true));
            toTime.setCurrentHour(23);
            toTime.setCurrentMinute(59);
        }
        else{
            // Text-field layout: separate Calendars give today at 00:00 and today at 23:59;
            // seconds are left as they are here and zeroed later in doSearch.
            Calendar c = Calendar.getInstance();
            long time = 0;

            // fromDate
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            time = c.getTimeInMillis();
            dateFrom.setTime(time);

            // toDate
            c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            time = c.getTimeInMillis();
            dateTo.setTime(time);

            // update fields
            updateDateFields();
        }

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * Shows the progress bar before validating the dates.
     */
    public void doSearch(){
        showProgressBar();

        // layout with date pickers
        if(fromDate != null){
            // In the picker layout the pickers replace dateFrom and dateTo; the times are applied
            // below.
            dateFrom = _DialogUtils.getDateFromDatePicker(fromDate);
            dateTo = _DialogUtils.getDateFromDatePicker(toDate);
        }

        // The server request is made only when _DialogUtils.datesValid accepts the pair.
        if(_DialogUtils.datesValid(dateFrom, dateTo)){
            // construct date for fromDate
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFrom);
            // The time pickers are only present in some layouts; without them the times already
            // held in dateFrom and dateTo are kept.
            if(fromTime != null){
                calendar.set(Calendar.HOUR_OF_DAY, fromTime.getCurrentHour());
                calendar.set(Calendar.MINUTE, fromTime.getCurrentMinute());
            }
            // Seconds and milliseconds are zeroed, so a start of 08:15 becomes exactly
            // 08:15:00.000 and an end of 23:59 becomes 23:59:00.000.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.from = calendar.getTime();

            // construct date for toDate
            calendar.setTime(dateTo);
            if(toTime != null){
                calendar.set(Calendar.HOUR_OF_DAY, toTime.getCurrentHour());
                calendar.set(Calendar.MINUTE, toTime.getCurrentMinute());
            }
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.to = calendar.getTime();

            // Passes this dialog along with the range it just built.
            MainActivity.getInstance().getServerCallMethods().loadSupplyReportFromServer(this, from, to);
        }
    }

    private void showProgressBar(){
        _DialogUtils.setVisibility(View.VISIBLE, progressBar);
    }

    /**
     * Hides the progress bar and closes the dialog whatever the result; only a non-null, non-empty
     * list is printed.
     */
    public void printReport(List<Product> list){
        _DialogUtils.setVisibility(View.GONE, progressBar);
        if(list != null && list.size() > 0){
            PrintService.sendToPrinter(getActivity(), new SupplyReportData(list, from, to));
        }

        dismiss();
    }

    @Override
    public void onDialogResult(int resultCode, int requestCode, Bundle args) {

        // Only RESULT_OK is handled: code 1 sets the start and code 2 the end, matching
        // onClickDateFrom and onClickDateTo. Any other code changes nothing, but the fields are
        // still refreshed.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    dateFrom = (Date) args.getSerializable("ARG_DATE");
                    break;
                }
                case 2: {
                    dateTo = (Date) args.getSerializable("ARG_DATE");
                    break;
                }
            }

            updateDateFields();
        }
    }

    private void updateDateFields(){
        // Only editDateFrom is checked; editDateTo is taken to be present whenever it is.
        if(editDateFrom != null){
            editDateFrom.setText(DATE_FROMAT.format(dateFrom));
            editDateTo.setText(DATE_FROMAT.format(dateTo));
        }
    }

    /**
     * Opens a combined date and time picker seeded with the current start; the choice comes back
     * to onDialogResult with request code 1.
     */
    public void onClickDateFrom(){
        SelectDateTimeDialog.Builder builder = new SelectDateTimeDialog.Builder();
        builder.withDate(dateFrom);
        builder.selectDateAndTime();
        builder.withTitle(getString(R.string.from_date));
        builder.withListener(this, 1);
        builder.show();
    }

    /**
     * Same as onClickDateFrom but seeded with dateTo, and it returns with request code 2.
     */
    public void onClickDateTo(){
        SelectDateTimeDialog.Builder builder = new SelectDateTimeDialog.Builder();
        builder.withDate(dateTo);
        builder.selectDateAndTime();
        builder.withTitle(getString(R.string.from_date));
        builder.withListener(this, 2);
        builder.show();
    }
}
