package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.server.OrderReceiptCopyPrintedAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

/**
 * A completed order found by a search: its lines and total, and what can be done with it — print
 * a copy of the receipt, take its goods back, or see its events.
 */
public class OrderSearchSelectionDialog extends DialogFragment {

    private DialogFragment searchDialog;
    private Order order;

    /**
     * Call before showing; with a null order the dialog is empty and its buttons do nothing.
     */
    public void setup(DialogFragment searchDialog, Order order) {
        this.searchDialog = searchDialog;
        this.order = order;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder text = new StringBuilder();
        if (order != null) {
            for (OrderLine line : order.getLines()) {
                // One row per line: quantity, text and line total.
                text.append(line.getQuantity()).append(" x ").append(line.getText()).append("  ").append(line.getLineTotal()).append('\n');
            }
            text.append('\n').append(getString(R.string.total)).append(": ").append(order.getAmount());
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(order != null ? getString(R.string.order_number, String.valueOf(order.getRemoteId())) : "")
                .setMessage(text.toString())
                .setPositiveButton(R.string.print_copy, (d, w) -> printCopy())
                .setNeutralButton(R.string.return_order, (d, w) -> returnOrder())
                .setNegativeButton(R.string.close, null)
                .create();
    }

    private void printCopy() {
        if (order == null) {
            return;
        }
        PrintService.sendToPrinter(MainActivity.getInstance(), order, AppConfig.getState().getShop(), !MainActivity.getInstance().workOnline(),
                null, null, true, false, false);
        // The copy is reported only for orders with a remote id above 0, and only when working
        // online.
        if (order.getRemoteId() > 0 && MainActivity.getInstance().workOnline()) {
            new OrderReceiptCopyPrintedAsync().execute(String.valueOf(order.getRemoteId()));
        }
    }

    /**
     * The order's lines come back into a new cart order with negative quantities.
     */
    private void returnOrder() {
        if (order == null) {
            return;
        }
        // The return goes into a fresh cart order that keeps the original customer.
        Order returnOrder = Cart.INSTANCE.createNewEmptyOrderInCart();
        returnOrder.setCustomer(order.getCustomer());
        for (OrderLine line : order.getLines()) {
            OrderLine copy = OrderLine.copy(line);
            // Resetting the id to 0 detaches the copy from the original line.
            copy.setLineId(0);
            // Quantity is negated, e.g. 2 becomes -2, and the line total is recalculated from it.
            copy.setQuantity(line.getQuantity().multiply(Decimal.NEGATIVE_ONE));
            copy.recalculate();
            returnOrder.addOrderLine(copy);
        }
        returnOrder.recalculate();
        DbAPI.saveOrUpdate(returnOrder);
        MainActivity.getInstance().getCartFragment().refreshCart();
        // The search dialog closes too; isAdded keeps one that is already gone from being
        // dismissed.
        if (searchDialog != null && searchDialog.isAdded()) {
            searchDialog.dismiss();
        }
    }
}
