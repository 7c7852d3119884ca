/*
 * Shows a dialog where the user picks a date, a time, or both, starting from a date in its
 * arguments, and reports the picked value to the base class listener. The nested Builder writes
 * mode, start date, titles, request code, spinner flag and an optional parent fragment tag into
 * the argument bundle, then shows the fragment. onCreateDialog reads those values back, injects
 * the views and seeds the pickers. The two change callbacks each rewrite only their own fields of
 * the shared date, so a picked date and a picked time combine. Done sends result -1 with the date
 * under "ARG_DATE", and cancel sends 0 with no data; both pass the request code.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import java.util.Calendar;
import java.util.Date;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

/**
 * Dialog for selecting custom date,time and date-time.
 *
 */
public class SelectDateTimeDialog extends BaseDialogFragment implements TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener {

    /**
     * The view fields are package-private rather than private so the generated injector can assign
     * them.
     */
    TextView textTitle;

    DatePicker datePicker;

    TimePicker timePicker;

    Button buttonDone;

    /**
     * Current selection: it starts as the argument date, is changed by onDateChanged and
     * onTimeChanged, and is what onClickDone returns.
     */
    private Date date;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Expects the bundle written by Builder.show, which always stores a non-null date under
        // this key.
        date = (Date) getArguments().getSerializable("ARG_DATE");
        int mode = getArguments().getInt("ARG_MODE");
        String title = getArguments().getString("ARG_TITLE");
        String actionTitle = getArguments().getString("ARG_ACTION_TITLE");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View content = inflater.inflate(R.layout.dialog_select_date_time, null);
        // Must run before any view field is used, because the fields are null until injection.
        ButterKnife.inject(this, content);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Set date
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based (March is 2), which is also what DatePicker expects, so
        // the value passes through unchanged.
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DATE);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // init also registers this dialog as the date listener, so each later date change calls
        // onDateChanged.
        datePicker.init(year, monthOfYear, dayOfMonth, this);
        // The flag defaults to false; when it is set, the picker shows spinner wheels instead of
        // the calendar view.
        if (getArguments().getBoolean("ARG_SHOW_SPINNER", false)) {
            datePicker.setSpinnersShown(true);
            datePicker.setCalendarViewShown(false);
        }

        // Set time
        timePicker.setIs24HourView(Boolean.TRUE);
        // The hour and minute are set before the listener is attached, so seeding the picker does
        // not call onTimeChanged, and the argument date's seconds stay as they are until the user
        // changes the time.
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(this);

        // Setup mode: 1 date, 2 time, 3 date and time
        switch (mode) {
            case 1:
                timePicker.setVisibility(View.GONE);
                break;

            case 2:
                datePicker.setVisibility(View.GONE);
                break;

            case 3:
                break;
        }

        // Setup relevant title
        if (TextUtils.isEmpty(title)) {
            switch (mode) {
                case 1:
                    textTitle.setText("Select date");
                    break;

                case 2:
                    textTitle.setText("Select time");
                    break;

                case 3:
                    textTitle.setText("Select date and time");
                    break;
            }
        } else {
            textTitle.setText(title);
        }

        // Setup done action title
        if (!TextUtils.isEmpty(actionTitle)) {
            buttonDone.setText(actionTitle);
        }

        // The builder adds no buttons of its own; the only action is the done button inside the
        // content view.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(content);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only non-normal screen layouts shrink the window to wrap its content. Any exception from
        // the window is printed and skipped.
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unlike the resize, this runs on every screen layout.
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        DialogResultListener listener = getListener();
        if (listener != null) {
            // Result 0 here and -1 in onClickDone are the same values as Android's RESULT_CANCELED
            // and RESULT_OK, so a listener can tell cancel from done.
            listener.onDialogResult(0, getArguments().getInt("ARG_REQUEST_CODE"), null);
        }
    }

    /**
     * This starts from the stored date, so the previously picked hour and minute are kept. In
     * mode 3 the date and the time may be picked in either order.
     */
    @Override
    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.setTime(this.date);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DATE, dayOfMonth);
        this.date = c.getTime();
    }

    /**
     * Keeps the year, month and day already in date and zeroes the seconds; milliseconds come from
     * the stored date. For example, a stored 10:15:42 with 11:30 picked becomes 11:30:00.
     */
    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTime(this.date);
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        this.date = c.getTime();
    }

    /**
     * Without a listener nothing is reported, but the dialog still closes.
     */
    public void onClickDone() {
        DialogResultListener listener = getListener();
        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ARG_DATE", date);
            listener.onDialogResult(-1, getArguments().getInt("ARG_REQUEST_CODE"), bundle);
        }
        dismiss();
    }

    /**
     * Builder for {@link SelectDateTimeDialog}.
     *
     */
    public static class Builder {

        /**
         * The default is mode 1, date only.
         */
        private int mode = 1;

        private int requestCode;

        /**
         * Set only by the fragment overload of withListener; with the activity overload it stays
         * null and no tag is put in the bundle.
         */
        private String parentFragmentTag;

        private FragmentManager fm;

        private Date date;

        private String title;

        private boolean showDateAsSpinner;

        private String actionTitle;

        public Builder() {
        }

        public Builder selectDate() {
            mode = 1;
            return this;
        }

        public Builder selectDateAndTime() {
            mode = 3;
            return this;
        }

        public Builder withDate(Date date) {
            this.date = date;
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withActionTitle(String actionTitle) {
            this.actionTitle = actionTitle;
            return this;
        }

        public Builder showDateAsSpinner(boolean flag) {
            this.showDateAsSpinner = flag;
            return this;
        }

        /**
         * Shows the dialog in the fragment's own FragmentManager and records the fragment's tag.
         */
        public <T extends Fragment & DialogResultListener> Builder withListener(T fragment, int requestCode) {
            parentFragmentTag = fragment.getTag();
            fm = fragment.getFragmentManager();
            this.requestCode = requestCode;
            return this;
        }

        /**
         * Uses the activity's support FragmentManager and leaves the fragment tag unset.
         */
        public <T extends FragmentActivity & DialogResultListener> Builder withListener(T activity, int requestCode) {
            fm = activity.getSupportFragmentManager();
            this.requestCode = requestCode;
            return this;
        }

        /**
         * fm is set only by withListener, so one of the two overloads must be called before show.
         */
        public SelectDateTimeDialog show() {
            // A null start date defaults to the current time.
            if (date == null) {
                date = new Date();
            }

            SelectDateTimeDialog dialog = new SelectDateTimeDialog();
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(parentFragmentTag)) {
                bundle.putString("ARG_FRAGMENT_TAG", parentFragmentTag);
            }
            bundle.putInt("ARG_MODE", mode);
            bundle.putSerializable("ARG_DATE", date);
            bundle.putString("ARG_TITLE", title);
            bundle.putString("ARG_ACTION_TITLE", actionTitle);
            bundle.putInt("ARG_REQUEST_CODE", requestCode);
            bundle.putBoolean("ARG_SHOW_SPINNER", showDateAsSpinner);

            dialog.setArguments(bundle);
            // Always uses the fixed tag "SELECT_DATE_TIME_DIALOG".
            dialog.show(fm, "SELECT_DATE_TIME_DIALOG");
            return dialog;
        }

    }

}
