package no.obsavik.mobile.pos.network.service;

import java.util.List;

import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.PosEventDTO;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.QuickLaunchMenuBase;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;
import no.obsavik.mobile.pos.data.Reconciliation;
import no.obsavik.mobile.pos.data.Serving;
import no.obsavik.mobile.pos.response.StatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The data a POS keeps for offline work, and the journal and reconciliations it sends back.
 */
public interface SyncService {

    @POST("/api/sync/events")
    Call<Message> syncEvents(@Body List<PosEventDTO> events) throws Exception;

    @POST("/api/sync/reconciliation")
    Call<StatusResponse<Message>> syncReconciliation(@Body Reconciliation reconciliation) throws Exception;

    @GET("/api/sync/cashcontrol/last")
    Call<Long> getLastCashControlReceiptId(@Query("posId") String posId) throws Exception;

    @GET("/api/sync/products")
    Call<List<Product>> loadProducts() throws Exception;

    @GET("/api/sync/accounts")
    Call<List<Account>> loadAccounts() throws Exception;

    @GET("/api/sync/customers")
    Call<List<Customer>> loadCustomers() throws Exception;

    @GET("/api/sync/servings")
    Call<List<Serving>> loadServings() throws Exception;

    @GET("/api/sync/qlm")
    Call<List<QuickLaunchMenuBase>> loadQuickLaunchMenus() throws Exception;

    @GET("/api/sync/qlm/grids")
    Call<List<QuickLaunchMenuGrid>> loadQuickLaunchGrids() throws Exception;
}
