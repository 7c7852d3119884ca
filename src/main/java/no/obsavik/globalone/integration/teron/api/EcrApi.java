package no.obsavik.globalone.integration.teron.api;

import java.util.concurrent.TimeUnit;

import no.obsavik.globalone.integration.teron.model.TeronCurrentTaxRates;
import no.obsavik.globalone.integration.teron.model.TeronTransactionRequest;
import no.obsavik.globalone.integration.teron.model.TeronTransactionResponse;
import no.obsavik.globalone.integration.teron.network.SpecificTimeout;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The ECR endpoints of the fiscal service: tax rates and transactions (invoices).
 */
public interface EcrApi {

  /**
   * A relative path, so it resolves against the Retrofit base URL.
   */
  @GET("api/v3/tax-rates")
  Call<TeronCurrentTaxRates> getTaxRates();

  /**
   * Invoice creation gets a 60-second timeout through SpecificTimeout. The tax-rate call carries
   * no such annotation.
   */
  @SpecificTimeout(duration = 60, unit = TimeUnit.SECONDS)
  @POST("api/v3/invoices")
  Call<TeronTransactionResponse> createTransaction(@Body TeronTransactionRequest request);

}
