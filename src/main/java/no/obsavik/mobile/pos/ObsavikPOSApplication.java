package no.obsavik.mobile.pos;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import no.obsavik.mobile.pos.data.cfg.Config;
import no.obsavik.mobile.pos.db.DbHelper;
import no.obsavik.mobile.pos.db.EventHelper;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.network.EnvironmentMode;

/**
 * The application: holds the context, the two databases and the environment config that ships in
 * assets/config.json.
 */
public class ObsavikPOSApplication extends Application {

    public static final String CONFIG_FILE = "config.json";

    /**
     * Mutable statics that default to debug off and PRODUCTION mode.
     */
    public static boolean debug = false;
    public static EnvironmentMode mode = EnvironmentMode.PRODUCTION;

    private static Context context;
    private static DbHelper dbHelper;
    private static EventHelper eventHelper;
    private static Config config;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set first: the helpers take it, and getDataDirectory and getVersionName read the
        // static context, which is null before onCreate.
        context = getApplicationContext();
        dbHelper = new DbHelper(context);
        eventHelper = new EventHelper(context);
        config = loadConfig(context);
    }

    /**
     * Any failure to open or parse the asset is logged and yields null, so getConfig may return
     * null.
     */
    static Config loadConfig(Context context) {
        // The reader and the stream are closed even when parsing throws.
        try (InputStream in = context.getAssets().open(CONFIG_FILE);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return Json.INSTANCE.gson().fromJson(reader, Config.class);
        } catch (Exception e) {
            L.e(e);
            return null;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static DbHelper getDbHelper() {
        return dbHelper;
    }

    public static EventHelper getEventHelper() {
        return eventHelper;
    }

    public static Config getConfig() {
        return config;
    }

    public static String getDataDirectory() {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getVersionName() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            L.e(e);
            // Returns an empty string on failure, not null.
            return "";
        }
    }
}
