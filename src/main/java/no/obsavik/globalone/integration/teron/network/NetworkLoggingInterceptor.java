/*
 * Logs each HTTP exchange passing through an OkHttp chain at debug level: request line, headers
 * and body, then status, elapsed time, response headers and body. Bodies are copied into buffers
 * and printed from clones, so the request is still sent in full and the caller still gets an
 * unread response body. A failure from the chain is logged and rethrown unchanged.
 */
package no.obsavik.globalone.integration.teron.network;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"NullableProblems", "RedundantIfStatement"})
public class NetworkLoggingInterceptor implements Interceptor {

  private static final Logger log = LoggerFactory.getLogger(NetworkLoggingInterceptor.class);

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();

    // Timing starts before the request is logged, so the reported duration also covers logging and
    // body copying, not just the round trip.
    long t1 = System.nanoTime();

    String requestLine = "--> " + String.format("%s %s", request.method().toUpperCase(), request.url());

    // OkHttp gives a connection only to network interceptors; in an application interceptor this
    // is null and the protocol is left out.
    Connection connection = chain.connection();
    if (connection != null) {
      requestLine += " " + connection.protocol().toString();
    }

    if (request.body() != null) {
      // Prints -1 when the body does not know its length.
      requestLine += String.format(" %d-byte body", request.body().contentLength());
    }
    debug(requestLine);
    logHeaders(request.headers());

    if (request.body() != null) {
      Buffer buffer = new Buffer();
      request.body().writeTo(buffer);

      Charset charset = null;
      MediaType contentType = request.body().contentType();
      if (contentType != null) {
        // Falls back to UTF-8 when the media type names no charset, so only a missing content type
        // leaves this null.
        charset = contentType.charset(StandardCharsets.UTF_8);
      }

      debug(buffer.clone().readString(charset == null ? StandardCharsets.UTF_8 : charset));
    }
    debug("--> END " + request.method());

    Response response;
    try {
      response = chain.proceed(request);
    } catch (Exception e) {
      debug("<-- HTTP FAILED: " + e.toString());
      // Rethrown as is, so callers see the same failure the chain raised.
      throw e;
    }

    long t2 = System.nanoTime();

    // Nanoseconds divided by 1e6 give milliseconds, e.g. 12345678 ns prints as 12.3ms.
    debug(String.format("<-- %d %s %s in %.1fms", response.code(), response.message(), response.request().url(), (t2 - t1) / 1e6d));
    logHeaders(response.headers());

    if (response.body() != null && !bodyHasUnknownEncoding(response.headers())) {
      BufferedSource source = response.body().source();
      // Pulls the whole body into the source's buffer; reading a clone leaves those bytes in place
      // for whoever consumes the response.
      source.request(Long.MAX_VALUE);
      Buffer responseBuffer = source.buffer();

      Charset charset = null;
      MediaType contentType = response.body().contentType();
      if (contentType != null) {
        charset = contentType.charset(StandardCharsets.UTF_8);
      }

      debug(responseBuffer.clone().readString(charset == null ? StandardCharsets.UTF_8 : charset));
    }

    debug("<-- END HTTP");

    return response;
  }

  private void logHeaders(Headers headers) {
    for (int i = 0, count = headers.size(); i < count; i++) {
      debug(headers.name(i) + ": " + headers.value(i));
    }
  }

  // True only when the header is present and is neither identity nor gzip, ignoring case: "br"
  // gives true, "GZIP" gives false.
  private boolean bodyHasUnknownEncoding(Headers headers) {
    String contentEncoding = headers.get("Content-Encoding");
    if (contentEncoding == null) {
      return false;
    } else {
      if (contentEncoding.equalsIgnoreCase("identity") || contentEncoding.equalsIgnoreCase("gzip")) {
        return false;
      } else {
        return true;
      }
    }
  }

  private void debug(String message) {
    log.debug("OkHttp: " + message);
  }

}
