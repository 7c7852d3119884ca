package no.obsavik.mobile.pos.network.service;

import java.util.List;

import no.obsavik.mobile.pos.response.StatusResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Room charge lookups: the guests a room (or reservation) may charge to.
 */
public interface HotelService {

    @GET("/api/hotel/obsavik/charge")
    Call<StatusResponse<List<String>>> obsavikChargeInquiry(@Query("room") String room) throws Exception;

    @GET("/api/hotel/hotsoft/charge")
    Call<StatusResponse<List<String>>> hotsoftChargeInquiry(@Query("posId") String posId, @Query("room") String room) throws Exception;
}
