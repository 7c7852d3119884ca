/*
 * Checks the client from getUnsafeOkHttpClient against two local mock servers. A plain HTTP
 * server's queued body must come back unchanged, and an HTTPS server with a self-made certificate
 * must be refused during the handshake.
 */
package no.obsavik.mobile.pos.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.Test;

/** The terminals' client, against loopback servers. */
public class OkHttpClientBuilderTest {

    @Test
    public void readsTheTerminalOverHttpAndRefusesACertificateNoOneVouchesFor() throws Exception {
        OkHttpClient client = OkHttpClientBuilder.getUnsafeOkHttpClient().build();
        try (MockWebServer terminal = new MockWebServer()) {
            terminal.enqueue(new MockResponse().setBody("{\"status\":\"ready\"}"));
            terminal.start();
            Request request = new Request.Builder().url(terminal.url("/api/status")).build();
            assertEquals("{\"status\":\"ready\"}", client.newCall(request).execute().body().string());
        }
        try (MockWebServer server = new MockWebServer()) {
            HeldCertificate own = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
            server.useHttps(new HandshakeCertificates.Builder().heldCertificate(own).build().sslSocketFactory(), false);
            server.enqueue(new MockResponse().setBody("{}"));
            server.start();
            Request request = new Request.Builder().url(server.url("/api/status")).build();
            assertThrows(SSLHandshakeException.class, () -> client.newCall(request).execute());
        }
    }
}
