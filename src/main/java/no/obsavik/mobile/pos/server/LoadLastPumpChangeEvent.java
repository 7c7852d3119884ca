/*
 * Runs a background task whose doInBackground returns null, so the listener stored by
 * executeInBackground gets null on the main thread when the task finishes. The listener is set
 * before the task is queued on the shared thread pool, so onPostExecute can see it.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import no.obsavik.mobile.pos.data.PosPumpChangeEvent;

public class LoadLastPumpChangeEvent extends AsyncTask<String, Void, PosPumpChangeEvent> {

    public interface LoadLastPumpChangeEventListener {
        void onComplete(PosPumpChangeEvent posPumpChangeEvent);
    }

    LoadLastPumpChangeEventListener listener = null;

    @Override
    protected PosPumpChangeEvent doInBackground(String... params) {

        return null;
    }

    public void executeInBackground(LoadLastPumpChangeEventListener listener, String... params) {
        this.listener = listener;

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected void onPostExecute(PosPumpChangeEvent posPumpChangeEvent) {
        super.onPostExecute(posPumpChangeEvent);

        if (listener != null) {
            listener.onComplete(posPumpChangeEvent);
        }
    }
}
