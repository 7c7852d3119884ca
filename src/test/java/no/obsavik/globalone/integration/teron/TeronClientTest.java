/*
 * Checks the HTTP client for the fiscal service against a local mock server that stands in for the
 * remote API. Each test queues canned responses, calls the Retrofit service from TeronClient, then
 * reads back what was sent to check the path, headers and JSON body, along with how the reply is
 * parsed. Responses are served and requests recorded first in, first out, so each test must take
 * every request it caused. Otherwise the next test's takeRequest would see a leftover request.
 */
package no.obsavik.globalone.integration.teron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.UUID;

import no.obsavik.globalone.integration.teron.model.TeronCurrentTaxRates;
import no.obsavik.globalone.integration.teron.model.TeronInvoiceType;
import no.obsavik.globalone.integration.teron.model.TeronPayment;
import no.obsavik.globalone.integration.teron.model.TeronPaymentType;
import no.obsavik.globalone.integration.teron.model.TeronTransaction;
import no.obsavik.globalone.integration.teron.model.TeronTransactionRequest;
import no.obsavik.globalone.integration.teron.model.TeronTransactionResponse;
import no.obsavik.globalone.integration.teron.model.TeronTransactionType;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import retrofit2.Response;

/** The fiscal service is played by a loopback server; the client is a singleton, so one server serves the class. */
public class TeronClientTest {

  private static MockWebServer server;
  private static TeronClient client;

  @BeforeClass
  public static void start() throws Exception {
    server = new MockWebServer();
    server.start();
    // server.url("/") gives the base URL ending in a slash, as Retrofit requires; "api-key" comes
    // back in the Authorization header as a bearer token.
    client = TeronClient.getClient(server.url("/").toString(), "api-key");
  }

  @AfterClass
  public static void stop() throws Exception {
    server.shutdown();
  }

  @Test
  public void readsTheTaxRatesWithTheClientHeaders() throws Exception {
    // A MockResponse is status 200 by default, so the call succeeds and the body is parsed into
    // TeronCurrentTaxRates.
    server.enqueue(new MockResponse().setBody("{\"validFrom\":\"2024-01-01\",\"groupId\":4,"
        + "\"taxCategories\":[{\"name\":\"VAT\",\"categoryType\":0,\"taxRates\":[{\"rate\":20.0,\"label\":\"Đ\"}]}]}"));

    TeronCurrentTaxRates rates = client.getService().getTaxRates().execute().body();

    RecordedRequest sent = server.takeRequest();
    assertEquals("/api/v3/tax-rates", sent.getPath());
    assertEquals("eObsavik 1.0.0", sent.getHeader("User-Agent"));
    // UUID.fromString throws if the RequestId header is missing or is not a UUID, which fails the
    // test without needing an assertion.
    UUID.fromString(sent.getHeader("RequestId"));
    assertEquals("Bearer api-key", sent.getHeader("Authorization"));
    assertEquals(Integer.valueOf(4), rates.getGroupId());
    assertEquals(20.0, rates.getTaxCategories().get(0).getTaxRates().get(0).getRate(), 0);
    assertEquals("Đ", rates.getTaxCategories().get(0).getTaxRates().get(0).getLabel());
  }

  @Test
  public void postsATransactionAndEachRequestGetsItsOwnId() throws Exception {
    server.enqueue(new MockResponse().setBody("{\"requestedBy\":\"ABCD1234\",\"invoiceCounter\":\"100/120\"}"));
    // The second call gets a 400, so both the success path and the error path of createTransaction
    // run on the same request object.
    server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"message\":\"Invalid invoice\"}"));
    TeronTransaction transaction = new TeronTransaction();
    transaction.setCashier("Ola");
    transaction.setItems(Collections.emptyList());
    TeronTransactionRequest request = new TeronTransactionRequest();
    request.setInvoiceRequest(transaction);

    TeronTransactionResponse signed = client.getService().createTransaction(request).execute().body();
    Response<TeronTransactionResponse> refused = client.getService().createTransaction(request).execute();

    RecordedRequest first = server.takeRequest();
    RecordedRequest second = server.takeRequest();
    assertEquals("POST /api/v3/invoices HTTP/1.1", first.getRequestLine());
    // The comparison is on the exact string, so it fixes the key order (items before cashier) and
    // also requires that fields never set are left out rather than sent as null.
    assertEquals("{\"invoiceRequest\":{\"items\":[],\"cashier\":\"Ola\"}}", first.getBody().readUtf8());
    // Both calls reuse one request object, yet their RequestId headers must differ, so the ID is
    // made per HTTP call and not per payload.
    assertNotEquals(first.getHeader("RequestId"), second.getHeader("RequestId"));
    assertEquals("100/120", signed.getInvoiceCounter());
    assertFalse(refused.isSuccessful());
    // Retrofit gives no parsed body for a non-2xx status; the raw JSON of the refusal is only
    // readable through errorBody.
    assertNull(refused.body());
    assertEquals("{\"message\":\"Invalid invoice\"}", refused.errorBody().string());
  }

  @Test
  public void aSignedInvoiceKeepsTheOreOfItsTotalAmount() throws Exception {
    server.enqueue(new MockResponse().setBody("{\"invoiceCounter\":\"8/8\",\"totalAmount\":123.45}"));

    TeronTransactionResponse signed = client.getService().createTransaction(new TeronTransactionRequest()).execute().body();

    // Takes this test's request off the shared server so it cannot show up in another test.
    server.takeRequest();
    // A delta of 0 allows no rounding, so both decimal places of 123.45 must survive parsing.
    assertEquals(123.45, signed.getTotalAmount(), 0);
  }

  @Test
  public void theInvoiceTransactionAndPaymentTypesGoOutAsTheirWireIds() throws Exception {
    server.enqueue(new MockResponse().setBody("{\"invoiceCounter\":\"7/7\"}"));
    TeronPayment payment = new TeronPayment();
    payment.setPaymentType(TeronPaymentType.WIRE_TRANSFER);
    TeronTransaction transaction = new TeronTransaction();
    transaction.setInvoiceType(TeronInvoiceType.PROFORMA);
    transaction.setTransactionType(TeronTransactionType.REFUND);
    transaction.setPayment(Collections.singletonList(payment));
    TeronTransactionRequest request = new TeronTransactionRequest();
    request.setInvoiceRequest(transaction);

    client.getService().createTransaction(request).execute();

    // The enums go out as their wire names ("Proforma", "Refund", "WireTransfer") and not as their
    // Java constant names. Unset fields are again left out of the JSON.
    assertEquals("{\"invoiceRequest\":{\"invoiceType\":\"Proforma\",\"transactionType\":\"Refund\","
        + "\"payment\":[{\"paymentType\":\"WireTransfer\"}]}}", server.takeRequest().getBody().readUtf8());
  }
}
