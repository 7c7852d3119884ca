/*
 * Shows a modal dialog for sending SMS invitations, each carrying a registration link, to one or
 * more mobile numbers. Each start fetches the SMS balance and the message templates from the
 * server in parallel and off the main thread. Choosing a template fills the message with that
 * template plus the register URL, and validate then hides the OK and Add buttons while any check
 * fails. Submit posts one SmsMessage per distinct non-blank number and, on success, makes any
 * returned customer the order customer. The static isRunning flag keeps show from opening a second
 * dialog, and the AccountManager lock is held from onCreateDialog until cancel, a load failure or
 * the send result closes the dialog.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.CustomerResponse;
import no.obsavik.mobile.pos.data.SmsMessage;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.CustomerInviteAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.util.StringHasher;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import retrofit2.Response;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CustomerInviteDialog extends DialogFragment {

    /**
     * Set to true by show before any transaction is made, and reset to false by cancel, a failed
     * or incomplete load, and the send result; while it is true, show returns null.
     */
    public static boolean isRunning = false;
    /**
     * Guards the check-and-set of isRunning in show, so two concurrent calls cannot both get past
     * it.
     */
    private static final Object lock = new Object();

    private View progressHolder;

    private RecyclerView componentList;
    private CustomerInviteAdapter adapter;

    private EditText focusHolder;

    private Button btnAdd;
    private Button btnOk;
    private Button btnCancel;
    /**
     * Null until the balance request answers; onNext closes the dialog if the body was null.
     */
    private Long smsBalance;

    private TextInputLayout smsLabel;
    private TextView errorMessages;
    private TextInputEditText smsValue;
    private SmartMaterialSpinner<String> templateSpinner;

    /**
     * Read from the parameters table in init; a blank key gives an empty register URL and a
     * validation error.
     */
    private String urlKey;
    private List<String> smsTemplates = new ArrayList<>();

    /**
     * Shared with the adapter, which shows one input row per entry; it starts with one empty
     * entry, and the adapter listener writes edits and deletions back into it.
     */
    private List<String> smsNumbers = new ArrayList<>();

    /**
     * Returns null while another dialog is running, the fragment already added under the tag if
     * there is one, and otherwise a new fragment added and committed under that tag; it also
     * returns null if the transaction threw.
     */
    public static CustomerInviteDialog show(FragmentManager fragmentManager) {
        synchronized (lock) {
            if (isRunning) {
                return null;
            }
            isRunning = true;
        }
        CustomerInviteDialog customerInviteDialogFragment = null;
        try {
            Fragment prev = fragmentManager.findFragmentByTag("CustomerInviteDialog");
            if (prev != null && prev.isAdded()) {
                return (no.obsavik.mobile.pos.ui.dialog.CustomerInviteDialog) prev;
            }

            FragmentTransaction ft = fragmentManager.beginTransaction();
            customerInviteDialogFragment = new no.obsavik.mobile.pos.ui.dialog.CustomerInviteDialog();
            ft.add(customerInviteDialogFragment, "CustomerInviteDialog");
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customerInviteDialogFragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.customer_invite_dialog, container, false);

        progressHolder = rootView.findViewById(R.id.fragment_progress);

        templateSpinner = rootView.findViewById(R.id.template);
        smsLabel = rootView.findViewById(R.id.sms_label);
        smsValue = rootView.findViewById(R.id.sms_value);
        componentList = rootView.findViewById(R.id.component_list);

        errorMessages = rootView.findViewById(R.id.error_messages);

        focusHolder = rootView.findViewById(R.id.focus_holder);

        btnAdd = rootView.findViewById(R.id.button_add);
        btnOk = rootView.findViewById(R.id.button_ok);
        btnCancel = rootView.findViewById(R.id.button_cancel);

        // Moves focus off whichever field had it before submit reads smsNumbers; the 50 ms pause
        // runs on the click thread before submit.
        btnOk.setOnClickListener(v -> {
            smsValue.requestFocus();

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            submit();
        });
        // Releases the account lock and clears isRunning before dismissing, so show can open a new
        // dialog later.
        btnCancel.setOnClickListener(v -> {
            AccountManager.INSTANCE.releaseLock();
            isRunning = false;
            dismiss();
        });

        btnAdd.setOnClickListener(v -> incrementQuantity());

        setupAdapter();

        return rootView;
    }


    /**
     * Takes the account lock, then makes the dialog non-cancelable so back presses and outside
     * touches cannot close it without the button and callback paths that release the lock.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        AccountManager.INSTANCE.lock();

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        return dialog;
    }


    @Override
    public void onStart() {
        super.onStart();
        boolean isNormal = Utilities.isScreenLayoutNormal();

        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Width is 90% of the screen on a normal layout and 70% otherwise; e.g. a 1080 px wide
            // normal screen gives (int)(1080 × 0.9) = 972 px.
            int dialogWidth = (int) (displayMetrics.widthPixels * (isNormal ? 0.9 : 0.7));
            getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setGravity(Gravity.CENTER);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on every onStart, so the balance and templates are fetched again each time the
        // dialog starts.
        init();

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * Seeds one empty number row; the listener edits smsNumbers in place, so the adapter always
     * reads the current list.
     */
    private void setupAdapter() {
        smsNumbers.add("");
        adapter = new CustomerInviteAdapter(getContext(), smsNumbers, new CustomerInviteAdapter.OnCustomerInviteActionListener() {
            @Override
            public void onMobileNumberDeleted(int position) {
                // The last remaining row cannot be deleted, so at least one input row is always
                // shown.
                if (smsNumbers.size() > 1) {
                    // Rebuilding through clear and addAll keeps the same list instance the adapter
                    // was given, so the adapter sees the removal.
                    List<String> updatedList = new ArrayList<>(smsNumbers);
                    updatedList.remove(position);

                    smsNumbers.clear();
                    smsNumbers.addAll(updatedList);

                    try {
                        componentList.post(() -> {
                            adapter.notifyItemRemoved(position);
                            // Rebinds the rows after the removed one so their positions shift;
                            // e.g. four rows with position 1 deleted leave three, and itemCount 2
                            // covers positions 1 and 2.
                            int itemCount = smsNumbers.size() - position;
                            adapter.notifyItemRangeChanged(position, itemCount);
                        });
                    } catch (Exception e) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onMobileNumberUpdated(int position, String newMobileNumber) {
                // Ignores updates for positions past the end of the list, such as a row that has
                // just been removed.
                if (smsNumbers.size() > position) {
                    smsNumbers.set(position, newMobileNumber);
                    // Posted to the list's queue instead of notifying at once, since RecyclerView
                    // throws if notified while computing a layout or scrolling.
                    componentList.post(() -> {
                        try {
                            adapter.notifyItemChanged(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        componentList.setLayoutManager(new LinearLayoutManager(getContext()));
        componentList.setAdapter(adapter);
    }

    private void init() {
        urlKey = DbAPI.Parameters.getString("URL_KEY");

        // zip waits for both requests and emits a single pair; if either request fails, onError
        // runs instead and no pair is emitted.
        Observable.zip(
                getSmsBalance(),
                getSmsTemplates(),
                Pair::of
        ).subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Pair<Long, List<String>>>() {
            @Override
            public void onCompleted() {
                // The message field validates when it loses focus; this listener is installed only
                // after both results have arrived.
                smsValue.setOnFocusChangeListener((v, hasFocus) -> {
                    if (!hasFocus) {
                        validate();
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                L.e(error);
                progressHolder.setVisibility(View.GONE);

                AccountManager.INSTANCE.releaseLock();
                isRunning = false;
                dismiss();
                Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(Pair<Long, List<String>> response) {
                progressHolder.setVisibility(View.GONE);

                smsBalance = response.getLeft();
                smsTemplates = response.getRight();

                // Retrofit's body() is null for an unsuccessful response, so a failed balance or
                // template request also ends here and closes the dialog.
                if (smsBalance == null || smsTemplates == null) {
                    Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
                    AccountManager.INSTANCE.releaseLock();
                    isRunning = false;
                    dismiss();
                    return;
                }

                // With no templates the spinner and message stay empty, and validate reports the
                // missing templates.
                if (!smsTemplates.isEmpty()) {
                    templateSpinner.setItem(smsTemplates);
                    templateSpinner.setSelection(0);
                    templateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String template = smsTemplates.get(position);
                            // The message is the template, a newline, then the register URL; e.g.
                            // template "Join us" with key "shop" gives "Join us", a line break,
                            // then the ecom URL with the "shop" subdomain followed by
                            // "/account/register".
                            smsValue.setText(template + "\n" + getRegisterUrl());
                            validate();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            }
        });
    }


    /**
     * The request runs synchronously inside create, so it runs on the io scheduler chosen in init
     * and emits the body as is, which may be null.
     */
    private Observable<Long> getSmsBalance() {
        return Observable.create(subscriber -> {
            try {
                Response<Long> smsResponse = Server.getInstance().getSettingsService().getSmsBalance().execute();
                subscriber.onNext(smsResponse.body());
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    /**
     * Same pattern as getSmsBalance: a synchronous call on the subscribing thread, emitting the
     * body as is.
     */
    private Observable<List<String>> getSmsTemplates() {
        return Observable.create(subscriber -> {
            try {
                Response<List<String>> templateResponse = Server.getInstance().getSettingsService().getSmsTemplates().execute();
                subscriber.onNext(templateResponse.body());
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    /**
     * Appends an empty row at the end and scrolls to it.
     */
    private void incrementQuantity() {
        // Add an empty entry for another mobile number
        smsNumbers.add("");
        adapter.notifyItemInserted(smsNumbers.size() - 1);
        componentList.scrollToPosition(smsNumbers.size() - 1);
    }

    /**
     * Returns an empty string for a blank key; otherwise the ecom URL with urlKey added as a
     * subdomain, followed by "/account/register".
     */
    private String getRegisterUrl() {
        if (StringUtils.isBlank(urlKey)) {
            return "";
        }

        String baseEcomUrl = Utilities.addSubdomain(Server.ecomUrl, urlKey);
        return baseEcomUrl + "/account/register";
    }

    /**
     * Collects one line per failed check; any collected text hides OK and Add and shows the
     * errors, and none restores both buttons and hides the error view.
     */
    private void validate() {
        StringBuilder errorMessagesTxt = new StringBuilder();
        if (StringUtils.isBlank(urlKey)) {
            errorMessagesTxt.append("- Url key is missing\n");
        }

        if (smsBalance <= 0) {
            errorMessagesTxt.append("- Not enough sms balance\n");
        }

        if (smsTemplates == null || smsTemplates.isEmpty()) {
            errorMessagesTxt.append("- Sms templates was not found\n");
        }

        // Checked only when urlKey is set, since a blank key makes the register URL empty.
        if (StringUtils.isNotBlank(urlKey) && !smsValue.getText().toString().contains(getRegisterUrl())) {
            errorMessagesTxt.append("- Sms content doesnt contains register link\n");
        }



        btnOk.setVisibility(View.VISIBLE);
        btnAdd.setVisibility(View.VISIBLE);
        errorMessages.setVisibility(View.GONE);
        if (StringUtils.isNotBlank(errorMessagesTxt.toString())) {
            btnOk.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
            errorMessages.setVisibility(View.VISIBLE);
            errorMessages.setText(errorMessagesTxt.toString());
        }
    }

    private void submit() {
        // The LinkedHashSet drops blank and repeated numbers while keeping entry order; e.g. ["",
        // "123", "456", "123"] gives {123, 456}.
        Set<String> smsNumbersToSend = new LinkedHashSet<>();
        for (String smsNumber : smsNumbers) {
            if (StringUtils.isNotBlank(smsNumber)) {
                smsNumbersToSend.add(smsNumber);
            }
        }

        // With no numbers the method returns, leaving the dialog open and the lock held.
        if (smsNumbersToSend.isEmpty()) {
            return;
        }

        MainActivity.getInstance().showProgressDialog("Sending invites..", false);

        List<SmsMessage> messages = new ArrayList<>();
        for (String phoneNumber : smsNumbersToSend) {
            SmsMessage smsMessage = new SmsMessage();
            smsMessage.setToPhoneNumber(phoneNumber);

            // Append the phone number and its keyed hash to the message link
            String message = smsValue.getText().toString() + "?mobile=" + phoneNumber + "&h=" + StringHasher.hashStringByKey(phoneNumber, "HASH_KEY_PLACEHOLDER");
            // The query suffix lands on the register URL only while that URL stays at the end of
            // the text, where template selection puts it.
            smsMessage.setMessage(message);
            messages.add(smsMessage);
        }

        // All messages go out in one invite request, run on the io scheduler with its result
        // handled on the main thread.
        Observable.<CustomerResponse>create(subscriber -> {
            try {
                Response<CustomerResponse> smsResponse = Server.getInstance().getCustomerService().invite(messages).execute();
                subscriber.onNext(smsResponse.body());
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CustomerResponse>() {
            // Both success and error hide the progress dialog, release the lock, reset isRunning
            // and close the dialog.
            @Override
            public void onCompleted() {
                MainActivity.getInstance().hideProgressDialog();
                AccountManager.INSTANCE.releaseLock();
                isRunning = false;
                dismiss();
            }

            @Override
            public void onError(Throwable error) {
                L.e(error);
                MainActivity.getInstance().hideProgressDialog();
                AccountManager.INSTANCE.releaseLock();
                isRunning = false;
                dismiss();
                Toast.makeText(MainActivity.getInstance(), "Coudnt send sms", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(CustomerResponse response) {
                Toast.makeText(MainActivity.getInstance(), "Invites was sent", Toast.LENGTH_LONG).show();
                if (response != null && response.getCustomer() != null) {
                    Cart.INSTANCE.setOrderCustomer(response.getCustomer());
                }
            }
        });
    }
}
