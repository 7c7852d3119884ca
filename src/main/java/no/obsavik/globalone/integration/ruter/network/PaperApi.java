/*
 * Declares the Retrofit calls for the paper endpoint family: zone, product and profile lookups,
 * then an order description and order creation from a RuterCheckout. Each call emits its parsed
 * JSON reply through an RxJava Observable.
 */
package no.obsavik.globalone.integration.ruter.network;

import io.reactivex.Observable;

import no.obsavik.globalone.integration.ruter.model.RuterCheckout;
import no.obsavik.globalone.integration.ruter.model.RuterOrderCreateResponse;
import no.obsavik.globalone.integration.ruter.model.RuterOrderDescription;
import no.obsavik.globalone.integration.ruter.model.RuterProductSelection;
import no.obsavik.globalone.integration.ruter.model.RuterProductsResponse;
import no.obsavik.globalone.integration.ruter.model.RuterProfilesResponse;
import no.obsavik.globalone.integration.ruter.model.RuterZoneSelection;
import no.obsavik.globalone.integration.ruter.model.RuterZonesResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PaperApi {
    @Headers("Content-Type:application/json")
    @POST("paper/products")
    Observable<RuterProductsResponse> getProducts(@Body RuterZoneSelection body);

    @Headers("Content-Type:application/json")
    @POST("paper/profiles")
    Observable<RuterProfilesResponse> getProfiles(@Body RuterProductSelection body);

    /**
     * This call and createOrder take the same RuterCheckout, so a description can be fetched for
     * exactly what will be ordered.
     */
    @Headers("Content-Type:application/json")
    @POST("paper/order-description")
    Observable<RuterOrderDescription> getCheckout(@Body RuterCheckout body);

    @Headers("Content-Type:application/json")
    @POST("paper/order")
    Observable<RuterOrderCreateResponse> createOrder(@Body RuterCheckout body);

    /**
     * Zones come from a plain GET with no selection body, although the Content-Type header is
     * still sent.
     */
    @Headers("Content-Type:application/json")
    @GET("paper/zones")
    Observable<RuterZonesResponse> getZones();
}
