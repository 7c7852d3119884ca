/*
 * Searches customers by a term on the server and publishes the hits to the main shell's customer
 * results. When connected and the server finds nothing, it retries the same term through
 * CustomerSearchIntouchAsync and publishes what that returns. When not connected, it hands the
 * term to CustomerSearchOfflineAsync instead. The search dialog is switched out of local mode only
 * on the connected path.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

import retrofit2.Call;
import retrofit2.Response;
import rx.Observer;

public class CustomerSearchAsync extends AsyncTask<Void, Void, List<Customer>> {

    private final String termString;

    public CustomerSearchAsync(String termString) {
        this.termString = termString;
    }

    @Override
    protected List<Customer> doInBackground(Void... voids) {

        List<Customer> result = null;

        try {
            Call<List<Customer>> call = Server.getInstance().getCustomerService().searchCustomers(termString);
            Response<List<Customer>> response = call.execute();

            result = response.body();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed call or a null body becomes an empty list, so onPostExecute can call isEmpty
        // without a null check, and an error leads into the fallback search.
        if (result == null) {
            result = new ArrayList<>();
        }

        return result;
    }

    @Override
    protected void onPostExecute(List<Customer> customers) {
        if (MainActivity.getInstance().isConnected()) {
            MainActivity.getInstance().getMainShell().getCustomerSearchDialog().setLocalMode(false);
            if (customers.isEmpty()) {
                // The fallback result arrives through onNext; an error there is only logged, which
                // leaves the previous results in place and skips the post-execute handler.
                CustomerSearchIntouchAsync.search(termString).subscribe(new Observer<List<Customer>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("IntouchSearch", e.getMessage(), e);
                    }

                    @Override
                    public void onNext(List<Customer> customers) {
                        MainActivity.getInstance().getMainShell().setCustomerResults(customers);
                        MainActivity.getInstance().getServerCallMethods().customerSearchAsyncPostExecute();
                    }
                });
            } else {
                MainActivity.getInstance().getMainShell().setCustomerResults(customers);
                MainActivity.getInstance().getServerCallMethods().customerSearchAsyncPostExecute();
            }
        } else {
            CustomerSearchOfflineAsync cso = new CustomerSearchOfflineAsync();
            cso.execute(termString);
        }
    }
}
