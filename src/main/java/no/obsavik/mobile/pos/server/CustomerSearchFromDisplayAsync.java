/*
 * Resolves a customer from a phone number and an email, searching first by phone and then by email
 * and taking the first server hit. Back on the main thread, and only while connected, a found
 * customer whose phone or email differs is updated and uploaded; otherwise it is put on the cart
 * and sent to the secondary display. With no hit, a phone number is tried through
 * CustomerSearchIntouchAsync. Failing that, a new customer built from the phone and email is
 * uploaded. Nothing happens while not connected.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import retrofit2.Call;
import retrofit2.Response;
import rx.Observer;

public class CustomerSearchFromDisplayAsync extends AsyncTask<String, Void, Customer> {

    private String phone = "";
    private String email = "";

    /**
     * params[0] is the phone and params[1] the email; the fields keep them for onPostExecute and
     * the helper methods.
     */
    @Override
    protected Customer doInBackground(String... params) {
        phone = params[0];
        email = params[1];

        Customer customer = null;
        if (!TextUtils.isEmpty(phone)) {
            customer = findCustomer(phone);
        }

        if (customer == null && !TextUtils.isEmpty(email)) {
            customer = findCustomer(email);
        }

        return customer;
    }

    /**
     * A search error and an empty result both return null, so the caller moves on to the email
     * search.
     */
    private Customer findCustomer(String term) {
        try {
            Call<List<Customer>> call = Server.getInstance().getCustomerService().searchCustomers(term);
            Response<List<Customer>> response = call.execute();

            List<Customer> customersResult = response.body();

            if (customersResult != null && customersResult.size() > 0) {
                return customersResult.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Customer customer) {
        if (MainActivity.getInstance().isConnected()) {
            if (customer != null) {
                // updateCustomer changes the customer before this check; a changed customer is
                // given the current account's shop id and uploaded, and is not put on the cart
                // here.
                if (updateCustomer(customer)) {
                    customer.setShopId(AccountManager.INSTANCE.getAccount().getShopId());
                    if (!TextUtils.isEmpty(phone)){
                        String customerFirstName = customer.getFirstName();
                        // A first name that is blank or contains "@", such as one copied from an
                        // email, is replaced by the phone number before the upload.
                        if (TextUtils.isEmpty(customerFirstName) || customerFirstName.contains("@")){
                            customer.setFirstName(phone);
                        }
                    }
                    new CreateOrUpdateCustomer().execute(customer);
                } else {
                    Cart.INSTANCE.setOrderCustomer(customer);
                    MainActivity.getInstance().sendCustomerToSecondaryDisplay(customer);
                }
            } else if (!TextUtils.isEmpty(phone)) {
                CustomerSearchIntouchAsync.search(phone).subscribe(new Observer<List<Customer>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("IntouchSearch", e.getMessage(), e);
                    }

                    @Override
                    public void onNext(List<Customer> customers) {
                        // Only an exact match between the phone and the mobile field counts; hits
                        // with other numbers lead to a new customer being created.
                        Customer customer = getCustomerMatch(customers, phone);

                        if (customer != null) {
                            new CreateOrUpdateCustomer().execute(customer);
                        } else {
                            createNewCustomerFromPhoneAndEmail();
                        }
                    }
                });
            } else {
                createNewCustomerFromPhoneAndEmail();
            }
        }
    }

    private void createNewCustomerFromPhoneAndEmail() {
        // With both phone and email empty nothing is created; the first name is the phone, or the
        // email when there is no phone.
        if (!phone.isEmpty() || !email.isEmpty()) {
            Customer customer = new Customer();
            customer.setShopId(AccountManager.INSTANCE.getAccount().getShopId());
            if (!phone.isEmpty()){
                customer.setFirstName(phone);
            } else if (!email.isEmpty()){
                customer.setFirstName(email);
            }
            customer.setMobile(phone);
            customer.setEmail(email);

            new CreateOrUpdateCustomer().execute(customer);
        }
    }

    private Customer getCustomerMatch(List<Customer> customers, String phone) {
        for (Customer customer : customers) {
            if (phone.equals(customer.getMobile())) {
                return customer;
            }
        }
        return null;
    }

    /**
     * The phone is compared ignoring case and the email with case; an email that differs only in
     * letter case still counts as a change and causes an upload.
     */
    private boolean updateCustomer(Customer customer) {
        boolean didUpdate = false;

        if (!TextUtils.isEmpty(phone) && !phone.equalsIgnoreCase(customer.getMobile())) {
            Log.d("TEST", "Customer phone update");
            customer.setMobile(phone);
            didUpdate = true;
        }

        if (!TextUtils.isEmpty(email) && !email.equals(customer.getEmail())) {
            Log.d("TEST", "Customer email update");
            customer.setEmail(email);
            didUpdate = true;
        }

        return didUpdate;
    }
}
