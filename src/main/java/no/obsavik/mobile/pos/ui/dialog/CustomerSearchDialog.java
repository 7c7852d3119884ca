/*
 * Shows a customer search for the cart order and lets the user pick, clear, add or edit its
 * customer. onCreateDialog builds the alert view and wires its buttons and the search field, which
 * call the activity's searchCustomer with the trimmed text. onStart registers this dialog with
 * MainActivity and runs a first search using the constructor term. While the dialog is resumed, an
 * event subscription shows a customer updated elsewhere as the current one. If the RFID_MODE
 * parameter contains "C", the NFC reader is stopped when the dialog is built and started again
 * when it is dismissed.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Timer;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.bus.events.OnCustomerUpdatedEvent;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.server.CustomerSearchAsync;
import no.obsavik.mobile.pos.server.CustomerSearchOfflineAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

import rx.Subscription;

public class CustomerSearchDialog extends DialogFragment {

    private View currentCustomerView;
    private TextView currentCustomerName;

    /**
     * Used when the system recreates the fragment; the term is then null, as when the cart title
     * opens the dialog.
     */
    public CustomerSearchDialog() {
    }

    public CustomerSearchDialog(String term) {
        this.term = term;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!Utilities.isScreenLayoutNormal()) {
            try {
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // On layouts other than normal the dialog takes 80% of the screen width, for
                // example 1024 pixels on a 1280-pixel screen. A failure here is printed and the
                // default size is kept.
                int width = (int) (screenWidth * 0.8);
                getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Search results go to the screen's customer search dialog; a dialog the system rebuilt
        // for a recreated screen becomes that dialog here.
        MainActivity.getInstance().setCustomerSearchDialog(this);

        // The first search runs offline when there is no connection or no term, and a null term is
        // passed as an empty string. Only a connected search with a non-blank term goes to the
        // server.
        if (!MainActivity.getInstance().isConnected() || StringUtils.isBlank(term)) {
            new CustomerSearchOfflineAsync().execute(StringUtils.trimToEmpty(term));
        } else {
            new CustomerSearchAsync(StringUtils.trimToEmpty(term)).execute();
        }

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater factory = getActivity().getLayoutInflater();

        final View customerSearchView = factory.inflate(R.layout.customer_search_dialog, null);

        View buttonCancel = customerSearchView.findViewById(R.id.button_cancel);
        if (buttonCancel != null) {
            buttonCancel.setOnClickListener(v -> dismiss());
        }

        View buttonNoCustomer = customerSearchView.findViewById(R.id.button_no_customer);
        // Clearing the customer also clears it from the secondary display. The button is hidden
        // when the cart has no order or no customer, since there is nothing to clear.
        buttonNoCustomer.setOnClickListener(v -> {
            Cart.INSTANCE.setOrderCustomer(null);
            MainActivity.getInstance().sendCustomerToSecondaryDisplay(null);
            this.dismiss();
        });

        if (Cart.INSTANCE.getOrder() == null || Cart.INSTANCE.getOrder().getCustomer() == null)
            buttonNoCustomer.setVisibility(View.GONE);

        // Stopping the reader here pairs with the start in onDismiss, which checks the same
        // parameter.
        if (MainActivity.getInstance().getNfcManager() != null && DbAPI.Parameters.getString("RFID_MODE", "").contains("C")) {
            MainActivity.getInstance().getNfcManager().stop();
        }

        final ProgressBar progress = (ProgressBar) customerSearchView.findViewById(R.id.progressBarCustomerSearch);
        final EditText customerSearchText = (EditText) customerSearchView.findViewById(R.id.customer_search_text);
        final Button customerSearchButton = (Button) customerSearchView.findViewById(R.id.customer_search_button);
        LinearLayout customerListHeader = (LinearLayout) customerSearchView.findViewById(R.id.customer_list_header);
        View buttonEditCustomer = customerSearchView.findViewById(R.id.button_edit_customer);
        View buttonNewCustomer = customerSearchView.findViewById(R.id.button_new_customer);

        // Adding and editing customers need a connection, so both buttons are hidden offline, and
        // the new-customer listener is only set when connected.
        if (!MainActivity.getInstance().isConnected()) {
            buttonEditCustomer.setVisibility(View.GONE);
            buttonNewCustomer.setVisibility(View.GONE);
        } else {
            buttonEditCustomer.setVisibility(View.VISIBLE);
            buttonNewCustomer.setVisibility(View.VISIBLE);
            buttonNewCustomer.setOnClickListener(v -> AddOrUpdateCustomerDialog.addCustomer(MainActivity.getInstance().getSupportFragmentManager()));
        }


        // A non-blank term is shown trimmed in the search field, matching the text used for the
        // first search.
        if (StringUtils.isNotBlank(term)) {
            customerSearchText.setText(StringUtils.trimToEmpty(term));
        }

        currentCustomerView = customerSearchView.findViewById(R.id.current_customer_view);
        currentCustomerName = (TextView) customerSearchView.findViewById(R.id.text_customer_name);

        // The current customer row is shown only when the order has a customer. Otherwise its
        // visibility comes from the layout until a customer updated event arrives.
        if (Cart.INSTANCE.getOrder() != null && Cart.INSTANCE.getOrder().getCustomer() != null) {
            currentCustomerView.setVisibility(View.VISIBLE);
            currentCustomerName.setText(Cart.INSTANCE.getOrder().getCustomer().getName());
        }

        if (customerListHeader != null) {
            customerListHeader.setVisibility(View.GONE);
        }

        if (progress != null) {
            progress.setVisibility(View.GONE);
        }

        // Edit is only reachable while connected; without an order or customer it opens the form
        // for a new customer.
        buttonEditCustomer.setOnClickListener(v -> AddOrUpdateCustomerDialog.updateCustomer(getFragmentManager(), Cart.INSTANCE.getOrder() != null ? Cart.INSTANCE.getOrder().getCustomer() : null));

        if (customerSearchButton != null) {
            // The button hides itself and shows progress while searching, and records in localMode
            // whether this search ran without a connection.
            customerSearchButton.setOnClickListener(view -> {
                customerSearchButton.setVisibility(View.GONE);
                if (progress != null) {
                    progress.setVisibility(View.VISIBLE);
                }
                localMode = !MainActivity.getInstance().isConnected();
                MainActivity.getInstance().getServerCallMethods().searchCustomer(customerSearchText.getText().toString().trim());
                customerSearchText.requestFocus();
            });
        }

        // Three key codes also start a search with the trimmed text and are consumed. Unlike the
        // button, this path leaves the button visible and localMode unchanged, and all other keys
        // pass through.
        customerSearchText.setOnKeyListener((view, keyCode, keyEvent) -> {
            switch (keyCode) {
                case 23:
                case 66:
                case 160: {
                    progress.setVisibility(View.VISIBLE);
                    MainActivity.getInstance().getServerCallMethods().searchCustomer(customerSearchText.getText().toString().trim());
                    customerSearchText.requestFocus();
                    return true;
                }
            }
            return false;
        });

        customerSearchText.requestFocus();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setView(customerSearchView);

        AlertDialog dialog = alertDialogBuilder.create();
        // The soft keyboard is forced visible unless the USE_SOFTWARE_KEYBOARD parameter is false;
        // the parameter defaults to true.
        if (DbAPI.Parameters.getBoolean("USE_SOFTWARE_KEYBOARD", true))
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    private Subscription customerUpdateListener;

    @Override
    public void onResume() {
        super.onResume();
        // The subscription is opened on resume and closed on pause, so the current-customer views
        // are only updated while the dialog is in the foreground.
        customerUpdateListener = EventBus.getInstance().register(OnCustomerUpdatedEvent.class).subscribe(customerUpdatedEvent -> {
            currentCustomerView.setVisibility(View.VISIBLE);
            currentCustomerName.setText(customerUpdatedEvent.getCustomer().getName());
        });
    }

    @Override
    public void onPause() {
        if (customerUpdateListener != null) customerUpdateListener.unsubscribe();
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A screen being destroyed has stopped its reader and is gone from getInstance.
        if (MainActivity.getInstance() != null && MainActivity.getInstance().getNfcManager() != null && DbAPI.Parameters.getString("RFID_MODE", "").contains("C")) {
            MainActivity.getInstance().getNfcManager().start();
        }
    }

    public boolean isLocalMode() {
        return localMode;
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    /**
     * localMode starts true, so it reports local mode until a button search overwrites it.
     */
    private boolean localMode = true;

    private String term = null;

    private final Timer timer = new Timer();

    private final long DELAY = 1000L;

}
