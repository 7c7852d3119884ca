/*
 * Sends one reconciliation to the server's sync service in the background. It is marked as sent
 * locally only when the reply's result is OK, so a null body, any other result or an exception
 * leaves it unmarked. The return value is always an empty string.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import java.util.ArrayList;

import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.Reconciliation;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.response.StatusResponse;

import retrofit2.Call;
import retrofit2.Response;

public class SendReconciliationAsync extends AsyncTask<Reconciliation, Void, String> {
  ArrayList<Product> results = null;


  @Override
  protected String doInBackground(Reconciliation... recons) {

    try {
      Reconciliation reconciliation = recons[0];

      Call<StatusResponse<Message>> call = Server.getInstance().getSyncService().syncReconciliation(reconciliation);
      Response<StatusResponse<Message>> response  = call.execute();

      // A non-2xx reply has a null body under Retrofit, so it counts as not sent.
      if(response.body() != null && response.body().getResult() == Message.OK) {
        DbAPI.markReconciliationAsSent(reconciliation.getShopId(),reconciliation.getId());
      }

      return  "";
    } catch (Exception e) {
      L.e(e);
    }

    return "";
  }


}
