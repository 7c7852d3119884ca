/*
 * Fetches orders the server lists as not yet produced since the last stored load time and parks
 * them locally so they can be printed. A static flag checked under a lock stops overlapping runs.
 * If the current account has no token, every logged-in account is authenticated again first and
 * the returned tokens are copied in by login. The load time lives in the PARAMETER table and
 * advances only after parking completes or when nothing was found, so a failed run retries from
 * the earlier time.
 */
package no.obsavik.mobile.pos.server;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.auth.AuthenticationAccountRequest;
import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.data.ParkOrdersContext;
import no.obsavik.mobile.pos.data.ParkOrdersListener;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

import retrofit2.Call;
import retrofit2.Response;

public class LoadOrdersForPrintAsync extends AsyncTask<String, Void, Boolean> {

    public interface LoadOrdersForPrintAsyncListener {
        void onLoadComplete(boolean result);
    }

    private LoadOrdersForPrintAsyncListener listener = null;

    private static final Object lock = new Object();
    /**
     * Shared by all instances; set under lock in doInBackground and cleared on every exit path of
     * that method.
     */
    public static boolean isRunning = false;

    /**
     * Key of the PARAMETER row that holds the last load time.
     */
    public static String LAST_LOAD_FOR_PRINT_DATE = "LAST_LOAD_FOR_PRINT_DATE";

    public void executeInBackground(LoadOrdersForPrintAsyncListener listener, String... params) {
        this.listener = listener;

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        // A second run while one is active returns true without loading anything.
        synchronized (lock) {
            if (isRunning) {
                return true;
            }
            isRunning = true;
        }

        boolean result = true;
        try {

            // Without a current account, the run ends with false and clears the flag itself
            // because it returns early.
            if (AccountManager.INSTANCE.getAccount() == null) {
                isRunning = false;
                return false;
            }
            // A null or blank token triggers a new authentication request before any cart service
            // call.
            if (AccountManager.INSTANCE.getAccount().getToken() == null || AccountManager.INSTANCE.getAccount().getToken().trim().length() == 0) {

                AuthenticationAccountRequest request = new AuthenticationAccountRequest();
                request.setAccounts(AccountManager.INSTANCE.getLoggedInAccounts());
                request.setLicense(AccountManager.INSTANCE.getSavedLicense());
                request.setDeviceId(Utilities.getDeviceId());
                request.setManufacturer(Build.MANUFACTURER);
                request.setModel(Build.DEVICE);
                request.setVersion(ObsavikPOSApplication.getVersionName());
                request.setSdk(Build.VERSION.SDK_INT);

                Call<List<Account>> call = Server.getInstance().getPublicService().auth(request);
                Response<List<Account>> postedResponse = call.execute();
                List<Account> accounts = null;

                if (postedResponse.isSuccessful()) {
                    accounts = postedResponse.body();
                }

                // Each returned account's token is copied to every logged-in account with the same
                // login and to the current account if it matches; a failed or empty response ends
                // the run with false.
                if (accounts != null) {
                    for (Account account : accounts) {

                        for (int i = 0 ; i < AccountManager.INSTANCE.getLoggedInAccounts().size() ; i++) {

                            Account recv = AccountManager.INSTANCE.getLoggedInAccounts().get(i);
                            if (recv.getLogin().equals(account.getLogin())) {
                                recv.setToken(account.getToken());
                            }
                        }

                        if (AccountManager.INSTANCE.getAccount().getLogin().equals(account.getLogin())) {
                            AccountManager.INSTANCE.getAccount().setToken(account.getToken());
                        }
                    }

                } else {
                    isRunning = false;
                    return false;
                }
            }

            List<Order> orders = new ArrayList<>();
            // Empty when no row has been stored yet; that value is sent as is to
            // loadNotProducedOrders.
            String lastDate = loadLastDateForPrint();
            // Captured before the fetch so the saved time is when this run started; orders created
            // while it runs still fall after the stored time next time.
            final Calendar loadStart = Calendar.getInstance();
            // A null body makes the loop below throw; the catch then reports false and the stored
            // time is not advanced.
            List<OrderPointer> pointers = Server.getInstance().getCartService().loadNotProducedOrders(lastDate).execute().body();

            for (OrderPointer pointer : pointers) {
                // A failed order load throws and aborts the whole run, so no orders are parked and
                // the time stays put; a null body is only skipped.
                Order order = loadOrderForPrint(pointer.uuid);
                if (order != null) {
                    orders.add(order);
                }
            }

            if (!orders.isEmpty()) {

                // Parks the fetched orders without resetting the cart, printing or unlocking; the
                // time is saved only in onComplete.
                MainActivity.getInstance().getServerCallMethods().parkOrders(ParkOrdersContext.Builder()
                                .setResetCart(false)
                                .setAskForReceipt(false)
                                .setPrintReceipt(false)
                                .setUnlock(false)
                                .build(),
                        orders, new ParkOrdersListener() {
                            @Override
                            public void onComplete() {
                                updateLastDateForPrint(loadStart);
                            }
                        });
            } else {
                updateLastDateForPrint(loadStart);
            }
        } catch (Exception e) {
            result = false;
            L.e(e);
        }

        isRunning = false;

        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

        if (listener != null) {
            listener.onLoadComplete(aBoolean);
        }
    }

