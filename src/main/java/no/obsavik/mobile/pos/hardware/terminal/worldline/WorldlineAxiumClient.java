/*
 * Builds and holds one shared Retrofit client for a payment terminal reached over plain HTTP on
 * port 8080 at a configured address. Callers get the instance with getInstance and must call init
 * before getService returns anything but null. Every request passes through two interceptors in
 * the order they were added. The first applies per-method timeouts taken from a SpecificTimeout
 * annotation. The second signs the request with a SHA-256 hash over the secret key, timestamp,
 * method, path and body, and adds the signature and key headers.
 */
package no.obsavik.mobile.pos.hardware.terminal.worldline;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.network.EnvironmentMode;
import no.obsavik.mobile.pos.network.NullOnEmptyConverterFactory;
import no.obsavik.mobile.pos.network.OkHttpClientBuilder;
import no.obsavik.mobile.pos.network.SpecificTimeout;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import retrofit2.Invocation;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WorldlineAxiumClient {

    /**
     * Text for HTTP status codes the terminal may return; a code not listed here gives null on
     * lookup.
     */
    public static final Map<Integer, String> errorCodes = new HashMap<>();

    static {
        errorCodes.put(400, "Client side error");
        errorCodes.put(405, "Request method is not allowed on this route");
        errorCodes.put(429, "Too many operations");
        errorCodes.put(503, "Terminal is busy");
    }

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static WorldlineAxiumClient instance = null;

    private Retrofit retrofit;
    private OkHttpClient client;
    private WorldlineAxiumService service;
    private String ip;
    private String integrationKey;
    private String secretKey;

    private WorldlineAxiumClient() {
    }

    public static WorldlineAxiumClient getInstance() {
        if(instance == null) {
            instance = new WorldlineAxiumClient();
        }
        return instance;
    }

    /**
     * Each call rebuilds client, Retrofit and service; the interceptors capture this call's
     * parameters, so a service obtained earlier keeps the old address and keys.
     */
    public void init(String ip, String integrationKey, String secretKey) throws Exception {
        this.ip = ip;
        this.integrationKey = integrationKey;
        this.secretKey = secretKey;

        // Defaults are 3 s to connect and 60 s to read; the first interceptor can override them
        // per call.
        OkHttpClient.Builder client =
                OkHttpClientBuilder.getUnsafeOkHttpClient()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // Retrofit tags each request with an Invocation naming the service method,
                    // which lets the annotation be read; a request with no tag keeps the client
                    // defaults.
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
                    // Runs after the timeout interceptor, and before the network logging
                    // interceptor, because interceptors run in the order they were added.
                    Request request = chain.request();

                    String timestamp = getCurrentIsoTimestamp();
                    // A request with no body, such as the GET for the latest payment, is hashed
                    // with an empty string in the body position.
                    String bodyString = getRequestBodyAsString(request.body());
                    String httpMethod = request.method();
                    // The encoded path excludes host and query, e.g. "/api/v2/Payments" for
                    // purchase.
                    String httpPath = request.url().encodedPath();
                    String hash = generateRequestHash(secretKey, timestamp, httpMethod, httpPath, bodyString);

                    // The timestamp in the header must be the same value that went into the hash,
                    // so the receiver can rebuild the same input string.
                    String authorizationHeader = "Samport-Keyed-Hash-v1 " + timestamp + " " + hash;

                    L.d("timestamp = " + timestamp);
                    L.d("httpMethod = " + httpMethod);
                    L.d("httpPath = " + httpPath);
                    L.d("bodyString = " + bodyString);

                    // header() replaces any existing header of the same name instead of adding a
                    // duplicate.
                    Request.Builder requestBuilder = request
                            .newBuilder()
                            .header("Authorization", authorizationHeader)
                            .header("Integration-Key", integrationKey)
                            .header("User-Agent", "Acme POS 1.1.36");

                    return chain.proceed(requestBuilder.build());
                });

        // As a network interceptor, the body-level logger sees the request after the signing
        // headers have been added.
        if (ObsavikPOSApplication.debug || ObsavikPOSApplication.mode == EnvironmentMode.TEST) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(L::d);
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            client.addNetworkInterceptor(logging);
        }

        this.client = client.build();
        this.retrofit = buildRetrofit(this.client);
        this.service = retrofit.create(WorldlineAxiumService.class);
    }

    private Retrofit buildRetrofit(OkHttpClient httpClient) {
        return new Retrofit.Builder()
                .baseUrl("http://" + ip + ":8080")
                .client(httpClient)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(Json.INSTANCE.gson()))
                .build();
    }

    /**
     * Serializes the body into an in-memory buffer and decodes it as UTF-8, giving the exact text
     * that is hashed.
     */
    private String getRequestBodyAsString(RequestBody body) throws IOException {
        if (body == null) {
            return "";
        }
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        Charset charset = Charset.forName("UTF-8");
        return buffer.readString(charset);
    }

    /**
     * SHA-256 yields 32 bytes, which Base64 with NO_WRAP turns into a 44-character string with no
     * line breaks; any failure becomes an unchecked exception that aborts the request inside the
     * interceptor.
     */
    private String generateRequestHash(String secretKey, String timestamp, String httpMethod, String httpPath, String bodyString) {
        try {
            // Concatenate in the required order
            String stringToHash =
                    secretKey + "\n" +
                            timestamp + "\n" +
                            httpMethod + "\n" +
                            httpPath + "\n" +
                            bodyString + "\n" +
                            secretKey;

            // Perform SHA256 hashing
            byte[] bytes = MessageDigest.getInstance("SHA-256").digest(stringToHash.getBytes("UTF-8"));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception ex) {
            throw new RuntimeException("Hash generation failed", ex);
        }
    }

    /**
     * A new formatter per call means concurrent requests never share one SimpleDateFormat;
     * Locale.US keeps ASCII digits whatever the device locale.
     */
    private String getCurrentIsoTimestamp() {
        // Get the current timestamp and format it, ensuring UTC, 3-digit milliseconds,
        // and 'Z' suffix.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Returns null until init has completed.
     */
    public WorldlineAxiumService getService() {
        return service;
    }
}
