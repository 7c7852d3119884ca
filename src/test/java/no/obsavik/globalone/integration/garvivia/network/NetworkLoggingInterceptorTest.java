package no.obsavik.globalone.integration.garvivia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.IOException;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;

public class NetworkLoggingInterceptorTest {

  /**
   * A ListAppender discards events until started, so start comes before attaching.
   */
  private final ListAppender<ILoggingEvent> logged = new ListAppender<>();
  private final ch.qos.logback.classic.Logger logger =
      (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(NetworkLoggingInterceptor.class);
  private final MockWebServer server = new MockWebServer();
  /**
   * As a network interceptor it sees the request as sent on the wire. Without retries, the
   * deliberate disconnect surfaces as one IOException instead of a silent second attempt.
   */
  private final OkHttpClient client = new OkHttpClient.Builder()
      .addNetworkInterceptor(new NetworkLoggingInterceptor()).retryOnConnectionFailure(false).build();

  @Before
  public void setUp() throws IOException {
    logged.start();
    logger.addAppender(logged);
    server.start();
  }

  @After
  public void tearDown() throws IOException {
    // The logger is shared across tests, so each test's appender is detached.
    logger.detachAppender(logged);
    server.shutdown();
  }

  private String log() {
    return logged.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.joining("\n"));
  }

  private Request post() {
    return new Request.Builder().url(server.url("/transactions"))
        .post(RequestBody.create(MediaType.get("application/json"), "{\"amount\":100}")).build();
  }

  @Test
  public void logsBothBodiesAndLeavesTheResponseToTheCaller() throws Exception {
    server.enqueue(new MockResponse().setBody("{\"status\":\"ACCEPTED\"}"));

    try (Response response = client.newCall(post()).execute()) {
      // The caller can still read the body after the interceptor has logged it.
      assertEquals("{\"status\":\"ACCEPTED\"}", response.body().string());
    }

    assertEquals("{\"amount\":100}", server.takeRequest().getBody().readUtf8());
    String log = log();
    // The URL runs straight into the protocol with no space. 14 is the byte length of
    // {"amount":100}.
    assertTrue(log, log.contains("OkHttp: --> POST " + server.url("/transactions") + "http/1.1 14-byte body"));
    assertTrue(log, log.contains("OkHttp: {\"amount\":100}"));
    assertTrue(log, log.contains("OkHttp: {\"status\":\"ACCEPTED\"}"));
    assertTrue(log, log.contains("OkHttp: <-- END HTTP"));
  }

  @Test
  public void aBodyInAnUnknownEncodingIsNotLoggedAndAFailureIsRethrown() throws IOException {
    // The body comes through unchanged for the caller but is kept out of the log.
    server.enqueue(new MockResponse().setHeader("Content-Encoding", "br").setBody("compressed"));
    try (Response response = client.newCall(post()).execute()) {
      assertEquals("compressed", response.body().string());
    }
    assertTrue(!log().contains("OkHttp: compressed"));

    // The server closes the socket after reading the request. The interceptor logs the failure and
    // the IOException still reaches the caller.
    server.enqueue(new MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_AFTER_REQUEST));
    assertThrows(IOException.class, () -> client.newCall(post()).execute());
    assertTrue(log(), log().contains("OkHttp: <-- HTTP FAILED: "));
  }
}
