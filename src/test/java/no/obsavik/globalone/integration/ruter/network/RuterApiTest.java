package no.obsavik.globalone.integration.ruter.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import no.obsavik.globalone.integration.ruter.model.AuthorizationToken;
import no.obsavik.globalone.integration.ruter.model.RuterZonesResponse;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** The travel-card API is played by a loopback server; the services are built as Retrofit builds them. */
public class RuterApiTest {

    private final MockWebServer server = new MockWebServer();
    private Retrofit retrofit;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Retrofit needs the base URL to end in "/". Relative service paths then resolve under
        // /v2/.
        retrofit = new Retrofit.Builder().baseUrl(server.url("/v2/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void logsInWithAFormAndReadsTheToken() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"token_type\":\"Bearer\",\"expires_in\":3600,\"access_token\":\"abc\"}"));

        // An absolute URL bypasses the base path, so the token request lands on /oauth/token
        // outside /v2/.
        AuthorizationToken token = retrofit.create(AuthApi.class)
                .login(server.url("/oauth/token").toString(), "Basic cG9zOnNlY3JldA==", "client_credentials", "sales")
                .blockingFirst();

        RecordedRequest sent = server.takeRequest();
        assertEquals("POST /oauth/token HTTP/1.1", sent.getRequestLine());
        assertEquals("Basic cG9zOnNlY3JldA==", sent.getHeader("Authorization"));
        // The form fields are sent in this order, URL-encoded.
        assertEquals("grant_type=client_credentials&scope=sales", sent.getBody().readUtf8());
        assertEquals("abc", token.getAccessToken());
        assertEquals(Integer.valueOf(3600), token.getExpiresIn());
    }

    @Test
    public void readsThePaperZonesUnderTheBasePathAndSurfacesAnError() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"zones\":[{\"zone_id\":\"RUT:TariffZone:1\",\"name\":\"1\",\"is_shadow_zone\":false}],\"select_link\":\"zones/select\"}"));
        // Responses are served in queue order, so the second call gets the 401.
        server.enqueue(new MockResponse().setResponseCode(401));

        RuterZonesResponse zones = retrofit.create(PaperApi.class).getZones().blockingFirst();

        assertEquals("/v2/paper/zones", server.takeRequest().getPath());
        assertEquals("RUT:TariffZone:1", zones.getZones().get(0).getId());
        assertFalse(zones.getZones().get(0).getIsShadowZone());
        assertEquals("zones/select", zones.getSelectLink());
        // blockingFirst rethrows HttpException as is, since it is unchecked.
        try {
            retrofit.create(PaperApi.class).getZones().blockingFirst();
        } catch (HttpException e) {
            assertEquals(401, e.code());
            return;
        }
        // This is reached only if the 401 did not fail the call.
        throw new AssertionError("a 401 must fail the call");
    }
}
