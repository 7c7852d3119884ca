package no.obsavik.mobile.pos.network.service;

import java.util.List;

import no.obsavik.mobile.pos.data.Prepaid;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Gift cards and credit vouchers.
 */
public interface PrepaidService {

    @GET("/api/prepaid/sk/{type}/{code}/{serial}")
    Call<Prepaid> loadSKGiftCard(@Path("type") String type, @Path("code") String code, @Path("serial") String serial) throws Exception;

    @GET("/api/prepaid/{shopId}/{number}")
    Call<Prepaid> loadGiftCard(@Path("shopId") String shopId, @Path("number") String number) throws Exception;

    @GET("/api/prepaid")
    Call<List<Prepaid>> searchPrepaids(@Query("fromDate") String fromDate, @Query("toDate") String toDate, @Query("number") String number) throws Exception;
}
