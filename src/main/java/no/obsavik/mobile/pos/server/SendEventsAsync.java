/*
 * Uploads queued point-of-sale events from the local event store to the server and deletes each
 * event once the server accepts its batch. The static isRunning flag is checked and set under a
 * shared lock, so only one sync pass can enter at a time across instances, and other sync tasks
 * poll the same flag. It can run as a task on the thread pool with a listener, or sync() can be
 * called directly on the caller's thread.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.PosEventDTO;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

public class SendEventsAsync extends AsyncTask<String, Void, Boolean> {

    public static boolean isRunning = false;

    private SynchronizeDataAsync.SynchronizeDataListener syncListener;

    /**
     * Remains OK unless the server rejects a batch. A null body is stored as null, and then no
     * toast is shown.
     */
    private Message response = Message.OK;

    private static final Object lock = new Object();

    public void executeInBackground(SynchronizeDataAsync.SynchronizeDataListener listener, String... params) {
        syncListener = listener;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return sync();
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (syncListener != null)
            syncListener.onSyncComplete(result);

        if (response != null) {
            switch (response) {
                case OK:
                    break;
                default:
                    MainActivity.getInstance().hideProgressDialog();
                    Toast.makeText(MainActivity.getInstance(), "Coudnt send events", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    public boolean sync() {
        synchronized (lock) {
            if (isRunning) {
                // A pass that is already in progress counts as success, so the caller does not
                // wait for it.
                return true;
            } else {
                isRunning = true;
            }
        }

        List<PosEventDTO> list = EventAPI.getUnsentEvents();

        if (list.size() != 0 && AccountManager.INSTANCE.getAccount() != null) {

            Log.d("SendEventsAsync", "Sending events...");
            try {
                while (list.size() > 0) {
                    Message message = Server.getInstance().getSyncService().syncEvents(list).execute().body();
                    if (message != Message.OK) {
                        L.d("Coudnt send events. Message = " + message);
                        response = message;
                        isRunning = false;
                        return false;
                    }
                    // Each event of the accepted batch is deleted, and the store is then read
                    // again, so events queued during the upload are sent as well.
                    for (PosEventDTO posEvent : list) {
                        EventAPI.deleteEvent(posEvent.getEvent().getId());
                    }
                    list = EventAPI.getUnsentEvents();
                }
            } catch (Exception e) {
                // An exception is logged, and the pass still clears the flag and returns true.
                L.e(e);
            }
        }

        isRunning = false;
        return true;
    }
}
