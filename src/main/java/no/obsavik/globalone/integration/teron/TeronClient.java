/*
 * Builds a single shared Retrofit proxy for EcrApi on top of an OkHttp client. Each request first
 * passes an interceptor that applies per-method timeouts from a SpecificTimeout annotation on the
 * invoked method. A second interceptor then adds User-Agent, a random RequestId and a bearer
 * Authorization header. A network interceptor logs full bodies at debug level with Authorization
 * redacted. getClient creates the instance on its first call, and getService returns the proxy
 * built in the constructor.
 */
package no.obsavik.globalone.integration.teron;

import java.lang.reflect.Method;
import java.util.UUID;

import no.obsavik.globalone.integration.teron.api.EcrApi;
import no.obsavik.globalone.integration.teron.network.JSON;
import no.obsavik.globalone.integration.teron.network.SpecificTimeout;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Invocation;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TeronClient {

  private static final Logger log = LoggerFactory.getLogger(TeronClient.class);
  private final String apiKey;
  private final OkHttpClient client;
  private String baseUrl;
  private Retrofit retrofit;
  private EcrApi service;
  private JSON json;

  private static TeronClient instance = null;

  private TeronClient(String baseUrl, String apiKey) {
    this.baseUrl = baseUrl;
    this.apiKey = apiKey;
    json = new JSON();

    // With redirects disabled, a 3xx response is returned to the caller instead of being followed.
    OkHttpClient.Builder builder = new OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .addInterceptor(chain -> {
          Request request = chain.request();
          // Retrofit tags the requests it builds with an Invocation. Other requests have no tag,
          // so method stays null and the client's default timeouts apply.
          Invocation invocation = request.tag(Invocation.class);
          Method method = invocation != null ? invocation.method() : null;

          SpecificTimeout specificTimeout = null;
          if(method != null) {
            specificTimeout = method.getAnnotation(SpecificTimeout.class);
          }

          if(specificTimeout != null) {
            // One duration covers read, connect and write alike; for example, 30 with SECONDS
            // gives each a 30-second timeout.
            return chain
                .withReadTimeout(specificTimeout.duration(), specificTimeout.unit())
                .withConnectTimeout(specificTimeout.duration(), specificTimeout.unit())
                .withWriteTimeout(specificTimeout.duration(), specificTimeout.unit())
                .proceed(request);
          }

          return chain.proceed(request);
        })
        .addInterceptor(chain -> {
          Request original = chain.request();

          Request.Builder requestBuilder = original.newBuilder();
          // Built from the constants, giving "eObsavik 1.0.0".
          requestBuilder.addHeader("User-Agent", Constants.SYSTEM_NAME + " " + Constants.SYSTEM_VERSION);
          // A fresh random UUID is generated for every request, including each retry that passes
          // through this interceptor.
          requestBuilder.addHeader("RequestId", UUID.randomUUID().toString());
          requestBuilder.addHeader("Authorization", "Bearer " + apiKey);

          Request request = requestBuilder.build();
          return chain.proceed(request);
        });

    HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(log::debug);
    httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    httpLoggingInterceptor.redactHeader("Authorization");
    // As a network interceptor it runs after both application interceptors, so the logged headers
    // include the ones added above.
    builder.addNetworkInterceptor(httpLoggingInterceptor);

    client = builder.build();
    retrofit = buildRetrofit(client);
    service = retrofit.create(EcrApi.class);
  }


  /**
   * Later calls return the first instance, and their baseUrl and apiKey are not used.
   */
  public static TeronClient getClient(String baseUrl, String apiKey) {
    if (instance != null) {
      return instance;
    }

    instance = new TeronClient(baseUrl, apiKey);
    return instance;
  }

  private Retrofit buildRetrofit(OkHttpClient httpClient) {
    return new Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create(json.getGson()))
        .build();
  }

  public EcrApi getService() {
    return service;
  }

}
