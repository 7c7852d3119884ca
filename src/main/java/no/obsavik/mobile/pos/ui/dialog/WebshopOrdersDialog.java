/*
 * Lets the user pick one of the webshop orders held by MainActivity and load it in full.
 * onCreateDialog binds the views, reads the order list, wires the list and buttons, and calls
 * showList, which shows either the list or a text saying there are no orders. A click on a row
 * stores it in selectedOrder and enables Load. Load starts an async fetch of that order by uuid
 * when online, records the print date, refreshes the webshop status and closes the dialog.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.server.LoadCompleteOrderByUUIDAsync;
import no.obsavik.mobile.pos.server.LoadWebshopOrdersForPrintAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.WebshopOrderListAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class WebshopOrdersDialog extends DialogFragment {

    ProgressBar progressBar;
    TextView noOrdersAvailable;
    LinearLayout listHeader;
    ListView orderList;
    Button buttonCancel;
    Button buttonLoad;

    /**
     * Non-null exactly while Load is enabled, since the click handler sets both together.
     */
    OrderPointer selectedOrder = null;

    /**
     * Read once in onCreateDialog and handed to the adapter in showList.
     */
    List<OrderPointer> orders;

    public WebshopOrdersDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.webshop_orders_dialog, null);

        ButterKnife.inject(this, view);

        orders = MainActivity.getInstance().getWebshopOrders();

        orderList.setOnItemClickListener((parent, v, position, id) -> {
            // A null item clears the selection and disables Load. The adapter is told in either
            // case, so its highlight follows the click.
            OrderPointer clicked = (OrderPointer) parent.getItemAtPosition(position);

            if (clicked != null) {
                selectedOrder = clicked;
                buttonLoad.setEnabled(true);
                buttonLoad.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.style_color_accent));
            }
            else {
                selectedOrder = null;
                buttonLoad.setEnabled(false);
                buttonLoad.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.disabledViewGray));
            }

            ((WebshopOrderListAdapter)orderList.getAdapter()).setSelectedItem(clicked);
        });

        buttonCancel.setOnClickListener((View view1) -> dismiss());

        buttonLoad.setOnClickListener((View view1) -> {
            // With no selection, the button only closes the dialog.
            if (selectedOrder != null) {
                if (MainActivity.getInstance().isConnected()) {
                    // When offline, only a toast is shown, but the print date and webshop status
                    // below are still updated.
                    LoadCompleteOrderByUUIDAsync loadAsync = new LoadCompleteOrderByUUIDAsync();
                    loadAsync.setSearchDialog(WebshopOrdersDialog.this);
                    loadAsync.execute(selectedOrder.uuid);
                } else {
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                }

                LoadWebshopOrdersForPrintAsync.updateLastDateForPrint();
                MainActivity.getInstance().refreshWebshopStatus();
            }
            dismiss();
        });

        // Load starts disabled and grey until a row is clicked.
        buttonLoad.setEnabled(false);
        buttonLoad.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.disabledViewGray));

        showList();

        builder.setView(view);

        return builder.create();
    }


    @Override
    public void onStart() {
        super.onStart();
        try {
            // On screens whose layout is not normal, the width is set to 80 percent of the display
            // (for example 1200 px gives 960 px) and the height wraps its content. Layout errors
            // are only printed.
            if (!Utilities.isScreenLayoutNormal()) {
                try {
                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
                    getDialog().getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private void showList() {
        // Both are hidden first and shown again only when there are orders, so a null or empty
        // list leaves just the no-orders text.
        buttonLoad.setVisibility(View.GONE);
        listHeader.setVisibility(View.GONE);

        if (orders == null || orders.isEmpty()) {

            noOrdersAvailable.setVisibility(View.VISIBLE);
            listHeader.setVisibility(View.GONE);
            buttonLoad.setVisibility(View.GONE);

        } else {
            noOrdersAvailable.setVisibility(View.GONE);
            listHeader.setVisibility(View.VISIBLE);
            buttonLoad.setVisibility(View.VISIBLE);

            // Only this branch sets an adapter, so rows, and with them the click handler's cast of
            // getAdapter, exist only when there are orders.
            WebshopOrderListAdapter adapter = new WebshopOrderListAdapter(MainActivity.getInstance(), 0, orders);
            orderList.setAdapter(adapter);
        }
    }
}
