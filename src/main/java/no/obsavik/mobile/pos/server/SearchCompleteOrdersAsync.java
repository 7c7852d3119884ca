/*
 * Searches completed orders on the server and, when parallel sync is enabled, merges in completed
 * orders stored locally that have not been sent yet. The list then goes to the order search dialog
 * through the main activity. The search runs in doInBackground, and the orderResults field carries
 * the result to onPostExecute. setReturnClass must be called before the task finishes, or the
 * result is dropped.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.dialog.OrderSearchDialog;

public class SearchCompleteOrdersAsync extends AsyncTask<String, Void, String> {

    private OrderSearchDialog returnClass;

    /**
     * Stays null if the server call throws or returns no body and no local orders are merged.
     */
    List<OrderPointer> orderResults = null;

    @Override
    protected String doInBackground(String... params) {
        try {
            String shopId = AccountManager.INSTANCE.getAccount().getShopId();
            String text = params[0];
            String posId = params[1];
            String fromDate = params[2];
            String toDate = params[3];
            String fromIndex = params[4];
            String size = params[5];
            String sortBy = params[6];
            String sortOrder = params[7];

            orderResults = Server.getInstance().getOrderService().searchOrders(text, fromDate, toDate, posId, sortBy, sortOrder, fromIndex, size).execute().body();
            String currentPosId = null;
            if (AccountManager.INSTANCE.getSavedPos() != null)
                currentPosId = AccountManager.INSTANCE.getSavedPos().getId();
            else
                currentPosId = "";

            // Local unsent orders are added only for a search with no text that covers either
            // every point-of-sale unit or this device's own. For example, a posId naming another
            // unit skips the merge.
            if (AppConfig.getState().isParallelSync()  && TextUtils.isEmpty(text) && (TextUtils.isEmpty(posId) || posId.equals(currentPosId))) {
                if (orderResults == null)
                    orderResults = new ArrayList<>();

                orderResults.addAll(DbAPI.getNotSentCompletedOrders(shopId, fromDate, toDate, fromIndex, size, sortBy, sortOrder));

                // newest first, ties broken by alternative id
                Collections.sort(orderResults, (left, right) -> {
                    // The comparator compares by date and falls back to alternativeId on ties,
                    // then negates the result, so orders with the same date come out with the
                    // larger alternativeId first.
                    int diff = left.date.compareTo(right.date) == 0 ? left.alternativeId.compareTo(right.alternativeId) : left.date.compareTo(right.date);
                    return diff * -1;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (returnClass != null)
            MainActivity.getInstance().getServerCallMethods().getOrderSearchAsyncPostExecute(orderResults, returnClass);
    }

    public void setReturnClass(OrderSearchDialog returnClass) {
        this.returnClass = returnClass;
    }

}
