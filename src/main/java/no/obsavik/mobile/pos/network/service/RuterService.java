package no.obsavik.mobile.pos.network.service;

import java.util.List;

import no.obsavik.mobile.pos.data.ruter.RuterCheckout;
import no.obsavik.mobile.pos.data.ruter.RuterProduct;
import no.obsavik.mobile.pos.data.ruter.RuterProductSelection;
import no.obsavik.mobile.pos.data.ruter.RuterProfile;
import no.obsavik.mobile.pos.data.ruter.RuterProfileSelection;
import no.obsavik.mobile.pos.data.ruter.RuterZone;
import no.obsavik.mobile.pos.data.ruter.RuterZoneSelection;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit interface for the ticket purchase flow, where the type path segment picks the variant
 * on every call. The steps chain: zones feed products, products feed profiles, and profiles feed
 * checkout.
 */
public interface RuterService {

    @GET("/api/ruter/{type}/zones")
    Call<List<RuterZone>> getZones(@Path("type") String type) throws Exception;

    /**
     * The chosen zones go in the request body, which is why this lookup is a POST rather than a
     * GET.
     */
    @POST("/api/ruter/{type}/products")
    Call<List<RuterProduct>> getProducts(@Path("type") String type, @Body RuterZoneSelection zones) throws Exception;

    @POST("/api/ruter/{type}/profiles")
    Call<List<RuterProfile>> getProfiles(@Path("type") String type, @Body RuterProductSelection products) throws Exception;

    @POST("/api/ruter/{type}/checkout")
    Call<RuterCheckout> getCheckout(@Path("type") String type, @Body RuterProfileSelection profiles) throws Exception;

}
