package no.obsavik.mobile.pos.network.service;

import java.util.List;

import no.obsavik.mobile.pos.data.Area;
import no.obsavik.mobile.pos.data.AreaPlanItem;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.TableType;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RestaurantService {

    /**
     * The shop's areas with their tables and what is parked on each.
     */
    @GET("/api/restaurant/areas")
    Call<List<Area>> loadAreas() throws Exception;

    @GET("/api/restaurant/tabletypes")
    Call<List<TableType>> loadTableTypes() throws Exception;

    @GET("/api/restaurant/{shopId}/area/{areaId}/plan")
    Call<List<AreaPlanItem>> getAreaPlan(@Path("shopId") String shopId, @Path("areaId") int areaId) throws Exception;

    @POST("/api/restaurant/{shopId}/area/{areaId}/plan")
    Call<Message> saveAreaPlan(@Path("shopId") String shopId, @Path("areaId") int areaId, @Body List<AreaPlanItem> items) throws Exception;
}
