package no.obsavik.mobile.pos.network.service;

import java.util.List;

import com.google.gson.JsonObject;

import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.shift.EndOfShift;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ReportService {

    @GET("/api/report/shiftend/{userId}")
    Call<EndOfShift> shiftEnd(@Path("userId") String userId) throws Exception;

    @POST("/api/report/shiftend/{userId}")
    Call<Message> shiftEnd(@Path("userId") String userId, @Body EndOfShift shift) throws Exception;

    /**
     * The products sold between the two times (yyyy-MM-dd HH:mm:ss), with the quantity as stock.
     */
    @GET("/api/report/supply")
    Call<List<Product>> supplyReport(@Query("from") String from, @Query("to") String to) throws Exception;

    @GET("/api/report/quicklabels")
    Call<JsonObject> quickLabels(@Query("vendor") String vendor, @Query("category") String category) throws Exception;
}
