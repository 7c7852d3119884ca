package no.obsavik.mobile.pos.network.service;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * SumUp card payments made on the SumUp app: the receipt of a transaction.
 */
public interface SumupService {

    @GET("/api/sumup/receipt/{transactionCode}")
    Call<JsonObject> loadReceipt(@Path("transactionCode") String transactionCode, @Query("merchantId") String merchantId) throws Exception;
}
