/*
 * Truncates stored orders in the background and deletes each returned order from the server's
 * parked orders. The deletion happens only when the app is connected with server parking on, or
 * when it is in workshop mode. A static flag set under a lock makes a task return early while
 * another has claimed it, and every path returns true.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import java.util.List;

import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;

public class TruncateOrdersAsync extends AsyncTask<String, Void, Boolean> {

    private static final Object lock = new Object();

    public static boolean isRunning;

    @Override
    protected Boolean doInBackground(String... params) {
        // The check and the set happen together under the lock, so two tasks cannot both see false
        // and both go ahead.
        synchronized (lock) {
            if (isRunning) {
                return true;
            } else {
                isRunning = true;
            }
        }

        if ((MainActivity.getInstance().isConnected() && AppConfig.getState().isParkOnServer())
                || AppConfig.getState().isWorkshop()) {

            List<Order> orders = DbAPI.truncateOrders();
            // A null list from truncateOrders means there is nothing to delete on the server.
            if (orders == null) return true;

            for (Order o : orders) {
                MainActivity.getInstance().getServerCallMethods().deleteParkedOrder(o);
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        isRunning = false;
    }

}
