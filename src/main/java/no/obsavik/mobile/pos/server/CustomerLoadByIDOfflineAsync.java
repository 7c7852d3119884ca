/*
 * Reads a customer from the local database on a background thread, using the second parameter as
 * the customer id; it returns null when no parameters are given or the lookup throws.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.db.DbAPI;

public class CustomerLoadByIDOfflineAsync extends AsyncTask<String, Void, Customer> {

    @Override
    protected Customer doInBackground(String... params) {
        Customer customer = null;

        try {

            if (params != null && params.length > 0) {
                customer = DbAPI.getCustomer(params[1]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return customer;
    }
}
