/*
 * Searches gift cards by date range and number, shows the matches and starts a gift card payment
 * when one is picked. onCreateDialog binds the views through ButterKnife. onStart registers the
 * dialog with MainActivity, resets the visible state, pauses NFC in gift card RFID mode and wires
 * the list. onClickSearch sends the dates and number to GetPrepaidsAsync, and updateNewResults
 * takes a result list and switches between the list and the empty message. Dates come either from
 * optional DatePickers or from SelectDateTimeDialog results passed to onDialogResult; dateFrom,
 * dateTo and number are shared state that updateDateFields writes back into the form.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.Prepaid;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.server.GetPrepaidsAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.GiftcardListAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

public class GiftcardLookupDialog extends DialogFragment implements BaseDialogFragment.DialogResultListener {

    /**
     * Both bounds start at the moment the dialog is constructed and keep that value until a picker
     * or date dialog replaces them.
     */
    private Date dateFrom = new Date();
    private Date dateTo = new Date();
    /**
     * Display format for the date fields: day without padding, abbreviated month name and
     * four-digit year.
     */
    private final SimpleDateFormat DATE_FROMAT = new SimpleDateFormat("d MMM yyyy");
    /**
     * Format of the dates passed to the search task: eight digits in year, month, day order, with
     * no separators.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

    /**
     * Holds the last entered number. It is null until the first search, and updateDateFields shows
     * null as an empty field.
     */
    private String number;

    DatePicker fromDate;

    DatePicker toDate;

    EditText editDateFrom;

    EditText editDateTo;

    EditText editNumber;

    ProgressBar progressBar;

    LinearLayout listHeader;

    ListView list;

    Button searchButton;

    TextView emptyListText;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.giftcard_lookup_dialog, null);
        ButterKnife.inject(this, view);

        // The empty handler still closes the dialog, because AlertDialog buttons dismiss it after
        // their click handler runs.
        builder.setView(view).setNegativeButton(R.string.cancel, (dialog, id) -> {
        });

        // handle DPAD center, ENTER, numpad ENTER: Click SEARCH button
        editNumber.setOnKeyListener((view1, keyCode, keyEvent) -> {
                    // Only the key-down event triggers a search, so one press of Enter runs one
                    // search, not one for down and another for up.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                            searchButton.callOnClick();
                            return true;
                        }
                    }

                    // Other keys fall through, so the EditText still receives the typed digits.
                    return false;
                }
        );

        return builder.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivity.getInstance().setGiftcardLookupDialog(this);
        updateDateFields();

        if (!Utilities.isScreenLayoutNormal()) {
            try {
                // Larger screens get 80% of the display width; for example, a 1280 px wide display
                // gives a 1024 px dialog. If this fails, the dialog keeps its default size.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
                getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // NFC is stopped only when the RFID_MODE parameter contains G; an empty or missing
        // parameter leaves it running.
        if (MainActivity.getInstance().getNfcManager() != null && DbAPI.Parameters.getString("RFID_MODE", "").contains("G")) {
            MainActivity.getInstance().getNfcManager().stop();
        }

        progressBar.setVisibility(View.GONE);
        listHeader.setVisibility(View.GONE);
        list.setOnItemClickListener((adapterView, view, i, l) -> {
            // A picked card is only used against an active order that has lines; otherwise a toast
            // says the cart is empty.
            if (Cart.INSTANCE.hasActiveOrder() && Cart.INSTANCE.hasOrdersWithLines()) {
                try {
                    Prepaid prepaid = (Prepaid) list.getItemAtPosition(i);
                    // A card whose amount is zero is rejected with a toast instead of opening the
                    // payment.
                    if (!prepaid.getAmount().isZero()) {
                        // The pay view is opened first when the numpad pay fragment is absent or
                        // not attached, so showPayWithGiftCardDialog has a fragment to act on.
                        if (MainActivity.getInstance().getNumpadPayFragment() == null || !MainActivity.getInstance().getNumpadPayFragment().isAdded()) {
                            MainActivity.getInstance().getCartFragment().getCartButtons().togglePayView();
                        }

                        MainActivity.getInstance().getNumpadPayFragment().showPayWithGiftCardDialog(prepaid);
                        dismiss();
                    } else {
                        Toast.makeText(getContext(), getContext().getString(R.string.giftcard_has_zero_balance), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any failure in the payment hand-off is printed, and the lookup dialog stays
                    // open.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.cannot_add_giftcard_to_empty_cart), Toast.LENGTH_LONG).show();
            }
        });
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // NFC is restarted on every dismissal when a manager exists, including when the dialog
        // closes through its Cancel button.
        if (MainActivity.getInstance().getNfcManager() != null) {
            MainActivity.getInstance().getNfcManager().start();
        }
    }

    public void onClickSearch() {
        // When offline, only a toast is shown and the form keeps its state.
        if (MainActivity.getInstance().isConnected()) {
            // The search button stays hidden while the progress bar shows, until updateNewResults
            // swaps them back, so a second search cannot be started from the button meanwhile.
            searchButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // When the layout has DatePickers, their values override dates chosen through the date
            // dialogs; toDate is expected whenever fromDate is present.
            if (fromDate != null) {
                dateFrom = _DialogUtils.getDateFromDatePicker(fromDate);
                dateTo = _DialogUtils.getDateFromDatePicker(toDate);
            }

            number = editNumber.getText().toString();

            GetPrepaidsAsync async = new GetPrepaidsAsync();
            // The task arguments are the from date, the to date and the number: two eight-digit
            // date strings followed by the text in editNumber, which may be empty.
            async.execute(df.format(dateFrom), df.format(dateTo), number);
        } else {
            Toast.makeText(getActivity(), R.string.gift_card_offline, Toast.LENGTH_SHORT).show();
        }
    }

    public void updateNewResults(List<Prepaid> prepaids) {
        progressBar.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);

        // prepaids must not be null; an empty list shows the message instead of the list.
        if (prepaids.size() > 0) {
            emptyListText.setVisibility(View.GONE);
            _DialogUtils.setVisibility(View.VISIBLE, list, listHeader);

            GiftcardListAdapter adapter = new GiftcardListAdapter(MainActivity.getInstance(), 0, prepaids);
            // The adapter is set on the ListView found through the dialog by the same id that the
            // injector binds to list.
            ListView alternatives = (ListView) getDialog().findViewById(R.id.giftcard_lookup_list);

            alternatives.setAdapter(adapter);
        } else {
            _DialogUtils.setVisibility(View.GONE, list, listHeader);

            // The form is read again so the empty-result message uses the dates that were
            // searched.
            if (fromDate != null) {
                dateFrom = _DialogUtils.getDateFromDatePicker(fromDate);
                dateTo = _DialogUtils.getDateFromDatePicker(toDate);
            }

            number = editNumber.getText().toString();
            emptyListText.setText(_DialogUtils.getDateErrorMessage(dateFrom, dateTo));
            emptyListText.setVisibility(View.VISIBLE);
        }
    }

    public void onClickDateFrom() {
        SelectDateTimeDialog.Builder builder = new SelectDateTimeDialog.Builder();
        builder.selectDate();
        String title = getString(R.string.from_date);
        builder.withTitle(title);
        // Request code 1 marks the from date; onClickDateTo passes 2.
        builder.withListener(this, 1);
        builder.show();
    }

    public void onClickDateTo() {
        SelectDateTimeDialog.Builder builder = new SelectDateTimeDialog.Builder();
        builder.selectDate();
        String title = getString(R.string.from_date);
        builder.withTitle(title);
        builder.withListener(this, 2);
        builder.show();
    }

    @Override
    public void onDialogResult(int requestCode, int result, Bundle data) {
        // Branches on the result value: 1 stores ARG_DATE into dateFrom and 2 into dateTo. Any
        // other value leaves both dates unchanged and only refreshes the form.
        if (result == 1) {
            dateFrom = (Date) data.getSerializable("ARG_DATE");
        } else if (result == 2) {
            dateTo = (Date) data.getSerializable("ARG_DATE");
        }

        updateDateFields();
    }

    private void updateDateFields() {
        // Both date fields are written only when editDateFrom exists; editDateTo is expected to be
        // present with it.
        if (editDateFrom != null) {
            editDateFrom.setText(DATE_FROMAT.format(dateFrom));
            editDateTo.setText(DATE_FROMAT.format(dateTo));
        }

        // trimToEmpty turns a null number into an empty field and strips surrounding spaces.
        editNumber.setText(StringUtils.trimToEmpty(number));
    }
}
