/*
 * Runs a full data sync and then sends unsent events, both on one background thread, and reports a
 * single combined result to a listener. It first polls until neither SynchronizeDataAsync nor
 * SendEventsAsync has its static running flag set, so it does not start its own pass while another
 * is active.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

public class PushDataForCashCountAsync extends AsyncTask<String, Void, Boolean> {

    private SynchronizeDataAsync.SynchronizeDataListener syncListener;

    public void execute(SynchronizeDataAsync.SynchronizeDataListener listener) {
        syncListener = listener;
        execute(new String[0]);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean success = true;
        try {
            // wait until any running sync has finished
            while (SynchronizeDataAsync.isRunning || SendEventsAsync.isRunning) {
                Thread.sleep(1000);
            }

            SynchronizeDataAsync task = new SynchronizeDataAsync();
            success = task.sync();

            SendEventsAsync eventsAsync = new SendEventsAsync();
            // Events are sent even when the data sync failed, and a failure in either step makes
            // the result false.
            if (!eventsAsync.sync())
                success = false;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The listener is called with the result, whether the sync succeeded or failed.
        if (result) {
            syncListener.onSyncComplete(result);
        } else {
            syncListener.onSyncComplete(false);
        }
    }
}
