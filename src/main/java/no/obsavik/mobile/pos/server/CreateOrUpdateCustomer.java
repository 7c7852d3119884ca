/*
 * Uploads a customer to the server, marking it active first, and passes a non-null response to
 * MainActivity's server-call handler and then to an optional listener. The static
 * doCustomerRequest makes the blocking call on its own and can be used without the task. The task
 * wraps it so the response is handled on the main thread.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;
import android.util.Log;

import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.CustomerResponse;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

import retrofit2.Call;
import retrofit2.Response;

public class CreateOrUpdateCustomer extends AsyncTask<Customer, Void, CustomerResponse> {

    private CreateOrUpdateCustomerListener listener;

    public CreateOrUpdateCustomer() {}

    /**
     * The listener is stored before starting because onPostExecute reads it after the background
     * work; the plain execute(customer) overload leaves it null.
     */
    public void execute(Customer customer, CreateOrUpdateCustomerListener listener) {
        this.listener = listener;

        execute(customer);
    }

    @Override
    protected CustomerResponse doInBackground(Customer... customers) {
        return doCustomerRequest(customers[0]);
    }

    public static CustomerResponse doCustomerRequest(Customer customer) {
        CustomerResponse customerReturn;

        try {
            customer.setActive(true);

            Call<CustomerResponse> call = Server.getInstance().getCustomerService().uploadCustomer(customer);
            Response<CustomerResponse> serverResponse = call.execute();

            // An exception and a non-success response with no body both give null, which
            // onPostExecute only logs; neither the handler nor the listener is called then.
            customerReturn = serverResponse.body();
        } catch (Exception e) {
            Log.e("CreateNewCustomer", "Failed to create customer", e);

            customerReturn = null;
        }

        return customerReturn;
    }

    @Override
    protected void onPostExecute(CustomerResponse customerResponse) {
        super.onPostExecute(customerResponse);

        if (customerResponse != null) {
            MainActivity.getInstance().getServerCallMethods().createNewCustomerPostExecute(customerResponse);

            if (listener != null) {
                listener.onComplete(customerResponse);
            }
        } else {
            Log.e("CreateNewCustomer", "Failed to create customer: NULL");
        }
    }

    public interface CreateOrUpdateCustomerListener {
        void onComplete(CustomerResponse customerResponse);
    }
}
