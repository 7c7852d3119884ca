package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

public class LoadCompleteOrderByIDAsync extends AsyncTask<String, Void, Object> {

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