    /**
     * Turns any non-successful HTTP response into an exception carrying the status code, logs it
     * and rethrows so doInBackground fails the run.
     */
    private Order loadOrderForPrint(String uuid) throws Exception {

        try {
            Call<Order> call = Server.getInstance().getCartService().loadOrderByUuid(uuid);
            Response<Order> response = call.execute();
            if (!response.isSuccessful()) {
                throw new Exception("Order load failed with status " + response.code());
            }
            return response.body();

        } catch (Exception e) {
            L.e(e);
            throw e;
        }
    }

    /**
     * Returns the stored VALUE for LAST_LOAD_FOR_PRINT_DATE, or an empty string when the row is
     * missing or the query gives no cursor.
     */
    private String loadLastDateForPrint() {

        String lastDateForPrint = "";

        String query = "SELECT \tKEY, \tVALUE FROM \tPARAMETER WHERE \tKEY = ?;";

        SQLiteDatabase db = ObsavikPOSApplication.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{LAST_LOAD_FOR_PRINT_DATE});
        if ((cursor != null) && (cursor.getCount() > 0)) {

            cursor.moveToFirst();

            lastDateForPrint = cursor.getString(cursor.getColumnIndexOrThrow("VALUE"));
        }

        if (cursor != null) {
            cursor.close();
        }

        return lastDateForPrint;
    }

    /**
     * Stamps the current time, for callers outside this task.
     */
    public static void updateLastDateForPrint() {
        updateLastDateForPrint(Calendar.getInstance());
    }

    /**
     * Writes the time as yyyyMMddHHmmssSSS, a 17-digit string running from year to milliseconds,
     * so later times also compare higher as text.
     */
    private static void updateLastDateForPrint(Calendar calendar) {

        StringBuilder sb = new StringBuilder();
        sb.append("INSERT OR REPLACE ");
        sb.append("INTO ");
        sb.append("\tPARAMETER ");
        sb.append("( ");
        sb.append("\tKEY, ");
        sb.append("\tVALUE ) ");
        sb.append("VALUES (?,?); ");

        SQLiteDatabase db = ObsavikPOSApplication.getDbHelper().getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement(sb.toString());

        // The write is committed only if setTransactionSuccessful is reached; after an exception,
        // endTransaction rolls it back and the old value stays.
        db.beginTransaction();
        try {

            stmt = ObsavikPOSApplication.getDbHelper().getWritableDatabase().compileStatement(sb.toString());
            stmt.clearBindings();
            stmt.bindString(1, LAST_LOAD_FOR_PRINT_DATE);
            stmt.bindString(2, new SimpleDateFormat("yyyyMMddHHmmssSSS").format(calendar.getTime()));
            stmt.execute();
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
            L.e("LoadOrdersForPrintAsync", "Error on accessing DB", ex);
        }

        db.endTransaction();
        stmt.close();
    }
}
