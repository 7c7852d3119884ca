package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.data.Prepaid;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

/**
 * Gift cards issued between two dates (yyyy-MM-dd), optionally with a number; the hits go to the
 * open gift card lookup dialog.
 */
public class GetPrepaidsAsync extends AsyncTask<String, Void, List<Prepaid>> {

    @Override
    protected List<Prepaid> doInBackground(String... params) {
        List<Prepaid> prepaids = null;
        try {
            prepaids = Server.getInstance().getPrepaidService().searchPrepaids(params[0], params[1], params.length > 2 ? params[2] : null).execute().body();
        } catch (Exception e) {
            L.e(e);
        }
        return prepaids != null ? prepaids : new ArrayList<>();
    }

    @Override
    protected void onPostExecute(List<Prepaid> prepaids) {
        if (MainActivity.getInstance().getGiftcardLookupDialog() != null) {
            MainActivity.getInstance().getGiftcardLookupDialog().updateNewResults(prepaids);
        }
    }
}
