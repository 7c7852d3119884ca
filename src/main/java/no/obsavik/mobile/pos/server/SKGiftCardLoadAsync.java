/*
 * Loads a prepaid gift card from the server on a background thread and passes it to the
 * pay-with-gift-card dialog of the numpad pay fragment.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import no.obsavik.mobile.pos.data.Prepaid;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

public class SKGiftCardLoadAsync extends AsyncTask<String, Void, Prepaid> {

    @Override
    protected Prepaid doInBackground(String... params) {
        Prepaid prepaid = null;
        try {
            // The third parameter is passed first; on any failure prepaid stays null and the
            // dialog receives null.
            prepaid = Server.getInstance().getPrepaidService().loadSKGiftCard(params[2],params[0], params[1]).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return prepaid;
    }

    @Override
    protected void onPostExecute(Prepaid prepaid) {
        super.onPostExecute(prepaid);
        MainActivity.getInstance().getNumpadPayFragment().showPayWithGiftCardDialog(prepaid);
    }
}
