/*
 * Declares the Retrofit calls for the desfire endpoint family, each sending JSON and emitting its
 * parsed reply through an RxJava Observable. Relative paths resolve against the Retrofit base URL.
 * Zone and product selections feed the zones, products and profiles lookups. A RuterCheckout
 * drives the order description and order creation. RuterCardData carries card details for
 * contents, activation and deletion, and travel-purse orders use RuterTravelOrder as both request
 * and reply.
 */
package no.obsavik.globalone.integration.ruter.network;

import io.reactivex.Observable;

import no.obsavik.globalone.integration.ruter.model.RuterCardContent;
import no.obsavik.globalone.integration.ruter.model.RuterCardData;
import no.obsavik.globalone.integration.ruter.model.RuterCheckout;
import no.obsavik.globalone.integration.ruter.model.RuterOrderCreateResponse;
import no.obsavik.globalone.integration.ruter.model.RuterOrderDescription;
import no.obsavik.globalone.integration.ruter.model.RuterProductSelection;
import no.obsavik.globalone.integration.ruter.model.RuterProductsResponse;
import no.obsavik.globalone.integration.ruter.model.RuterProfilesResponse;
import no.obsavik.globalone.integration.ruter.model.RuterTravelOrder;
import no.obsavik.globalone.integration.ruter.model.RuterZoneSelection;
import no.obsavik.globalone.integration.ruter.model.RuterZonesResponse;

import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface DesfireApi {
    @Headers("Content-Type:application/json")
    @POST("desfire/products")
    Observable<RuterProductsResponse> getProducts(@Body RuterZoneSelection body);

    @Headers("Content-Type:application/json")
    @POST("desfire/profiles")
    Observable<RuterProfilesResponse> getProfiles(@Body RuterProductSelection body);

    /**
     * Shares the RuterCheckout body type with getCheckout, so the same checkout object can be sent
     * for a description or submitted as an order.
     */
    @Headers("Content-Type:application/json")
    @POST("desfire/ticket-order")
    Observable<RuterOrderCreateResponse> createOrder(@Body RuterCheckout body);

    @Headers("Content-Type:application/json")
    @POST("desfire/ticket-order-description")
    Observable<RuterOrderDescription> getCheckout(@Body RuterCheckout body);

    @Headers("Content-Type:application/json")
    @POST("desfire/zones")
    Observable<RuterZonesResponse> getZones(@Body RuterZoneSelection body);

    /**
     * This PUT sends no body, only the uuid substituted into the path, and its reply is read as a
     * bare Boolean.
     */
    @Headers("Content-Type:application/json")
    @PUT("desfire/order/{uuid}/confirmation")
    Observable<Boolean> confirmOrder(@Path("uuid") String uuid);

    @Headers("Content-Type:application/json")
    @HTTP(method = "DELETE", path = "desfire/order/{uuid}", hasBody = true)
    Observable<RuterOrderCreateResponse> deleteOrder(@Path("uuid") String uuid, @Body RuterCardData body);

    @Headers("Content-Type:application/json")
    @PUT("desfire/order/{uuid}/activation")
    Observable<RuterOrderCreateResponse> activateOrder(@Path("uuid") String uuid, @Body RuterCardData body);

    @Headers("Content-Type:application/json")
    @POST("desfire/contents")
    Observable<RuterCardContent> getContents(@Body RuterCardData body);

    /**
     * Sends and receives RuterTravelOrder, so the returned description has the right type to pass
     * straight to createTravelOrder.
     */
    @Headers("Content-Type:application/json")
    @POST("desfire/tpurse-order-description")
    Observable<RuterTravelOrder> getTravelOrder(@Body RuterTravelOrder checkout);

    @Headers("Content-Type:application/json")
    @POST("desfire/tpurse-order")
    Observable<RuterOrderCreateResponse> createTravelOrder(@Body RuterTravelOrder checkout);
}
