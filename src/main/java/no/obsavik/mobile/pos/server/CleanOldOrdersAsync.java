/*
 * Deletes old orders and old terminal requests from the local database, starts a separate
 * truncation task, and reports completion to an optional sync listener on the main thread. The
 * static isRunning flag, checked and set under a shared lock, makes a caller that arrives during a
 * run return true at once without cleaning.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.db.DbAPI;

public class CleanOldOrdersAsync extends AsyncTask<String, Void, Boolean> {

	public static boolean isRunning;
	private static final Object lock = new Object();
	private final Message response = Message.OK;
	private SynchronizeDataAsync.SynchronizeDataListener syncListener;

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
		if (syncListener != null) {
			syncListener.onSyncComplete(result);
		}
	}

	public boolean sync() {
		synchronized (lock) {
			if (isRunning) {
				return true;
			}
			isRunning = true;
		}

		// Clean some data in the database
		DbAPI.deleteOldOrders();
		DbAPI.deleteOldTerminalRequests();

		// The truncation runs as its own task, so sync returns before it finishes.
		new TruncateOrdersAsync().execute();

		// Set flag to false and return the response
		isRunning = false;
		return true;
	}
}
