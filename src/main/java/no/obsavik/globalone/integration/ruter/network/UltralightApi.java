/*
 * Declares the Retrofit calls for the ultralight endpoint family. It covers catalogue lookups,
 * checkout description and order creation, then per-order activation, deletion and a write-success
 * notice addressed by uuid, plus card contents and a profile update. Each call emits its parsed
 * reply through an RxJava Observable.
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
import no.obsavik.globalone.integration.ruter.model.RuterZoneSelection;
import no.obsavik.globalone.integration.ruter.model.RuterZonesResponse;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UltralightApi {
    @Headers("Content-Type:application/json")
    @POST("ultralight/products")
    Observable<RuterProductsResponse> getProducts(@Body RuterZoneSelection body);

    @Headers("Content-Type:application/json")
    @POST("ultralight/profiles")
    Observable<RuterProfilesResponse> getProfiles(@Body RuterProductSelection body);

    @Headers("Content-Type:application/json")
    @POST("ultralight/order-description")
    Observable<RuterOrderDescription> getCheckout(@Body RuterCheckout body);

    @Headers("Content-Type:application/json")
    @POST("ultralight/order")
    Observable<RuterOrderCreateResponse> createOrder(@Body RuterCheckout body);

    /**
     * Unlike the desfire variant, activation sends no card data, and only the uuid in the path
     * identifies the order.
     */
    @Headers("Content-Type:application/json")
    @PUT("ultralight/order/{uuid}/activation")
    Observable<RuterOrderCreateResponse> activateOrder(@Path("uuid") String uuid);

    @Headers("Content-Type:application/json")
    @DELETE("ultralight/order/{uuid}")
    Observable<RuterOrderCreateResponse> deleteOrder(@Path("uuid") String uuid);

    /**
     * Returns Response<Void> so the caller sees the HTTP status and headers with no body to parse;
     * with Retrofit, a non-2xx status arrives as a Response rather than as an error.
     */
    @Headers("Content-Type:application/json")
    @PUT("ultralight/order/{uuid}/write-success")
    Observable<Response<Void>> notifyWrite(@Path("uuid") String uuid);

    @Headers("Content-Type:application/json")
    @POST("ultralight/contents")
    Observable<RuterCardContent> getContents(@Body RuterCardData body);

    @Headers("Content-Type:application/json")
    @GET("ultralight/zones")
    Observable<RuterZonesResponse> getZones();

    /**
     * Targets a desfire path from this interface; number fills the path, and profile_id becomes
     * the card-profile-id query parameter, which Retrofit drops when it is null.
     */
    @Headers("Content-Type:application/json")
    @PUT("desfire/{number}/profile")
    Observable<RuterOrderCreateResponse> updateProfile(@Path("number") String number,
                                                       @Query("card-profile-id") String profile_id);
}
