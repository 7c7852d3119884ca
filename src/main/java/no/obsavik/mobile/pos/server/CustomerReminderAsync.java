/*
 * Sends a customer reminder to the server for the reminder's customer id. The returned message and
 * the reminder dialog are passed to MainActivity's server-call handler on the main thread, only
 * when a dialog was set through setReturnClass.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import no.obsavik.mobile.pos.data.CustomerReminder;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.dialog.CustomerReminderDialog;

import retrofit2.Call;
import retrofit2.Response;

public class CustomerReminderAsync extends AsyncTask<CustomerReminder, Void, String> {

    /**
     * Stays null when the call throws or the response has no body, and the handler then receives
     * that null; onPostExecute reads it as this.result because its parameter shadows the name.
     */
    private Message result;
    private CustomerReminderDialog returnClass;

    public CustomerReminderAsync(){

    }

    @Override
    protected String doInBackground(CustomerReminder... params) {

        try {

            Call<Message> call = Server.getInstance().getCustomerService().sendCustomerReminder(params[0].getCustomerId(), params[0]);
            Response<Message> response = call.execute();
            result = response.body();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected void onPostExecute(String result) {


        if (returnClass != null) {
            MainActivity.getInstance().getServerCallMethods().getCustomerReminderAsyncPostExecute(this.result, returnClass);
        }
    }

    public void setReturnClass(CustomerReminderDialog returnClass) {
        this.returnClass = returnClass;
    }
}
