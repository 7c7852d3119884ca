/*
 * OkHttp interceptor that writes each exchange to the debug log. For the request it logs the
 * method and URL line, the headers and the body text. For the response it logs the status line
 * with elapsed milliseconds, the headers and the body. The timing starts before the request is
 * logged and ends after chain.proceed returns. A failure from proceed is logged and then rethrown.
 * Every line goes through debug, which adds the "OkHttp: " prefix.
 */
package no.obsavik.globalone.integration.garvivia.network;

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

public class NetworkLoggingInterceptor implements Interceptor {

  private static final Logger log = LoggerFactory.getLogger(NetworkLoggingInterceptor.class);

  public NetworkLoggingInterceptor() {
  }

  @Override public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();

    // The start time is taken before any logging, so the reported duration includes the time spent
    // writing the request log.
    long startNanoTime = System.nanoTime();
    String requestLog = "--> " + String.format("%s %s", request.method().toUpperCase(), request.url());

    Connection connection = chain.connection();
    if (connection != null) {
      requestLog += connection.protocol().toString();
    }

    if (request.body() != null) {
      // contentLength returns -1 when the body's length is unknown, and that value is printed as
      // it is.
      requestLog += String.format(" %d-byte body", request.body().contentLength());
    }

    debug(requestLog);
    logHeaders(request.headers());

    if (request.body() != null) {
      Buffer buffer = new Buffer();
      // The body is copied into a local buffer only for logging, and the original request is what
      // gets passed on.
      request.body().writeTo(buffer);

      Charset charset = null;
      MediaType contentType = request.body().contentType();
      if(contentType != null) {
        // charset(UTF_8) falls back to UTF-8 when the media type names no charset; the check below
        // covers a missing Content-Type.
        charset = contentType.charset(StandardCharsets.UTF_8);
      }
      debug(buffer.clone().readString(charset == null ? StandardCharsets.UTF_8 : charset));
    }

    debug("--> END " + request.method());

    Response response;
    try {
      response = chain.proceed(request);
    } catch (Exception e) {
      // The exception is logged and rethrown unchanged, so callers see the same failure.
      debug("<-- HTTP FAILED: " + e.toString());
      throw e;
    }

    long endNanoTime = System.nanoTime();
    double ms = (endNanoTime - startNanoTime) / 1e6d;
    debug(String.format("<-- %d %s %s in %.1fms", response.code(), response.message(), response.request().url(), ms));
    logHeaders(response.headers());

    // The body is logged only when Content-Encoding is absent, "identity" or "gzip", compared
    // case-insensitively.
    if (response.body() != null && !bodyHasUnknownEncoding(response.headers())) {
      BufferedSource source = response.body().source();
      // Requesting Long.MAX_VALUE buffers the whole body without consuming it, and reading a clone
      // leaves the buffer intact for the caller.
      source.request(Long.MAX_VALUE);
      Buffer buffer = source.buffer();
      Charset charset = null;
      MediaType contentType = response.body().contentType();
      if (contentType != null) {
        charset = contentType.charset(StandardCharsets.UTF_8);
      }

      debug(buffer.clone().readString(charset == null ? StandardCharsets.UTF_8 : charset));
    }

    debug("<-- END HTTP");
    return response;
  }

  private void logHeaders(Headers headers) {
    for (int i = 0; i < headers.size(); i++) {
      debug(headers.name(i) + ": " + headers.value(i));
    }
  }

  private boolean bodyHasUnknownEncoding(Headers headers) {
    String contentEncoding = headers.get("Content-Encoding");
    return contentEncoding != null
        && !contentEncoding.equalsIgnoreCase("identity")
        && !contentEncoding.equalsIgnoreCase("gzip");
  }

  private void debug(String text) {
    log.debug("OkHttp: " + text);
  }
}
