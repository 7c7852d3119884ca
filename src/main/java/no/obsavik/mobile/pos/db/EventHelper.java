/*
 * Keeps an encrypted SQLCipher journal of POS events in a file whose location getDatabasePath
 * picks from the device's storage state. The constructor passes that path and schema version 4 to
 * SQLiteOpenHelper, which runs onCreate for a new file or onUpgrade for an older one. onCreate
 * builds an EVENT table and detail tables, each keyed by an event id column, and onUpgrade brings
 * versions 1 to 3 up to the same layout.
 */
package no.obsavik.mobile.pos.db;

import android.content.Context;
import android.os.Environment;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import no.obsavik.mobile.pos.error.L;

public class EventHelper extends SQLiteOpenHelper {

    /**
     * Compared with the version stored in the file; raising it makes onUpgrade run, which then
     * needs a matching case.
     */
    private static final int DATABASE_VERSION = 4;

    public EventHelper(Context context) {
        super(context, getDatabasePath(context), null, DATABASE_VERSION);
    }

    /**
     * A failing statement skips every later one, and the exception goes to L.e without being
     * rethrown, so the open goes on with only the tables made so far. Any table or column added
     * here must also be added in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {


        try {
            String sbEvent = "CREATE TABLE " +
                    "\tEVENT " +
                    "\t( " +
                    "\t\tE_ID TEXT PRIMARY KEY NOT NULL, " +
                    "\t\tE_DATETIME INTEGER, " +
                    "\t\tE_SHOP_ID TEXT, " +
                    "\t\tE_POS_ID TEXT, " +
                    "\t\tE_SALESPERSON_ID TEXT, " +
                    "\t\tE_DEVICE_ID TEXT, " +
                    "\t\tE_ACTION INTEGER, " +
                    "\t\tE_UUID TEXT " +
                    "\t); ";
            db.execSQL(sbEvent);


            String sbOrderEvent = "CREATE TABLE " +
                    "\tEVENT_ORDER " +
                    "\t( " +
                    "\t\tEO_EVENT_ID TEXT PRIMARY KEY NOT NULL, " +
                    "\t\tEO_ALTERNATIVE_ID TEXT, " +
                    "\t\tEO_CUSTOMER_ID TEXT, " +
                    "\t\tEO_AREA_ID INTEGER, " +
                    "\t\tEO_TABLE_ID INTEGER, " +
                    "\t\tEO_AMOUNT REAL, " +
                    "\t\tEO_NOTE TEXT " +
                    "\t); ";
            db.execSQL(sbOrderEvent);


            String sbOrderLineEvent = "CREATE TABLE " +
                    "\tEVENT_ORDER_LINE " +
                    "\t( " +
                    "\t\tEOL_EVENT_ID TEXT PRIMARY KEY NOT NULL, " +
                    "\t\tEOL_IDX INTEGER, " +
                    "\t\tEOL_PRODUCT_ID TEXT, " +
                    "\t\tEOL_PRODUCT_NAME TEXT, " +
                    "\t\tEOL_QTY REAL, " +
                    "\t\tEOL_PRICE REAL, " +
                    "\t\tEOL_DISCOUNT_TYPE INTEGER, " +
                    "\t\tEOL_DISCOUNT_AMOUNT REAL, " +
                    "\t\tEOL_DISCOUNT_PERCENT REAL, " +
                    "\t\tEOL_TOTAL_AMOUNT REAL, " +
                    "\t\tEOL_SERVING TEXT, " +
                    "\t\tEOL_NOTE TEXT " +
                    "\t); ";
            db.execSQL(sbOrderLineEvent);


            String sbOrderPaymentEvent = "CREATE TABLE " +
                    "\tEVENT_ORDER_PAYMENT " +
                    "\t( " +
                    "\t\tEOP_EVENT_ID TEXT PRIMARY KEY NOT NULL, " +
                    "\t\tEOP_TYPE TEXT, " +
                    "\t\tEOP_CUSTOM_TYPE INTEGER, " +
                    "\t\tEOP_AMOUNT REAL " +
                    "\t); ";
            db.execSQL(sbOrderPaymentEvent);

            String sbOffEvent = "CREATE TABLE " +
                    "\tEVENT_OFFLINE " +
                    "\t( " +
                    "\t\tEOFF_EVENT_ID TEXT PRIMARY KEY NOT NULL, " +
                    "\t\tEOFF_START TEXT, " +
                    "\t\tEOFF_END TEXT " +
                    "\t); ";
            db.execSQL(sbOffEvent);

            String sbMessageEvent = "CREATE TABLE " +
                    "\tEVENT_MESSAGE " +
                    "\t( " +
                    "\t\tEM_EVENT_ID TEXT PRIMARY KEY NOT NULL, " +
                    "\t\tEM_TYPE INTEGER, " +
                    "\t\tEM_ORDER_UUID TEXT, " +
                    "\t\tEM_CUSTOMER_ID TEXT, " +
                    "\t\tEM_AREA_ID INTEGER, " +
                    "\t\tEM_TABLE_ID INTEGER, " +
                    "\t\tEM_NOTE TEXT " +
                    "\t); ";
            db.execSQL(sbMessageEvent);

            // The version-2 upgrade step creates the same index, so new and upgraded files end up
            // alike.
            db.execSQL("CREATE INDEX EVENT_1 on EVENT(E_ACTION);");

        } catch(Exception ex) {
            L.e(ex);
        }
    }

    /**
     * newVersion is only logged; which steps run depends on oldVersion alone.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        L.d("JOURNAL DB UPGRADE -> DATABASE_VERSION = " + DATABASE_VERSION + "     " +
                "oldVersion = " + oldVersion + "    newVersion = " + newVersion);
        // Steps fall through so older versions get every later change; unknown versions are left untouched
        switch (oldVersion) {
            // Example: oldVersion 1 adds the column, then the offline table and index, breaks at
            // case 3 and creates EVENT_MESSAGE below; oldVersion 3 gets only EVENT_MESSAGE.
            case 1:
                db.execSQL("ALTER TABLE EVENT_ORDER_PAYMENT ADD COLUMN EOP_CUSTOM_TYPE INTEGER;");
            case 2:
                String sbOffEvent = "CREATE TABLE " +
                        "\tEVENT_OFFLINE " +
                        "\t( " +
                        "\t\tEOFF_EVENT_ID TEXT PRIMARY KEY NOT NULL, " +
                        "\t\tEOFF_START TEXT, " +
                        "\t\tEOFF_END TEXT " +
                        "\t); ";
                db.execSQL(sbOffEvent);
                db.execSQL("CREATE INDEX EVENT_1 on EVENT(E_ACTION);");
            case 3:
                break;
            // Any other oldVersion, such as 0 or above 3, returns before the EVENT_MESSAGE step
            // and leaves the schema unchanged.
            default:
                return;
        }
        // Reached from cases 1 to 3 only; it must match the onCreate statement so both paths share
        // one layout.
        String sbMessageEvent = "CREATE TABLE " +
                "\tEVENT_MESSAGE " +
                "\t( " +
                "\t\tEM_EVENT_ID TEXT PRIMARY KEY NOT NULL, " +
                "\t\tEM_TYPE INTEGER, " +
                "\t\tEM_ORDER_UUID TEXT, " +
                "\t\tEM_CUSTOMER_ID TEXT, " +
                "\t\tEM_AREA_ID INTEGER, " +
                "\t\tEM_TABLE_ID INTEGER, " +
                "\t\tEM_NOTE TEXT " +
                "\t); ";
        db.execSQL(sbMessageEvent);
    }

    /**
     * Picks the root of external storage when it is mounted, else the external cache dir, else the
     * internal cache dir. Example: unmounted storage and a null external cache dir give the cache
     * dir path plus /pos_journal.db.
     */
    public static String getDatabasePath(Context context) {
        String defaultPath = context.getCacheDir().getAbsolutePath() + "/pos_journal.db";
        String secondPath = context.getExternalCacheDir() != null ?
                context.getExternalCacheDir().getAbsolutePath() + "/pos_journal.db" : defaultPath;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return sdCardExist ?
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/pos_journal.db" : secondPath;
    }

    /**
     * Both getters must pass the same passphrase, since SQLCipher opens a file only with the key
     * it was created with.
     */
    public SQLiteDatabase getWritableDatabase() {
        return getWritableDatabase("DATABASE_KEY_PLACEHOLDER");
    }

    public SQLiteDatabase getReadableDatabase() {
        return getReadableDatabase("DATABASE_KEY_PLACEHOLDER");
    }
}
