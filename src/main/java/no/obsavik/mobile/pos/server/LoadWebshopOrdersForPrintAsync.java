/*
 * Loads webshop orders for printing on a background thread and hands them to MainActivity.
 * doInBackground first claims a static flag shared by all instances, so runs cannot overlap. If
 * the current account has no token, it re-authenticates all logged-in accounts. It then searches
 * orders using the timestamp stored in the PARAMETER table. onPostExecute then refreshes
 * MainActivity's webshop status on the main thread and reports the result to the listener.
 * updateLastDateForPrint writes the current time under the same key that loadLastDateForPrint
 * reads.
 */
package no.obsavik.mobile.pos.server;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.auth.AuthenticationAccountRequest;
import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

import retrofit2.Response;

public class LoadWebshopOrdersForPrintAsync extends AsyncTask<String, Void, Boolean> {

    /**
     * Guards the check-and-set of isRunning, so two tasks cannot both see false and both start
     * loading.
     */
    private static final Object lock = new Object();
    /**
     * Static, so it is shared by every instance; it stays true while a load is in progress and is
     * cleared on every exit path after it is set.
     */
    public static boolean isRunning = false;
    /**
     * Key of the PARAMETER row that holds the last-load timestamp; the query and the update both
     * use it.
     */
    public static String LAST_LOAD_FROM_WEBSHOP_FOR_PRINT = "LAST_LOAD_FROM_WEBSHOP_FOR_PRINT";

    private LoadWebshopOrdersForPrintAsyncListener listener;

