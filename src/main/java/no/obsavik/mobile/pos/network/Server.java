package no.obsavik.mobile.pos.network;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.data.cfg.Config;
import no.obsavik.mobile.pos.data.cfg.Environment;
import no.obsavik.mobile.pos.data.cfg.Params;
import no.obsavik.mobile.pos.data.cfg.Service;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.network.service.CartService;
import no.obsavik.mobile.pos.network.service.CashCountService;
import no.obsavik.mobile.pos.network.service.CustomerService;
import no.obsavik.mobile.pos.network.service.EventService;
import no.obsavik.mobile.pos.network.service.HotelService;
import no.obsavik.mobile.pos.network.service.OrderService;
import no.obsavik.mobile.pos.network.service.PendingService;
import no.obsavik.mobile.pos.network.service.PrepaidService;
import no.obsavik.mobile.pos.network.service.ProductService;
import no.obsavik.mobile.pos.network.service.PublicService;
import no.obsavik.mobile.pos.network.service.ReportService;
import no.obsavik.mobile.pos.network.service.RestaurantService;
import no.obsavik.mobile.pos.network.service.RuterService;
import no.obsavik.mobile.pos.network.service.SettingsService;
import no.obsavik.mobile.pos.network.service.SumupService;
import no.obsavik.mobile.pos.network.service.SyncService;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The back office: its base URL is the BASE_URL saved in the PARAMETER table at onboarding, and
 * every call carries the logged-in account's token and tenant.
 */
public class Server {

    public static final String TEST = "https://testapos.vendor.example";

    /**
     * These static fields mirror the most recently built instance.
     */
    public static String BASE_URL = "";
    public static String ecomUrl = "";
    public static String portal = "";

    private static Server instance;

    private final String baseUrl;
    private final Retrofit retrofit;

    /**
     * Rebuilt whenever the stored BASE_URL changes, so a new URL takes effect on the next call;
     * synchronized so two threads cannot build two instances.
     */
    public static synchronized Server getInstance() {
        String url = DbAPI.Parameters.getString("BASE_URL", "");
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new Server(url);
        }
        return instance;
    }

    private Server(String baseUrl) {
        this.baseUrl = baseUrl;
        BASE_URL = baseUrl;
        ecomUrl = findServiceUrl(baseUrl, Service.ECOM);
        portal = baseUrl.replaceFirst("^[a-z]+://", "").replaceFirst("/.*$", "");

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    // The account is read for every request, so login and logout take effect
                    // without rebuilding the client.
                    Account account = AccountManager.INSTANCE.getAccount();
                    // Without a token no auth or tenant headers are sent.
                    if (account != null && account.getToken() != null) {
                        request.header("Authorization", "Bearer " + account.getToken());
                        if (account.getChainId() != null) {
                            request.header("X-Obsavik-Tenant", String.valueOf(account.getChainId()));
                        }
                        if (account.getShopId() != null) {
                            request.header("X-Obsavik-Shop", account.getShopId());
                        }
                    }
                    return chain.proceed(request.build());
                });
        if (ObsavikPOSApplication.debug || ObsavikPOSApplication.mode == EnvironmentMode.TEST) {
            HttpLoggingInterceptor logger = new HttpLoggingInterceptor(L::d);
            logger.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Hides the token in BODY-level logs.
            logger.redactHeader("Authorization");
            builder.addNetworkInterceptor(logger);
        }

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.isEmpty() ? "http://127.0.0.1/" : baseUrl)
                .client(builder.build())
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(Json.INSTANCE.gson()))
                .build();
    }

    /**
     * The URL of another service in the environment whose APOS service is the base URL.
     */
    private static String findServiceUrl(String baseUrl, Service service) {
        Config config = ObsavikPOSApplication.getConfig();
        if (config == null || config.getEnvironments() == null) {
            return "";
        }
        for (Environment environment : config.getEnvironments().values()) {
            Map<String, Params> services = environment.getServices();
            if (services == null) {
                continue;
            }
            Params apos = services.get(Service.APOS.id());
            Params wanted = services.get(service.id());
            if (apos != null && baseUrl.equals(apos.getUrl()) && wanted != null) {
                return wanted.getUrl();
            }
        }
        return "";
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * True when the shop runs the back office on its own premises.
     */
    public boolean useLocalServer() {
        // Defaults to false when the parameter is missing.
        return DbAPI.Parameters.getBoolean("LOCAL_SERVER", false);
    }

    /**
     * Each getter creates a new service proxy from the current Retrofit.
     */
    public PublicService getPublicService() {
        return retrofit.create(PublicService.class);
    }

    public CartService getCartService() {
        return retrofit.create(CartService.class);
    }

    public OrderService getOrderService() {
        return retrofit.create(OrderService.class);
    }

    public ProductService getProductService() {
        return retrofit.create(ProductService.class);
    }

    public CustomerService getCustomerService() {
        return retrofit.create(CustomerService.class);
    }

    public PendingService getPendingService() {
        return retrofit.create(PendingService.class);
    }

    public CashCountService getCashCountService() {
        return retrofit.create(CashCountService.class);
    }

    public SettingsService getSettingsService() {
        return retrofit.create(SettingsService.class);
    }

    public RestaurantService getRestaurantService() {
        return retrofit.create(RestaurantService.class);
    }

    public ReportService getReportService() {
        return retrofit.create(ReportService.class);
    }

    public SyncService getSyncService() {
        return retrofit.create(SyncService.class);
    }

    public HotelService getHotelService() {
        return retrofit.create(HotelService.class);
    }

    public PrepaidService getPrepaidService() {
        return retrofit.create(PrepaidService.class);
    }

    public SumupService getSumupService() {
        return retrofit.create(SumupService.class);
    }

    public RuterService getRuterService() {
        return retrofit.create(RuterService.class);
    }

    public EventService getEventService() {
        return retrofit.create(EventService.class);
    }
}
