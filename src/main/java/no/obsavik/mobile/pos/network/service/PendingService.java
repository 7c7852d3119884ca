package no.obsavik.mobile.pos.network.service;

import java.util.List;

import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.Payment;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * External payments that finish outside the POS (Vipps, Swish, cloud terminals); the POS polls
 * for their payments.
 */
public interface PendingService {

    @POST("/api/pending/vipps")
    Call<Message> vippsPayment(@Body Order order) throws Exception;

    @POST("/api/pending/swish")
    Call<Message> swishPayment(@Body Order order) throws Exception;

    @GET("/api/pending/swish/qrcode")
    Call<ResponseBody> swishPaymentQrCode(@Query("amount") double amount, @Query("message") String message) throws Exception;

    @POST("/api/pending/renbeza/{appId}")
    Call<String> renbezaPayment(@Path("appId") String appId, @Body Order order) throws Exception;

    @POST("/api/pending/garvivia/{terminalId}")
    Call<String> garviviaPayment(@Path("terminalId") String terminalId, @Body Order order) throws Exception;

    @DELETE("/api/pending/garvivia/{terminalId}/{uuid}")
    Call<Message> abortGarviviaPayment(@Path("terminalId") String terminalId, @Path("uuid") String orderUuid) throws Exception;

    @GET("/api/pending/{uuid}/payments")
    Call<List<Payment>> loadPayments(@Path("uuid") String orderUuid) throws Exception;

    @DELETE("/api/pending/{uuid}")
    Call<Message> deleteOrder(@Path("uuid") String orderUuid) throws Exception;
}
