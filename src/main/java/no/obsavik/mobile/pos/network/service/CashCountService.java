package no.obsavik.mobile.pos.network.service;

import java.util.List;

import com.google.gson.JsonObject;

import no.obsavik.mobile.pos.data.CashLog;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.Turnover;
import no.obsavik.mobile.pos.data.cashcount.CashVoucher;
import no.obsavik.mobile.pos.data.cashcount.Cashcount;
import no.obsavik.mobile.pos.data.cashcount.CashcountReference;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Cash counts and turnover reports; the back office sums the sales of the POS since the last
 * confirmed count.
 */
public interface CashCountService {

    @GET("/api/cashcount")
    Call<Cashcount> loadCashcount(@Query("posId") String posId) throws Exception;

    @GET("/api/cashcount")
    Call<Cashcount> loadCashcount(@Query("posId") String posId, @Query("startCash") Double startCash) throws Exception;

    @GET("/api/cashcount/reference")
    Call<CashcountReference> loadReference(@Query("posId") String posId) throws Exception;

    @POST("/api/cashcount")
    Call<JsonObject> confirmCashcount(@Body Cashcount cashcount) throws Exception;

    @GET("/api/cashcount/turnover")
    Call<Turnover> loadTurnover(@Query("posId") String posId) throws Exception;

    @POST("/api/cashcount/turnover")
    Call<JsonObject> confirmTurnover(@Body Turnover turnover) throws Exception;

    @POST("/api/cashcount/voucher")
    Call<Message> addVoucher(@Body CashVoucher voucher) throws Exception;

    @GET("/api/cashcount/voucher")
    Call<List<CashLog>> getVoucherLog(@Query("posId") String posId) throws Exception;
}
