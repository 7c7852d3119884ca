package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import java.io.IOException;

import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.bus.events.DataSyncProgressEvent;
import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.data.Area;
import no.obsavik.mobile.pos.data.CustomPaymentType;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.QuickLaunchMenuBase;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;
import no.obsavik.mobile.pos.data.Reconciliation;
import no.obsavik.mobile.pos.data.Serving;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.network.service.SyncService;
import no.obsavik.mobile.pos.response.StatusResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Copies what the POS needs for offline work from the back office into the local database
 * (settings, payment types, staff, products, customers, servings, quick launch menus, areas and
 * their tables) and sends the terminal reconciliations not yet sent. Progress is posted as
 * DataSyncProgressEvent.
 */
public class SynchronizeDataAsync extends AsyncTask<String, Void, Boolean> {

    public interface SynchronizeDataListener {
        void onSyncComplete(Boolean result);
    }

    /**
     * Progress steps after the initial 0, so the events run from 0/7 to 7/7.
     */
    private static final int STEPS = 7;
    private static final Object lock = new Object();

    /**
     * Public so MainActivity can skip creating a sync while one runs. It is cleared in sync's
     * finally block.
     */
    public static boolean isRunning;

    private SynchronizeDataListener syncListener;

    public void executeInBackground(SynchronizeDataListener listener, String... params) {
        syncListener = listener;
        // The thread pool lets a long sync run beside tasks started with plain execute(), which
        // share one serial executor.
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

    /**
     * Only one sync runs at a time; a second caller returns true at once. A failed step ends the
     * sync with false and leaves the tables of later steps as they were.
     */
    public boolean sync() {
        synchronized (lock) {
            if (isRunning) {
                // Returns before the try, so this caller doesn't clear the running sync's flag.
                return true;
            }
            isRunning = true;
        }
        try {
            Server server = Server.getInstance();
            SyncService sync = server.getSyncService();
            int step = 0;
            progress(step, STEPS);

            Map<String, String> settings = body(server.getSettingsService().loadSettings());
            // putAll merges, so keys the back office no longer sends keep their old values.
            if (settings != null) {
                DbAPI.Parameters.putAll(settings);
            }
            progress(++step, STEPS);

            List<CustomPaymentType> paymentTypes = body(server.getSettingsService().loadCustomPaymentTypes());
            // An empty list leaves the stored payment types as they were, unlike the tables below.
            if (paymentTypes != null && !paymentTypes.isEmpty()) {
                DbAPI.updateCustomPaymentTypes(paymentTypes);
            }
            progress(++step, STEPS);

            List<Account> accounts = body(sync.loadAccounts());
            if (accounts != null) {
                // The table is emptied first so staff removed in the back office disappear. An
                // empty list leaves no accounts at all.
                DbAPI.clearTable("ACCOUNT");
                for (Account account : accounts) {
                    DbAPI.saveOrUpdate(account);
                }
            }
            progress(++step, STEPS);

            List<Product> products = body(sync.loadProducts());
            if (products != null) {
                // Barcodes and allergens belong to products, so all three tables are emptied
                // before the products are saved again.
                DbAPI.clearTable("PRODUCT_BARCODE");
                DbAPI.clearTable("PRODUCT_ALLERGEN");
                DbAPI.clearTable("PRODUCT");
                for (Product product : products) {
                    DbAPI.saveOrUpdate(product);
                }
            }
            progress(++step, STEPS);

            List<Customer> customers = body(sync.loadCustomers());
            if (customers != null) {
                DbAPI.clearTable("CUSTOMER");
                for (Customer customer : customers) {
                    DbAPI.saveOrUpdate(customer);
                }
            }
            progress(++step, STEPS);

            List<Serving> servings = body(sync.loadServings());
            if (servings != null) {
                DbAPI.saveServings(servings);
            }
            List<QuickLaunchMenuBase> menus = body(sync.loadQuickLaunchMenus());
            List<QuickLaunchMenuGrid> grids = body(sync.loadQuickLaunchGrids());
            // Menus and grids are saved together, and only when both came back.
            if (menus != null && grids != null) {
                DbAPI.saveQuickLaunchMenus(menus, grids);
            }
            List<Area> areas = body(server.getRestaurantService().loadAreas());
            if (areas != null) {
                DbAPI.saveAreas(areas);
            }
            progress(++step, STEPS);

            // Only reconciliations answered with OK are marked sent; the rest are tried again on
            // the next sync. A network error in this loop ends the sync with false.
            for (Reconciliation reconciliation : DbAPI.getNotSentReconciliations()) {
                StatusResponse<Message> response = body(sync.syncReconciliation(reconciliation));
                if (response != null && response.getResult() == Message.OK) {
                    DbAPI.markReconciliationAsSent(reconciliation.getShopId(), reconciliation.getId());
                }
            }
            progress(++step, STEPS);
            return true;
        } catch (Exception e) {
            L.e(e);
            return false;
        } finally {
            isRunning = false;
        }
    }

    /**
     * The body of a successful answer; any other answer fails the sync.
     */
    private static <T> T body(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " for " + call.request().url());
        }
        // A successful answer can still have a null body, and callers skip their step then.
        return response.body();
    }

    private static void progress(int progress, int total) {
        EventBus.getInstance().post(new DataSyncProgressEvent(progress, total));
    }
}
