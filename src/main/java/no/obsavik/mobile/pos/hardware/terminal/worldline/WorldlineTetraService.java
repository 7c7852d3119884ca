/*
 * Declares the Retrofit endpoints of the terminal's v1 HTTPS API: JSON POSTs for payment, refund
 * and capture (reconciliation), and a GET for the latest payment. Each method returns an
 * unexecuted Call that the caller runs. Instances come from WorldlineTetraClient.getService.
 */
package no.obsavik.mobile.pos.hardware.terminal.worldline;

import no.obsavik.globalone.integration.worldline.tetra.model.PaymentRequest;
import no.obsavik.globalone.integration.worldline.tetra.model.PaymentResponse;
import no.obsavik.globalone.integration.worldline.tetra.model.ReconciliationRequest;
import no.obsavik.globalone.integration.worldline.tetra.model.ReconciliationResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface WorldlineTetraService {

    @POST("/api/v1/Payments")
    Call<PaymentResponse> purchase(@Body PaymentRequest request) throws Exception;

    @POST("/api/v1/Refunds")
    Call<PaymentResponse> refund(@Body PaymentRequest request) throws Exception;

    @POST("/api/v1/Captures")
    Call<ReconciliationResponse> reconciliation(@Body ReconciliationRequest request) throws Exception;

    @GET("/api/v1/Payments/latest")
    Call<PaymentResponse> getLastPayment() throws Exception;

}
