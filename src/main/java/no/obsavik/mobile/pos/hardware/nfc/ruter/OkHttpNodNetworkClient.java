/*
 * Carries the NOD client's HTTP traffic over OkHttp. nodHttpPost and nodHttpGet each build a fresh
 * OkHttpClient, attach headers derived from the client context and the parser, and run the call
 * synchronously. Any failure or non-success status becomes a NODClientException. The reply is
 * turned into a NODHttpResponse that holds the status code, an optional next URL from the location
 * header, and the unread body stream for the NOD client to consume.
 */
package no.obsavik.mobile.pos.hardware.nfc.ruter;

import android.util.Base64;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.EnvironmentMode;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.lang3.StringUtils;
import org.obnelin.nod.client.ClientContext;
import org.obnelin.nod.client.NODClient;
import org.obnelin.nod.client.NODClientException;
import org.obnelin.nod.client.commands.ResponseParser;
import org.obnelin.nod.client.listener.HTTPListener;
import org.obnelin.nod.client.listener.NODHttpResponse;

public class OkHttpNodNetworkClient implements HTTPListener {

    @Override
    public NODHttpResponse nodHttpPost(URL url, ClientContext clientContext, String body, ResponseParser parser, NODClient nodClient) throws NODClientException {
        OkHttpClient client = getClient();

        // The body is sent with the parser's content type; a type string OkHttp cannot parse makes
        // MediaType.get throw before any request is made.
        RequestBody b = RequestBody.create(MediaType.get(parser.getContentType()), body);

        Request request = new Request.Builder()
                .url(url)
                .headers(getHeaders(clientContext, parser))
                .post(b)
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
            // The non-success exception is thrown inside the try, so the catch rewraps it and
            // callers see a NODClientException with message "Error: " and a cause.
            if (!response.isSuccessful()) throw new NODClientException("Error");
        } catch (Exception ex) {
            throw new NODClientException("Error: ", ex);
        }

        // NOD server may return a URL for redirection. Here we pass the
        // new URL back to the NOD client, which continues the NOD procedure.
        return buildResponse(response);
    }

    @Override
    public NODHttpResponse nodHttpGet(URL url, ClientContext clientContext, ResponseParser parser, NODClient nodClient) throws NODClientException {
        OkHttpClient client = getClient();

        Request request = new Request.Builder()
                .url(url)
                .headers(getHeaders(clientContext, parser))
                .get()
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) throw new NODClientException("Error");
        } catch (Exception ex) {
            throw new NODClientException("Error: ", ex);
        }

        // NOD server may return a URL for redirection. Here we pass the
        // new URL back to the NOD client, which continues the NOD procedure.
        return buildResponse(response);
    }

    private NODHttpResponse buildResponse(Response response) {
        try {
            // OkHttp header lookup ignores case, so a "Location" header is found as well.
            final String nextUrl = response.headers().get("location");

            NODHttpResponse httpResponse = new NODHttpResponse();
            httpResponse.setStatus(response.code());

            // A blank or missing location leaves nextUrl unset; a malformed one surfaces as a
            // RuntimeException rather than a NODClientException.
            if (StringUtils.isNotBlank(nextUrl)) httpResponse.setNextUrl(new URL(nextUrl));

            // The body stream is handed over unread, and the response is not closed here.
            httpResponse.setInputStream(response.body().byteStream());

            return httpResponse;
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    private Headers getHeaders(ClientContext clientContext, ResponseParser parser) {

        // Basic credentials are the client id and password joined by a colon: id abc with password
        // xyz gives the header value Basic YWJjOnh5eg==.
        final String authStr = clientContext.getClientID() + ":" + clientContext.getPassword();
        // NO_WRAP keeps line breaks out of the Base64 output, since a header value cannot hold
        // them.
        final String authEnc = Base64.encodeToString(authStr.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        return new Headers.Builder()
                .add("Authorization", "Basic " + authEnc)
                .add("Accept", parser.getAccept())
                .add("Accept-Encoding", "UTF-8")
                .add("X-NODClient-Capabilities", clientContext.getCapabilities().toString())
                .add("Content-Language", "")
                .add("User-Agent", clientContext.getUserAgent())
                .build();
    }

    private OkHttpClient getClient() {
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();

        // Body-level logging is added only when the debug flag is set or the mode is TEST. As a
        // network interceptor, it logs the headers actually sent.
        if (ObsavikPOSApplication.debug || ObsavikPOSApplication.mode == EnvironmentMode.TEST) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(L::d);
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // keep the credentials out of the log
            interceptor.redactHeader("Authorization");
            okHttpClient.addNetworkInterceptor(interceptor);
        }

        return okHttpClient.build();
    }

}
