/*
 * Fetches the custom payment types from the settings service and stores them in the local
 * database; the returned string is always empty and carries no result.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import java.util.List;

import no.obsavik.mobile.pos.data.CustomPaymentType;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.network.Server;

import retrofit2.Call;
import retrofit2.Response;

public class CustomPaymentTypeLoadAsync extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {

        try {

            Call<List<CustomPaymentType>> call = Server.getInstance().getSettingsService().loadCustomPaymentTypes();
            Response<List<CustomPaymentType>> response = call.execute();

            List<CustomPaymentType> customPaymentTypes = response.body();

            // A null or empty list leaves the stored types untouched, so a failed or empty answer
            // does not clear them.
            if (customPaymentTypes != null && customPaymentTypes.size() > 0) {
                DbAPI.updateCustomPaymentTypes(customPaymentTypes);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
