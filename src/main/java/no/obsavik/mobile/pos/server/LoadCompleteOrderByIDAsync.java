package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.dialog.OrderSearchSelectionDialog;

/**
 * Loads a completed order by its key (shop id followed by order number) from the back office and
 * opens it in the order search selection.
 */
public class LoadCompleteOrderByIDAsync extends AsyncTask<String, Void, Order> {

    private DialogFragment searchDialog;

    public void setSearchDialog(DialogFragment searchDialog) {
        this.searchDialog = searchDialog;
    }

    @Override
    protected Order doInBackground(String... params) {
        try {
            return Server.getInstance().getOrderService().loadOrderByKey(params[0]).execute().body();
        } catch (Exception e) {
            L.e(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Order order) {
        if (order == null) {
            Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_SHORT).show();
            return;
        }
        OrderSearchSelectionDialog dialog = new OrderSearchSelectionDialog();
        dialog.setup(searchDialog, order);
        dialog.show(MainActivity.getInstance().getSupportFragmentManager(), "details");
    }
}
