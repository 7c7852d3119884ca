/*
 * Lets the user pick a date, a time and a note, and send a reminder for the customer on the
 * current cart order. onCreateView binds the widgets, disables and greys the send button, wires
 * the buttons and asks the server for the SMS balance. Only that balance result can enable send.
 * Pressing send builds a CustomerReminder from the pickers, the account's shop and the cart
 * customer, and hands it to CustomerReminderAsync. reminderAdded then closes the dialog and
 * reports the outcome in a toast.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import java.util.Calendar;
import java.util.Date;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.CustomerReminder;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.server.CustomerReminderAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CustomerReminderDialog extends DialogFragment {

    /**
     * The widget fields are package-private so the view injector can assign them, and they are
     * null until onCreateView has injected the layout.
     */
    ProgressBar progressBar;
    Button sendButton;
    Button templateButton;
    Button cancelButton;
    DatePicker reminderDate;
    TimePicker reminderTime;
    EditText note;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.customer_reminder_dialog, container, false);
        ButterKnife.inject(this, rootView);
        progressBar.setVisibility(View.GONE);
        // Send stays disabled until checkSmsBalance reports a positive balance, and it stays
        // disabled if that request fails.
        sendButton.setEnabled(false);
        sendButton.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.disabledViewGray));
        setClickListeners();
        checkSmsBalance();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // On layouts other than normal the window is fixed at 700 pixels wide; on normal layouts
        // it keeps its default size.
        if (!Utilities.isScreenLayoutNormal()) {
            getDialog().getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        reminderDate.setCalendarViewShown(false);
        reminderTime.setIs24HourView(true);
        // The time picker starts at 00:00 in 24-hour form each time the dialog starts.
        reminderTime.setCurrentHour(0);
        reminderTime.setCurrentMinute(0);

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private void setClickListeners() {

        sendButton.setOnClickListener(v -> {
            showProgressBar();
            // The reminder moment is the picked day with the picker's hour and minute, and zero
            // seconds and milliseconds, so 14:30 in the picker yields 14:30:00.000 on that day.
            Calendar cal = Calendar.getInstance();
            cal.setTime(_DialogUtils.getDateFromDatePicker(reminderDate));
            cal.set(Calendar.HOUR_OF_DAY, reminderTime.getCurrentHour());
            cal.set(Calendar.MINUTE, reminderTime.getCurrentMinute());
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date dt = cal.getTime();
            // Only a note with some non-whitespace text leads to a request. The check trims, but
            // the note is stored as typed, surrounding spaces included.
            if (note.getText().toString().trim().length() > 0) {
                CustomerReminder reminder = new CustomerReminder();
                reminder.setShopId(AccountManager.INSTANCE.getAccount().getShopId());
                // The customer comes from the current cart order, which must therefore have a
                // customer when send is pressed.
                reminder.setCustomerId(Cart.INSTANCE.getOrder().getCustomer().getId());
                reminder.setReminderDate(dt);
                reminder.setNote(note.getText().toString());
                CustomerReminderAsync async = new CustomerReminderAsync();
                // The async task is given this dialog as its return target.
                async.setReturnClass(CustomerReminderDialog.this);
                async.execute(reminder);
            }
        });

        cancelButton.setOnClickListener(v -> CustomerReminderDialog.this.dismiss());

        templateButton.setOnClickListener(v -> {
            OrderLineNoteTemplateDialog dialog = new OrderLineNoteTemplateDialog();
            // A chosen template replaces whatever note text is already there rather than adding to
            // it.
            dialog.setListener(FreeTextTemplate -> note.setText(FreeTextTemplate));
            dialog.show(MainActivity.getInstance().getSupportFragmentManager(), "orderlinenotetemplate");
        });
    }

    private void showProgressBar() {
        _DialogUtils.setVisibility(View.VISIBLE, progressBar);
    }

    /**
     * Hides the progress bar and closes the dialog before showing the toast; any message other
     * than Message.OK counts as a failure.
     */
    public void reminderAdded(Message message) {
        _DialogUtils.setVisibility(View.GONE, progressBar);
        this.dismiss();
        if (message == Message.OK) {
            Toast.makeText(MainActivity.getInstance(),
                    MainActivity.getInstance().getResources().getString(R.string.reminder_added),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(MainActivity.getInstance(),
                    MainActivity.getInstance().getResources().getString(R.string.reminder_failed),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void checkSmsBalance() {
        // The balance request runs on the io scheduler and its result is handled on the main
        // thread, because the handler changes widgets.
        Observable.<Long>create(s -> {
            try {
                s.onNext(Server.getInstance().getSettingsService().getSmsBalance().execute().body());
                s.onCompleted();
            } catch (Exception e) { s.onError(e); }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) { L.e(e); }

                    @Override
                    public void onNext(Long balance) {
                        progressBar.setVisibility(View.GONE);
                        // A null body is treated as an unreachable balance, and a zero or negative
                        // balance as too little; both leave send disabled and show a toast.
                        if (balance == null) {
                            sendButton.setEnabled(false);
                            sendButton.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.disabledViewGray));
                            Toast.makeText(MainActivity.getInstance(), "Error on reaching sms balance.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (balance > 0) {
                                sendButton.setEnabled(true);
                                sendButton.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.style_color_accent));
                            } else {
                                sendButton.setEnabled(false);
                                sendButton.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.disabledViewGray));
                                Toast.makeText(MainActivity.getInstance(), "Not enough sms balance.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
}
