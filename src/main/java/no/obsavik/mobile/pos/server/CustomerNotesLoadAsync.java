/*
 * Fetches the notes for the first parameter from the customer service and hands them to a notes
 * dialog, hiding its progress bar and filling its adapter. Without a caller set through setCaller
 * before the task completes, the notes are fetched and then dropped.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.data.CustomerNote;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.dialog.CustomerNotesDialog;

import retrofit2.Call;
import retrofit2.Response;

public class CustomerNotesLoadAsync extends AsyncTask<String, Void, String> {

    /**
     * Starts as an empty list, so a request that throws gives the dialog no notes instead of null;
     * a non-success response still replaces it with null.
     */
    List<CustomerNote> customerNotes = new ArrayList<>();
    String termString;
    CustomerNotesDialog caller;

    public CustomerNotesLoadAsync(){

    }

    @Override
    protected String doInBackground(String... params) {

        termString = params[0];

        try {

            Call<List<CustomerNote>> call = Server.getInstance().getCustomerService().loadCustomerNotes(params[0]);
            Response<List<CustomerNote>> response = call.execute();
            customerNotes = response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (caller != null) {
            caller.getProgressBar().setVisibility(View.GONE);
            caller.setupAdapter(customerNotes);
        }
    }

    public void setCaller(CustomerNotesDialog caller) {
        this.caller = caller;
    }
}
