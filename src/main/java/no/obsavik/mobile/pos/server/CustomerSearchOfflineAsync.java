package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

/**
 * Offline counterpart of CustomerSearchAsync: searches the local customer table.
 */
public class CustomerSearchOfflineAsync extends AsyncTask<String, Void, List<Customer>> {

    @Override
    protected List<Customer> doInBackground(String... params) {
        try {
            return DbAPI.searchCustomers(params[0]);
        } catch (Exception e) {
            L.e(e);
            return new ArrayList<>();
        }
    }

    @Override
    protected void onPostExecute(List<Customer> customers) {
        MainActivity.getInstance().getMainShell().getCustomerSearchDialog().setLocalMode(true);
        MainActivity.getInstance().getMainShell().setCustomerResults(customers);
        MainActivity.getInstance().getServerCallMethods().customerSearchAsyncPostExecute();
    }
}