    /**
     * The listener must be set before the task runs because onPostExecute reads it. The thread
     * pool executor lets this task run alongside other AsyncTasks instead of queueing behind them
     * on the serial default.
     */
    public void executeInBackground(LoadWebshopOrdersForPrintAsyncListener listener, String... params) {
        this.listener = listener;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        synchronized (lock) {
            // A second task that finds a run in progress returns true at once without loading
            // anything; its onPostExecute still runs and passes true to its listener.
            if(isRunning) return true;
            isRunning = true;
        }
        try {
            //check if account logged in
            if (AccountManager.INSTANCE.getAccount() == null) {
                // With no account there is nothing to authenticate or load, so the task ends with
                // false before any network call.
                isRunning = false;
                return false;
            }
            //check if token set. if token not set, do auth
            if (AccountManager.INSTANCE.getAccount().getToken() == null || AccountManager.INSTANCE.getAccount().getToken().trim().length() == 0) {
                // A null or blank token triggers one auth request covering every logged-in
                // account, with the license and device details.
                final AuthenticationAccountRequest authenticationAccountRequest = new AuthenticationAccountRequest();
                authenticationAccountRequest.setAccounts(AccountManager.INSTANCE.getLoggedInAccounts());
                authenticationAccountRequest.setLicense(AccountManager.INSTANCE.getSavedLicense());
                authenticationAccountRequest.setDeviceId(Utilities.getDeviceId());
                authenticationAccountRequest.setManufacturer(Build.MANUFACTURER);
                authenticationAccountRequest.setModel(Build.DEVICE);
                authenticationAccountRequest.setVersion(ObsavikPOSApplication.getVersionName());
                authenticationAccountRequest.setSdk(Build.VERSION.SDK_INT);
                // execute() blocks this worker thread until the server answers; network errors are
                // thrown and handled in the catch below.
                final retrofit2.Response<List<Account>> response = Server.getInstance().getPublicService().auth(authenticationAccountRequest).execute();
                List<Account> accounts = null;
                // A failed response leaves accounts null, the same as an empty body, and the load
                // ends with false.
                if (response.isSuccessful()) {
                    accounts = response.body();
                }
                if (accounts == null) {
                    isRunning = false;
                    return false;
                }
                // Tokens are matched by login. A returned account updates every logged-in entry
                // with the same login and, on a match, the current account too; returned logins
                // with no match are ignored.
                for (Account account : accounts) {
                    for (int i= 0; i < AccountManager.INSTANCE.getLoggedInAccounts().size(); i++) {
                        Account accountFromList = AccountManager.INSTANCE.getLoggedInAccounts().get(i);
                        if (accountFromList.getLogin().equals(account.getLogin())) {
                            accountFromList.setToken(account.getToken());
                        }
                    }
                    if (AccountManager.INSTANCE.getAccount().getLogin().equals(account.getLogin())) {
                        AccountManager.INSTANCE.getAccount().setToken(account.getToken());
                    }
                }
            }

            //Load orders
            String lastDate = loadLastDateForPrint();
            // The stored timestamp string goes to the order search as is. When no row exists,
            // loadLastDateForPrint returns an empty string.
            List<OrderPointer> orderPickUps = Server.getInstance().getOrderService().searchWebshopOrders(lastDate).execute().body();
            MainActivity.getInstance().setWebshopOrders(orderPickUps);
        } catch (Exception e) {
            // Any exception in the auth or load steps is logged and turns into false; the finally
            // block still clears the flag.
            L.e(e);
            return false;
        } finally {
            // Runs on every path after the flag was claimed, including the early returns and the
            // exception path, so a failed load never blocks later ones.
            isRunning = false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // Runs on the main thread, so the status refresh happens here, whether the load succeeded
        // or failed.
        MainActivity.getInstance().refreshWebshopStatus();
        if (listener != null) {
            listener.onLoadComplete(result);
        }
    }

    /**
     * Reads the VALUE stored under the last-load key and returns an empty string when no such row
     * exists.
     */
    private String loadLastDateForPrint() {

        String lastUpdate = "";

        String selectQuery = "" +
                "SELECT " +
                "	KEY, " +
                "	VALUE " +
                "FROM " +
                "	PARAMETER " +
                "WHERE " +
                "	KEY = '" + LAST_LOAD_FROM_WEBSHOP_FOR_PRINT + "';";

        Cursor cursor = ObsavikPOSApplication.getDbHelper().getReadableDatabase().rawQuery(selectQuery, null);

        // If several rows share the key, only the first one the cursor returns is used.
        if (cursor != null && cursor.getCount() > 0 )

        {
            cursor.moveToFirst();
            lastUpdate = cursor.getString(cursor.getColumnIndexOrThrow("VALUE"));
        }

        if (cursor != null) {
            cursor.close();
        }

        return lastUpdate;
    }

    /**
     * Stores the current local time as a 17-digit yyyyMMddHHmmssSSS string. Because the fields are
     * zero-padded, string order matches time order.
     */
    public static void updateLastDateForPrint() {
        String sqlUpdate = "" +
                "INSERT OR REPLACE " +
                "INTO " +
                "	PARAMETER " +
                "( " +
                "	KEY, " +
                "	VALUE ) " +
                "VALUES (?,?); ";

        SQLiteDatabase writableDatabase = ObsavikPOSApplication.getDbHelper().getWritableDatabase();
        SQLiteStatement statement = writableDatabase.compileStatement(sqlUpdate);

        // If execute throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // write back, leaving the previous timestamp in place.
        writableDatabase.beginTransaction();
        try {
            Calendar lastSyncTime = Calendar.getInstance();

            statement = ObsavikPOSApplication.getDbHelper().getWritableDatabase().compileStatement(sqlUpdate);
            statement.clearBindings();
            statement.bindString(1, LAST_LOAD_FROM_WEBSHOP_FOR_PRINT);
            // The format uses the device's default time zone.
            statement.bindString(2, new SimpleDateFormat("yyyyMMddHHmmssSSS").format(lastSyncTime.getTime()));

            statement.execute();
            writableDatabase.setTransactionSuccessful();
        } catch (final Exception e) {
            L.e(e);
        }
        writableDatabase.endTransaction();
        statement.close();
    }

    public interface LoadWebshopOrdersForPrintAsyncListener {
        void onLoadComplete(final boolean success);
    }
}
