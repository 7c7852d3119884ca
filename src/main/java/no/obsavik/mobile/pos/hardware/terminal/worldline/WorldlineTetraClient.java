/*
 * Same singleton shape as the Axium client, but it talks HTTPS to the terminal's address on the
 * default port and trusts only the CA certificate read from the stream passed to init. init stores
 * the settings, then builds an OkHttp builder whose TLS setup accepts server chains issued by that
 * CA. It adds the per-method timeout interceptor and a header interceptor, then builds Retrofit
 * and the WorldlineTetraService. No request hashing is done here: requests carry only the
 * integration key and user-agent headers, and only when a key is given.
 */
package no.obsavik.mobile.pos.hardware.terminal.worldline;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.network.EnvironmentMode;
import no.obsavik.mobile.pos.network.NullOnEmptyConverterFactory;
import no.obsavik.mobile.pos.network.SpecificTimeout;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Invocation;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WorldlineTetraClient {

    /**
     * Same status-code texts as the Axium client.
     */
    public static final Map<Integer, String> errorCodes = new HashMap<>();

    static {
        errorCodes.put(400, "Client side error");
        errorCodes.put(405, "Request method is not allowed on this route");
        errorCodes.put(429, "Too many operations");
        errorCodes.put(503, "Terminal is busy");
    }

    private static WorldlineTetraClient instance = null;

    private Retrofit retrofit;
    private OkHttpClient client;
    private WorldlineTetraService service;
    private String ip;
    private String integrationKey;
    /**
     * Read once by getOkHttpClient during init; it must hold an X.509 certificate in a form
     * CertificateFactory accepts.
     */
    private InputStream certificate;

    private WorldlineTetraClient() {
    }

    public static WorldlineTetraClient getInstance() {
        if (instance == null) {
            instance = new WorldlineTetraClient();
        }
        return instance;
    }

    public void init(InputStream certificateInputStream, String ip, String integrationKey) throws Exception {
        this.ip = ip;
        this.integrationKey = integrationKey;
        // This must come before getOkHttpClient on the next statement, which reads the field and
        // not the parameter.
        this.certificate = certificateInputStream;

        OkHttpClient.Builder client = getOkHttpClient()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    var invocationTag = request.tag(Invocation.class);

                    var method = invocationTag != null ? invocationTag.method() : null;
                    var annotation = method != null ? method.getAnnotation(SpecificTimeout.class) : null;

                    if (annotation != null) {
                        return chain
                                .withReadTimeout(annotation.duration(), annotation.unit())
                                .withConnectTimeout(annotation.duration(), annotation.unit())
                                .withWriteTimeout(annotation.duration(), annotation.unit())
                                .proceed(request);
                    }
                    return chain.proceed(request);
                })
                .addInterceptor(chain -> {
                    Request request = chain.request();

                    Request.Builder requestBuilder = request.newBuilder();

                    // A null, empty or whitespace-only key sends neither header; addHeader appends
                    // rather than replacing an existing value.
                    if (StringUtils.isNotBlank(integrationKey)) {
                        requestBuilder.addHeader("Integration-Key", integrationKey);
                        requestBuilder.addHeader("User-Agent", "Acme POS 1.1.36");
                    }

                    return chain.proceed(requestBuilder.build());
                });

        if (ObsavikPOSApplication.debug || ObsavikPOSApplication.mode == EnvironmentMode.TEST) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(L::d);
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            client.addNetworkInterceptor(logging);
        }

        this.client = client.build();
        this.retrofit = buildRetrofit(this.client);
        this.service = retrofit.create(WorldlineTetraService.class);
    }

    /**
     * Parses the CA certificate, builds a trust manager from a keystore holding only that
     * certificate, and wraps it in a TLS socket factory on a fresh builder.
     */
    private OkHttpClient.Builder getOkHttpClient() {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate ca = (X509Certificate) cf.generateCertificate(certificate);

            // Create a TrustManager that trusts the CA in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty in-memory keystore, so the single CA entry added
            // next is the only trust anchor.
            keyStore.load(null);
            keyStore.setCertificateEntry("caCert", ca);
            tmf.init(keyStore);

            // Create an SSLSocketFactory that uses our TrustManager
            SSLContext sslContext = null;
            TrustManager[] trustManagers = tmf.getTrustManagers();
            final X509TrustManager x509TrustManager;
            // OkHttp's sslSocketFactory overload needs the X509TrustManager alongside the factory,
            // so exactly one is required here.
            if (trustManagers.length == 1 && trustManagers[0] instanceof X509TrustManager) {
                x509TrustManager = (X509TrustManager) trustManagers[0];
            } else {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.sslSocketFactory(sslSocketFactory, x509TrustManager);
            builder.hostnameVerifier((hostname, session) -> true); // Trust all hostnames

            // Same defaults as the Axium client: 3 s to connect and 60 s to read, overridable per
            // call by the timeout interceptor.
            builder.connectTimeout(3, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);

            return builder;

        } catch (Exception e) {
            // A bad or unreadable certificate makes init throw before client, retrofit and service
            // are reassigned, although ip, key and certificate are already stored.
            L.e(e);
            throw new RuntimeException(e);
        }

    }

    private Retrofit buildRetrofit(OkHttpClient httpClient) {
        return new Retrofit.Builder()
                .baseUrl("https://" + ip)
                .client(httpClient)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(Json.INSTANCE.gson()))
                .build();
    }

    /**
     * Returns null until init has completed.
     */
    public WorldlineTetraService getService() {
        return service;
    }
}
