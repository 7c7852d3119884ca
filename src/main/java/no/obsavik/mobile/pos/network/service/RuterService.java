/*
 * Retrofit API for the Ruter ticket flow, with most endpoints under a {type} path segment. The
 * request bodies chain the calls: zones are fetched, a zone selection yields products, a product
 * selection yields profiles, and a profile selection yields a checkout. Further calls read card
 * content and act on an existing order or card by id.
 */
package no.obsavik.mobile.pos.network.service;

import java.util.List;

import no.obsavik.mobile.pos.data.ruter.RuterCardContent;
import no.obsavik.mobile.pos.data.ruter.RuterCardData;
import no.obsavik.mobile.pos.data.ruter.RuterCheckout;
import no.obsavik.mobile.pos.data.ruter.RuterOrder;
import no.obsavik.mobile.pos.data.ruter.RuterProduct;
import no.obsavik.mobile.pos.data.ruter.RuterProductSelection;
import no.obsavik.mobile.pos.data.ruter.RuterProfile;
import no.obsavik.mobile.pos.data.ruter.RuterProfileSelection;
import no.obsavik.mobile.pos.data.ruter.RuterZone;
import no.obsavik.mobile.pos.data.ruter.RuterZoneSelection;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RuterService {

    @GET("/api/ruter/{type}/zones")
    Call<List<RuterZone>> getZones(@Path("type") String type) throws Exception;

    @POST("/api/ruter/{type}/products")
    Call<List<RuterProduct>> getProducts(@Path("type") String type, @Body RuterZoneSelection zones) throws Exception;

    @POST("/api/ruter/{type}/profiles")
    Call<List<RuterProfile>> getProfiles(@Path("type") String type, @Body RuterProductSelection products) throws Exception;

    @POST("/api/ruter/{type}/checkout")
    Call<RuterCheckout> getCheckout(@Path("type") String type, @Body RuterProfileSelection profiles) throws Exception;

    @POST("/api/ruter/{type}/card")
    Call<RuterCardContent> getCardContent(@Path("type") String type, @Body RuterCardData data) throws Exception;

    /**
     * The two deleteOrder overloads hit different routes: this one POSTs card data to a /delete
     * sub-path, while the next sends a bodiless HTTP DELETE to the order path itself.
     */
    @POST("/api/ruter/order/{orderId}/delete")
    Call<RuterOrder> deleteOrder(@Path("orderId") String orderId, @Body RuterCardData data) throws Exception;

    @DELETE("/api/ruter/order/{orderId}")
    Call<RuterOrder> deleteOrder(@Path("orderId") String orderId) throws Exception;

    @POST("/api/ruter/order/{orderId}/activate")
    Call<RuterOrder> activateOrder(@Path("orderId") String orderId, @Body RuterCardData data) throws Exception;

    /**
     * Same route as the overload above but without a request body; the caller picks one by whether
     * card data is passed.
     */
    @POST("/api/ruter/order/{orderId}/activate")
    Call<RuterOrder> activateOrder(@Path("orderId") String orderId) throws Exception;

    /**
     * Both card number and profile travel as path segments, so no body is sent.
     */
    @POST("/api/ruter/card/{cardNumber}/profile/{profile}")
    Call<RuterOrder> updateProfile(@Path("cardNumber") String cardNumber, @Path("profile") String profile) throws Exception;

    @POST("/api/ruter/order/{orderId}/written")
    Call<Boolean> notifyWrite(@Path("orderId") String orderId) throws Exception;

}
