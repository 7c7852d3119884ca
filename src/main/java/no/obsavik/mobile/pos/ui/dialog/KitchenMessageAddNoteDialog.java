/*
 * Collects a free-text kitchen note and sends it with the current order's area, table and
 * customer. onCreateDialog inflates the layout, finds the views and wires the Cancel, OK and
 * Template buttons. onStart then builds a fresh PosEventMessage from the active order, shows or
 * hides the area and table row, and opens the template picker straight away when templates exist.
 * OK stores the typed note, prints it through PrintService and records a MESSAGE_CREATED event.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.data.PosEventMessage;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.activity.util.MainTopBarMenu;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

public class KitchenMessageAddNoteDialog extends DialogFragment {

    LinearLayout areaTablePanel;
    TextView areaText;
    TextView tableText;
    EditText noteText;
    PosEventMessage message;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onStart() {
        super.onStart();

        if (!Utilities.isScreenLayoutNormal()) {
            try {
                // On larger screens the width is a fixed 700 px rather than a share of the display
                // width.
                getDialog().getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The message is rebuilt on every onStart from the current order; with no active order,
        // all of its ids stay unset.
        message = new PosEventMessage();
        Order order;
        if (Cart.INSTANCE.hasActiveOrder()) {
            order = Cart.INSTANCE.getOrder();
            message.setOrderUuid(order.getUuid());
            message.setAreaId(order.getArea());
            message.setTableId(order.getTable());
            // A missing customer leaves customerId null.
            message.setCustomerId(order.getCustomer() != null ? order.getCustomer().getId() : null);
        }

        // The row appears only for a table id above zero; a table of 0 or null hides it.
        if (message.getTableId() != null && message.getTableId() > 0) {
            areaText.setText(String.valueOf(message.getAreaId()));
            tableText.setText(String.valueOf(message.getTableId()));
            areaTablePanel.setVisibility(View.VISIBLE);
        } else {
            areaTablePanel.setVisibility(View.GONE);
        }

        // When templates are available, the picker opens on top at once, and a chosen template
        // replaces the note text.
        if (!DbAPI.getKitchenMessageTemplates().isEmpty()) {

            KitchenMessageTemplateDialog d = new KitchenMessageTemplateDialog();
            d.setListener(template -> getNoteText().setText(template));
            // This runs on every onStart, so the picker opens again each time the dialog starts.
            d.show(MainActivity.getInstance().getSupportFragmentManager(), "kitchenmessagetemplate");
        }
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.kitchen_message_add_note_dialog, null);

        view.findViewById(R.id.button_line_note_cancel).setOnClickListener(v -> {
            // The keyboard is hidden before dismiss, while getDialog() still has a focused view
            // that supplies the window token.
            hideKeyboard();
            dismiss();

            // In restaurant mode, when a quick launch fragment exists, cancelling switches the top
            // bar back to the browse view.
            if (AppConfig.getState().isRestaurant() && MainActivity.getInstance().getQuickLaunchFragment() != null) {
                MainTopBarMenu.getInstance().toggleBrowseView();
            }
        });

        view.findViewById(R.id.button_line_note_ok).setOnClickListener(v -> {
            // The note is read when OK is tapped and stored in the message object that onStart
            // created.
            message.setNote(noteText.getText().toString());
            hideKeyboard();
            dismiss();
            // Printing is requested before the event is recorded, and both use the same message
            // object.
            PrintService.sendEventMessage(MainActivity.getInstance().getApplicationContext(), message, AppConfig.getState().getShop());
            EventAPI.messageEvent(PosEventAction.MESSAGE_CREATED, message);
        });

        view.findViewById(R.id.button_line_note_template).setOnClickListener(v -> {
            KitchenMessageTemplateDialog d = new KitchenMessageTemplateDialog();
            d.setListener(template -> getNoteText().setText(template));
            d.show(MainActivity.getInstance().getSupportFragmentManager(), "kitchenmessagetemplate");
        });

        // The views are looked up here, before onStart fills them, and onStart depends on this
        // order.
        areaTablePanel = (LinearLayout) view.findViewById(R.id.area_table_panel);
        areaText = (TextView) view.findViewById(R.id.areaText);
        tableText = (TextView) view.findViewById(R.id.tableText);
        noteText = (EditText) view.findViewById(R.id.noteText);

        builder.setView(view);
        return builder.create();
    }

    protected void hideKeyboard() {
        try {
            // Nothing happens when no view in the dialog has focus; any error is printed and
            // ignored.
            View view = getDialog().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) MainActivity.getInstance().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the template listeners to write the chosen template into the note field.
     */
    public EditText getNoteText() {
        return noteText;
    }
}
