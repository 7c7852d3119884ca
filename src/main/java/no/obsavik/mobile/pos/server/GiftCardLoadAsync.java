package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import no.obsavik.mobile.pos.data.Prepaid;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

/**
 * Loads a gift card by the issuing shop's code and the card number, then offers to pay with it.
 */
public class GiftCardLoadAsync extends AsyncTask<String, Void, Prepaid> {

    @Override
    protected Prepaid doInBackground(String... params) {
        try {
            return Server.getInstance().getPrepaidService().loadGiftCard(params[0], params[1]).execute().body();
        } catch (Exception e) {
            L.e(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Prepaid prepaid) {
        // Like the SK loader, the dialog is shown with a null prepaid when loading failed.
        MainActivity.getInstance().getNumpadPayFragment().showPayWithGiftCardDialog(prepaid);
    }
}
