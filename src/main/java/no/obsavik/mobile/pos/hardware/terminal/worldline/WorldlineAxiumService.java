/*
 * Declares the Retrofit endpoints of the terminal's v2 HTTP API: JSON POSTs for payment, refund
 * and capture (reconciliation), and a GET for the latest payment. Each method returns an
 * unexecuted Call that the caller runs itself. Instances come from
 * WorldlineAxiumClient.getService.
 */
package no.obsavik.mobile.pos.hardware.terminal.worldline;

import no.obsavik.globalone.integration.worldline.axium.model.PaymentRequest;
import no.obsavik.globalone.integration.worldline.axium.model.PaymentResponse;
import no.obsavik.globalone.integration.worldline.axium.model.ReconciliationRequest;
import no.obsavik.globalone.integration.worldline.axium.model.ReconciliationResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface WorldlineAxiumService {

    @POST("/api/v2/Payments")
    Call<PaymentResponse> purchase(@Body PaymentRequest request) throws Exception;

    @POST("/api/v2/Refunds")
    Call<PaymentResponse> refund(@Body PaymentRequest request) throws Exception;

    @POST("/api/v2/Captures")
    Call<ReconciliationResponse> reconciliation(@Body ReconciliationRequest request) throws Exception;

    @GET("/api/v2/Payments/latest")
    Call<PaymentResponse> getLastPayment() throws Exception;

}
