/*
 * Sets up and maintains the SQLite database for a point-of-sale app. The constructor first
 * resolves the database file through getDatabasePath, which may move an older copy from a legacy
 * storage folder into the app's own database folder, and then hands that absolute path to
 * SQLiteOpenHelper. On first open the helper runs onCreate, which builds the current schema from
 * SQL_CREATE_ENTRIES. When the stored version is older, the helper runs onUpgrade, which replays
 * each migration step from the stored version up to the current one. One step,
 * convertOldCardTerminalParameters, turns legacy CARD_TERMINAL parameter rows into a TERMINAL row;
 * an unrelated md5 helper builds hex digests.
 */
package no.obsavik.mobile.pos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import no.obsavik.mobile.pos.data.PeripheralProvider;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalConfig;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalConnectionType;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalProperty;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalProvider;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.util.UUIDUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * SQLiteOpenHelper subclass holding the full schema, a migration chain from version 31 onward, the
 * database-file relocation logic and two static utilities. The schema built by onCreate and the
 * one reached through onUpgrade are meant to describe the same tables, so any schema change must
 * be made in both places.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Schema version passed to SQLiteOpenHelper. onUpgrade's last case is 49, so opening a
     * version-49 database runs only that case before the helper records 50. Raising this value
     * needs a new case for the old value at the end of the switch, plus the same change in
     * SQL_CREATE_ENTRIES.
     */
    public static final int DATABASE_VERSION = 50;
    /**
     * Statements run by onCreate in array order on a brand-new database. Every CREATE INDEX sits
     * after the tables it indexes, because an index on a table that does not exist yet fails. New
     * tables or columns added here also need a matching step in onUpgrade, or upgraded installs
     * will lack them.
     */
    private static final String[] SQL_CREATE_ENTRIES = {
         "CREATE TABLE PRODUCT (ID TEXT PRIMARY KEY NOT NULL, " +
                 "NAME TEXT, " +
                 "BARCODE TEXT, " +
                 "DESCRIPTION TEXT, " +
                 "TYPE TEXT, " +
                 "COST REAL, " +
                 "PRICE REAL, " +
                 "STOCK REAL, " +
                 "ABCCODE TEXT, " +
                 "VAT REAL, " +
                 "USE_ALTERNATIVE INTEGER DEFAULT 0, " +
                 "ALTERNATIVE_PRICE REAL, " +
                 "ALTERNATIVE_VAT REAL, " +
                 "TARE INTEGER, " +
                 "MISC INTEGER, " +
                 "PROCESS_LOCATION TEXT, " +
                 "SERVING TEXT, " +
                 "INVERSE_PRINT INTEGER, " +
                 "SPLIT_PRINT INTEGER, " +
                 "CATEGORY_ID1 TEXT, " +
                 "CATEGORY_ID2 TEXT, " +
                 "CATEGORY_ID3 TEXT, " +
                 "CATEGORY_ID4 TEXT, " +
                 "CATEGORY_ID5 TEXT, " +
                 "VENDOR_ID TEXT, " +
                 "GIFTCARD INTEGER DEFAULT 0, " +
                 "SERIAL INTEGER DEFAULT 0 );",
        "CREATE TABLE ORDERHEADER (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "SHOP TEXT NOT NULL, " +
                "TYPE TEXT, " +
                "POS TEXT, " +
                "DATE TEXT, " +
                "SALESPERSON TEXT, " +
                "CUSTOMERID TEXT, " +
                "AREAID INTEGER NOT NULL DEFAULT 0, " +
                "TABLEID INTEGER NOT NULL DEFAULT 0, " +
                "NOTE TEXT, " +
                "USE_ALTERNATIVE INTEGER DEFAULT 0, " +
                "PICKUP_DATETIME TEXT, " +
                "REMOTEID INTEGER NOT NULL DEFAULT 0, " +
                "PARKEDID INTEGER NOT NULL DEFAULT 0, " +
                "ALTERNATIVEID TEXT, " +
                "IS_SENT INTEGER DEFAULT 0, " +
                "RECONCILIATION_ID TEXT, " +
                "ROUNDED_AMOUNT REAL, " +
                "DEPOSIT_DUE TEXT, " +
                "SHIPPING_METHOD_ID TEXT, " +
                "DELIVERY_DATETIME TEXT, " +
                "DELIVERY_NAME TEXT, " +
                "DELIVERY_ADDRESS TEXT, " +
                "DELIVERY_ZIPCODE TEXT, " +
                "DELIVERY_CITY TEXT, " +
                "DELIVERY_PHONE TEXT, " +
                "PROJECT_ID INTEGER DEFAULT 0, " +
                "QUEUE_NUMBER INTEGER DEFAULT 0, " +
                "CLEANING_NUMBER INTEGER DEFAULT 0, " +
                "UUID TEXT, " +
                "PROCESS_DATE_1 TEXT, " +
                "PROCESS_DATE_2 TEXT, " +
                "PROCESS_DATE_3 TEXT, " +
                "CUSTOMER_FIRSTNAME TEXT, " +
                "CUSTOMER_LASTNAME TEXT, " +
                "CUSTOMER_EMAIL TEXT, " +
                "CUSTOMER_MOBILE TEXT, " +
                "CUSTOMER_REF TEXT, " +
                "STATE INTEGER NOT NULL DEFAULT 0, " +
                "STATUS TEXT, " +
                "OUR_REF TEXT, " +
                "THEIR_REF TEXT, " +
                "DUE_DATE TEXT, " +
                "ROOM TEXT, " +
                "GUEST_NUMBER INTEGER, " +
                "IS_READONLY INTEGER DEFAULT 0, " +
                "SOURCE INTEGER DEFAULT 3, " +
                "ORDER_TYPE INTEGER DEFAULT 0, " +
                "FILL_SEQ INTEGER DEFAULT 0 );",
        "CREATE TABLE ORDERLINE (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "ORDERID INTEGER NOT NULL, " +
                "SHOP TEXT NOT NULL, " +
                "PRODUCT TEXT, " +
                "TEXT TEXT, " +
                "PRICE REAL, " +
                "NETPRICE REAL, " +
                "SALESPRICE REAL, " +
                "PRICE_REF INTEGER DEFAULT 0, " +
                "DISCOUNT REAL, " +
                "DISCOUNT_TOTAL REAL, " +
                "DISCOUNT_TYPE INTEGER DEFAULT 0, " +
                "DISCOUNTREASON INTEGER, " +
                "QTY REAL, " +
                "VAT_PERCENT REAL, " +
                "VAT_AMOUNT REAL, " +
                "ROUNDING_AMOUNT REAL, " +
                "LINE_TOTAL REAL, " +
                "PRODUCED REAL, " +
                "DELIVERED REAL, " +
                "NOTE TEXT, " +
                "SALESPERSON TEXT, " +
                "SERVING TEXT, " +
                "USE_ALTERNATIVE INTEGER DEFAULT 0, " +
                "MANUAL_PRICE INTEGER DEFAULT 0, " +
                "PROCESS_CODE TEXT, " +
                "STATUS TEXT, " +
                "PARCEL REAL, " +
                "PRODUCTION_DATE TEXT, " +
                "SOURCE INTEGER DEFAULT 3, " +
                "LOCKED INTEGER DEFAULT 0 );",
        "CREATE TABLE PAYMENT (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "ORDERID TEXT NOT NULL, " +
                "SHOP TEXT NOT NULL, " +
                "TYPE INTEGER, " +
                "CUSTOM_TYPE INTEGER, " +
                "AMOUNT REAL, " +
                "NUMBER TEXT, " +
                "TERMINALTYPE INTEGER, " +
                "CARDID INTEGER, " +
                "ISSUED_SHOP TEXT, " +
                "CURRENCY TEXT, " +
                "AMOUNT_IN_CURRENCY REAL, " +
                "TIPS_AMOUNT REAL, " +
                "METHOD_CODE TEXT, " +
                "PROVIDER INTEGER DEFAULT 0, " +
                "VAS TEXT );",
        "CREATE TABLE ORDERBUNDLE (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "ORDERID INTEGER, " +
                "SHOP TEXT, " +
                "LINEID INTEGER, " +
                "REFLINEID INTEGER );",
        "CREATE TABLE ORDERSERIAL (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "ORDERID INTEGER, " +
                "SHOP TEXT, " +
                "LINEID INTEGER, " +
                "SERIAL TEXT );",
        "CREATE TABLE ORDER_RECEIPT (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "ORDER_UUID TEXT NOT NULL, " +
                "DATE TEXT, " +
                "CONTENT TEXT );",
        // QLM
        "CREATE TABLE QLM_BASE (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "NAME TEXT, " +
                "ROOT_MENU_GRID INTEGER NOT NULL );",
        "CREATE TABLE QLM_MENU_GRID (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "X_SIZE INTEGER NOT NULL, " +
                "Y_SIZE INTEGER NOT NULL, " +
                "PARENT_CELL_ID INTEGER NOT NULL );",
        "CREATE TABLE QLM_CELL (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "PARENT_GRID_ID INTEGER NOT NULL, " +
                "IDX INTEGER NOT NULL, " +
                "TEXT TEXT, " +
                "PRODUCT_ID TEXT, " +
                "BARCODE TEXT, " +
                "IMAGE TEXT, " +
                "BACKGROUND_COLOR TEXT );",
        "CREATE TABLE SHOP_AREA (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "NAME TEXT );",
        "CREATE TABLE SHOP_TABLE (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "AREAID INTEGER NOT NULL, " +
                "NUMBER INTEGER NOT NULL, " +
                "CAPACITY INTEGER NOT NULL );",
        "CREATE TABLE ACCOUNT (ID TEXT PRIMARY KEY NOT NULL, " +
                "SHOP TEXT, " +
                "NAME TEXT, " +
                "USERNAME TEXT, " +
                "PASSWORD TEXT, " +
                "TYPE TEXT, " +
                "SECURITYGROUP TEXT, " +
                "SECURITYCODE TEXT, " +
                "ALLOW_DISCOUNT INTEGER NOT NULL DEFAULT 0, " +
                "DISCOUNT_MAX REAL, " +
                "ALLOW_RETURN INTEGER NOT NULL DEFAULT 0, " +
                "RESTRICT_ACCESS INTEGER NOT NULL DEFAULT 0, " +
                "BAX_NUMBER TEXT, " +
                "ACTIVE INTEGER NOT NULL DEFAULT 1 );",
        "CREATE TABLE CUSTOMER (ID TEXT PRIMARY KEY NOT NULL, " +
                "FIRSTNAME TEXT, " +
                "LASTNAME TEXT, " +
                "EMAIL TEXT, " +
                "PHONE TEXT, " +
                "MOBILE TEXT, " +
                "COMPANY INTEGER NOT NULL DEFAULT 0, " +
                "BONUS REAL NOT NULL DEFAULT 0, " +
                "ACTIVE INTEGER NOT NULL DEFAULT 1, " +
                "ACCEPT_INVOICE INTEGER NOT NULL DEFAULT 1, " +
                "GROUPEDINVOICE INTEGER NOT NULL DEFAULT 0, " +
                "GROUPEDDETAILED INTEGER NOT NULL DEFAULT 0, " +
                "CUGR_ID TEXT, " +
                "ADDRESS TEXT, " +
                "POSTCODE TEXT, " +
                "CITY TEXT );",
        "CREATE TABLE PRODUCT_BUNDLE (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "PRODUCT_ID TEXT, " +
                "REF_ID TEXT, " +
                "QTY REAL, " +
                "MANDATORY INTEGER NOT NULL DEFAULT 0, " +
                "PRINTABLE INTEGER NOT NULL DEFAULT 1, " +
                "SORT_ORDER INTEGER NOT NULL DEFAULT 0 );",
        "CREATE TABLE PRODUCT_BUNDLE_PROPERTIES (ID TEXT PRIMARY KEY NOT NULL, " +
                "MENU INTEGER NOT NULL DEFAULT 0, " +
                "WIZARD INTEGER NOT NULL DEFAULT 0 );",
        "CREATE TABLE PRODUCT_BUNDLE_GROUP (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "PRODUCT_ID TEXT, " +
                "GROUP1 TEXT, " +
                "FREE_QTY REAL, " +
                "MANDATORY INTEGER NOT NULL DEFAULT 0, " +
                "SORT_ORDER INTEGER NOT NULL DEFAULT 0 );",
        "CREATE TABLE RECONCILIATION (ID TEXT PRIMARY KEY NOT NULL, " +
                "SHOP TEXT, " +
                "CONTENT TEXT, " +
                "AMOUNT REAL, " +
                "IS_SENT NOT NULL DEFAULT 0 );",
        "CREATE TABLE CURRENCY (ID TEXT PRIMARY KEY NOT NULL, RATE REAL DEFAULT 0 );",
        "CREATE TABLE SERVING (ID TEXT PRIMARY KEY NOT NULL, NAME TEXT );",
        "CREATE TABLE ORDERLINE_NOTE_TEMPLATE (ID INTEGER PRIMARY KEY NOT NULL, NOTE TEXT );",
        "CREATE TABLE KITCHEN_MESSAGE_TEMPLATE (ID INTEGER PRIMARY KEY NOT NULL, NOTE TEXT );",
        "CREATE TABLE TERMINAL (UUID TEXT PRIMARY KEY NOT NULL, NAME TEXT NOT NULL, TYPE TEXT, PROVIDER TEXT, CONNECTION_PROPERTIES TEXT );",
        "CREATE TABLE ORDER_TERMINAL (REQUEST_UUID TEXT PRIMARY KEY NOT NULL, ORDER_UUID TEXT, TERMINAL_UUID TEXT NOT NULL, DATE TEXT, STATUS INTEGER DEFAULT 0, MESSAGE TEXT );",
        "CREATE TABLE ORDER_RECONCILIATION (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ORDER_UUID TEXT NOT NULL, TERMINAL_UUID TEXT NOT NULL );",
        "CREATE TABLE TERMINAL_REQUEST (_id INTEGER PRIMARY KEY, UUID TEXT, OPER_ID TEXT, TRANSFER_TYPE INTEGER, TOTAL_AMOUNT INTEGER, TOTAL_PURCHASE_AMOUNT INTEGER, VAT_AMOUNT INTEGER, HOST_DATA TEXT, ARTICLE_DETAILS TEXT, PAYMENT_CONDITION_CODE TEXT, OFFLINE_TRANSACTION_AUTH_CODE TEXT, OPTIONAL_DATA TEXT, CREATE_DATE TEXT, SENT_DATE TEXT );",
        "CREATE TABLE TERMINAL_RESPONSE (_id INTEGER PRIMARY KEY, UUID TEXT, RESULT_DATA TEXT, RESULT INTEGER, ISSUER_ID INTEGER, TRUNCATED_PAN TEXT, TIME_STAMP TEXT, VERIFICATION_METHOD INTEGER, SESSION_NUMBER TEXT, STAN_AUTH TEXT, SEQUENCE_NUMBER TEXT, TOTAL_AMOUNT INTEGER, REJECTION_SOURCE INTEGER, REJECTION_REASON TEXT, TIP_AMOUNT INTEGER, SURCHARGE_AMOUNT INTEGER, TERMINAL_ID TEXT, ACQUIRER_MERCHANT_ID TEXT, CARD_ISSUER_NAME TEXT, RESPONSE_CODE TEXT, APPLICATION_IDENTIFIER TEXT, TERMINAL_VERIFICATION_RESULT TEXT, TERMINAL_STATUS_INFORMATION TEXT, APPLICATION_TRANSACTION_COUNTER TEXT, APPLICATION_EFFECTIVE_DATA TEXT, ISSUER_ACTION_CODE TEXT, ORGANISATION_NUMBER TEXT, BANK_AGENT TEXT, ACCOUNT_TYPE TEXT, OPTIONAL_DATA TEXT, CREATE_DATE TEXT, SENT_DATE TEXT );",
        "CREATE TABLE TERMINAL_ADMIN_REQUEST (_id INTEGER PRIMARY KEY, UUID TEXT, ADM_CODE INTEGER, OPER_ID TEXT, OPTIONAL TEXT, CREATE_DATE TEXT, SENT_DATE TEXT );",
        "CREATE TABLE PARAMETER (KEY TEXT PRIMARY KEY," +
                "VALUE TEXT );",
        "CREATE TABLE SHIPPING_METHOD (" +
                "ID TEXT PRIMARY KEY NOT NULL, " +
                "NAME TEXT, " +
                "TYPE TEXT, " +
                "PRODUCT_ID TEXT, " +
                "PRICE REAL, " +
                "FREE_SHIPPING_AMOUNT REAL, " +
                "VAT REAL, " +
                "ACTIVE INTEGER );",
        "CREATE TABLE PRODUCT_BARCODE (BARCODE TEXT PRIMARY KEY," +
                "PRODUCT_ID TEXT );",
        "CREATE TABLE CUSTOM_PAYMENT_TYPE (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "NAME TEXT );",
        "CREATE TABLE VENDOR (ID TEXT PRIMARY KEY NOT NULL, " +
                "NAME TEXT );",
        "CREATE TABLE PRODUCT_CATEGORY (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "CAT_ID1 TEXT, " +
                "CAT_ID2 TEXT, " +
                "CAT_ID3 TEXT, " +
                "CAT_ID4 TEXT, " +
                "CAT_ID5 TEXT, " +
                "NAME TEXT );",
        "CREATE TABLE DISCOUNT (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "ACTIVE INTEGER DEFAULT 1, " +
                "DISCOUNT_NAME TEXT, " +
                "START_DATETIME TEXT, " +
                "END_DATETIME TEXT, " +
                "DISCOUNT_TYPE INTEGER, " +
                "D_VALUE REAL, " +
                "D_VALUE2 REAL, " +
                "D_VALUE_TYPE INTEGER );",
        "CREATE TABLE DISCOUNT_CUSTOMER_FILTER ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "DISCOUNT_ID INTEGER, " +
                "TYPE INTEGER, " +
                "CUSTOMER_DIRECTORY_ID INTEGER, " +
                "CUSTOMER_ID TEXT, " +
                "CUSTOMER_GROUP_ID TEXT );",
        "CREATE TABLE DISCOUNT_PRODUCT_FILTER ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "DISCOUNT_ID INTEGER, " +
                "ART_ID TEXT, " +
                "ART_GROUP1 TEXT, " +
                "ART_GROUP2 TEXT, " +
                "ART_GROUP3 TEXT, " +
                "ART_GROUP4 TEXT, " +
                "ART_GROUP5 TEXT, " +
                "RECURSIVE_GROUP INTEGER DEFAULT 1, " +
                "VENDOR_ID TEXT );",
        "CREATE TABLE NEWS_LOG ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "USERNAME TEXT, " +
                "NEWS_ID INTEGER );",
        "CREATE TABLE PRODUCT_ALLERGEN ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "PRODUCT_ID TEXT, " +
                "ALLERGEN_ID INTEGER );",
        "CREATE TABLE TRUNCATED_ORDER ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "UUID TEXT, " +
                "CONTENT TEXT );",

        // index
        "CREATE INDEX QLM_MENU_GRID_1 on QLM_MENU_GRID(PARENT_CELL_ID);",
        "CREATE INDEX PRODUCT_BARCODE_1 on PRODUCT_BARCODE(PRODUCT_ID);",
        "CREATE INDEX ORDER_TERMINAL_1 on ORDER_TERMINAL(ORDER_UUID);",
        "CREATE INDEX ORDER_ORDER_RECONCILIATION_1 on ORDER_RECONCILIATION(TERMINAL_UUID);"
    };

    /**
     * Calls the static getDatabasePath before super() so that any legacy file is already in place
     * when the helper later opens the path. A null cursor factory makes SQLiteOpenHelper use its
     * default cursors.
     */
    public DbHelper(Context context) {
        super(context, getDatabasePath(context), null, DATABASE_VERSION);
    }

    /**
     * Called by SQLiteOpenHelper only when the database file has no schema yet. The helper wraps
     * the call in its own transaction, so a failed statement rolls back the tables created before
     * it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs each entry as a separate execSQL call because execSQL runs one statement per call.
        // An SQL error throws out of onCreate at the first bad entry.
        for (String query : SQL_CREATE_ENTRIES) {
            db.execSQL(query);
        }
    }

    /**
     * Migrates a database written by an older schema version up to DATABASE_VERSION.
     * SQLiteOpenHelper runs it inside a transaction and stores the new version only if it returns
     * without throwing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs the constant and both versions on every upgrade, which helps match a device's
        // starting schema to the case it entered.
        L.d("DBUPGRADE -> DATABASE_VERSION = " + DATABASE_VERSION + "     oldVersion = " + oldVersion + "    newVersion = " + newVersion);

        // Each case deliberately falls through into the next, with no break, so the database gets
        // every later step in order. For example, oldVersion 46 runs cases 46, 47, 48 and 49: it
        // adds PRODUCT_BUNDLE.SORT_ORDER, creates PRODUCT_BUNDLE_PROPERTIES, PRODUCT_BUNDLE_GROUP,
        // NEWS_LOG, PRODUCT_ALLERGEN and TRUNCATED_ORDER, and adds PRODUCT.GIFTCARD and SERIAL. An
        // oldVersion below 31 matches no case, so no statement runs.
        switch (oldVersion) {
            // Oldest version handled. The barcode table is created before its index, and the
            // QLM_MENU_GRID index relies on that table already existing at version 31.
            case 31:
                db.execSQL("CREATE TABLE PRODUCT_BARCODE (BARCODE TEXT PRIMARY KEY," +
                        "PRODUCT_ID TEXT );");
                // index
                db.execSQL("CREATE INDEX QLM_MENU_GRID_1 on QLM_MENU_GRID(PARENT_CELL_ID);");
                // Must follow the CREATE TABLE for PRODUCT_BARCODE just above it. Creating the
                // index first would fail and abort the whole upgrade.
                db.execSQL("CREATE INDEX PRODUCT_BARCODE_1 on PRODUCT_BARCODE(PRODUCT_ID);");

                // SQLite only allows ADD COLUMN with NOT NULL when a non-null default is given, so
                // that existing rows get a value. That is why every NOT NULL column added in this
                // switch carries a DEFAULT.
                db.execSQL("ALTER TABLE ACCOUNT ADD COLUMN ALLOW_DISCOUNT INTEGER NOT NULL DEFAULT 0;");
                db.execSQL("ALTER TABLE ACCOUNT ADD COLUMN DISCOUNT_MAX REAL;");
                db.execSQL("ALTER TABLE ACCOUNT ADD COLUMN ALLOW_RETURN INTEGER NOT NULL DEFAULT 0;");
                db.execSQL("ALTER TABLE ORDERHEADER ADD COLUMN IS_READONLY INTEGER DEFAULT 0;");
            // Steps that bring a version-32 database to version 33.
            case 32:
                db.execSQL("ALTER TABLE ORDERLINE ADD COLUMN USE_ALTERNATIVE INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE PRODUCT_BUNDLE ADD COLUMN PRINTABLE INTEGER DEFAULT 1;");
                // IF EXISTS lets this step run whether or not the old ORDER_LOG table is present.
                db.execSQL("DROP TABLE IF EXISTS ORDER_LOG;");
            // Steps from version 33. Some of the tables created here are replaced again in case
            // 35.
            case 33:
                db.execSQL("ALTER TABLE ORDERLINE ADD COLUMN MANUAL_PRICE INTEGER DEFAULT 0;");
                // Rewrites the stored card terminal name before case 35 runs
                // convertOldCardTerminalParameters. A database coming through here therefore
                // reaches the conversion with the shortened name. KEY is written in double quotes
                // so SQLite reads it as a column name.
                db.execSQL("UPDATE PARAMETER SET VALUE = 'SOLRALIO' WHERE \"KEY\" = 'CARD_TERMINAL_NAME' AND VALUE = 'SOLRALIO PIM';");

                db.execSQL("CREATE TABLE ORDERSERIAL (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "ORDERID INTEGER, " +
                        "SHOP TEXT, " +
                        "LINEID INTEGER, " +
                        "SERIAL TEXT );");
                // Interim ORDER_TERMINAL layout. Case 35 drops it and recreates it, so any
                // database passing through 33 ends with the case-35 columns.
                db.execSQL("CREATE TABLE ORDER_TERMINAL (ORDER_UUID TEXT, " +
                        "TERMINAL_ID TEXT NOT NULL, " +
                        "DATE TEXT, " +
                        "STATUS INTEGER DEFAULT 0, " +
                        "MESSAGE TEXT );");
                // Interim TERMINAL layout, likewise dropped and recreated in case 35 with UUID as
                // primary key and the NAME and PROVIDER columns.
                db.execSQL("CREATE TABLE TERMINAL (UUID TEXT, " +
                        "ID TEXT NOT NULL, " +
                        "TYPE TEXT, " +
                        "CONNECTION_PROPERTIES TEXT );");
            // Steps from version 34: one PRODUCT column.
            case 34:
                db.execSQL("ALTER TABLE PRODUCT ADD COLUMN SPLIT_PRINT INTEGER;");
            // Steps from version 35, the largest migration: new order, line, customer, account and
            // payment columns, then a rebuilt terminal schema and the legacy parameter conversion.
            case 35:
                db.execSQL("ALTER TABLE ORDERHEADER ADD COLUMN CUSTOMER_REF TEXT;");
                db.execSQL("ALTER TABLE ORDERHEADER ADD COLUMN STATE INTEGER NOT NULL DEFAULT 0;");
                // STATUS gets the text default '0', so existing rows read back as '0' rather than
                // null.
                db.execSQL("ALTER TABLE ORDERHEADER ADD COLUMN STATUS TEXT DEFAULT '0';");
                db.execSQL("ALTER TABLE ORDERHEADER ADD COLUMN OUR_REF TEXT;");
                db.execSQL("ALTER TABLE ORDERHEADER ADD COLUMN THEIR_REF TEXT;");
                db.execSQL("ALTER TABLE ORDERHEADER ADD COLUMN DUE_DATE TEXT;");
                db.execSQL("ALTER TABLE ORDERLINE ADD COLUMN PRODUCED REAL DEFAULT 0;");
                db.execSQL("ALTER TABLE ORDERLINE ADD COLUMN PROCESS_CODE TEXT;");
                db.execSQL("ALTER TABLE ORDERLINE ADD COLUMN STATUS TEXT DEFAULT '0';");
                db.execSQL("ALTER TABLE ORDERLINE ADD COLUMN PARCEL REAL;");
                db.execSQL("ALTER TABLE ORDERLINE ADD COLUMN PRODUCTION_DATE TEXT;");
                db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN GROUPEDINVOICE INTEGER NOT NULL DEFAULT 0;");
                db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN GROUPEDDETAILED INTEGER NOT NULL DEFAULT 0;");
                db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN CUGR_ID TEXT;");
                db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN ADDRESS TEXT;");
                db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN POSTCODE TEXT;");
                db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN CITY TEXT;");
                db.execSQL("ALTER TABLE ACCOUNT ADD COLUMN RESTRICT_ACCESS INTEGER NOT NULL DEFAULT 0;");
                db.execSQL("ALTER TABLE PAYMENT ADD COLUMN CUSTOM_TYPE INTEGER;");
                db.execSQL("ALTER TABLE PAYMENT ADD COLUMN TIPS_AMOUNT REAL;");
                // Dropping before recreating replaces the interim case-33 tables. IF EXISTS keeps
                // this working when those tables are absent.
                db.execSQL("DROP TABLE IF EXISTS TERMINAL;");
                db.execSQL("DROP TABLE IF EXISTS ORDER_TERMINAL;");
                db.execSQL("CREATE TABLE TERMINAL (UUID TEXT PRIMARY KEY NOT NULL, " +
                        "NAME TEXT NOT NULL, " +
                        "TYPE TEXT, " +
                        "PROVIDER TEXT, " +
                        "CONNECTION_PROPERTIES TEXT );");
                // REQUEST_UUID is the primary key, so each terminal request is stored at most
                // once. A second insert with the same value fails.
                db.execSQL("CREATE TABLE ORDER_TERMINAL (REQUEST_UUID TEXT PRIMARY KEY NOT NULL, " +
                        "ORDER_UUID TEXT, " +
                        "TERMINAL_UUID TEXT NOT NULL, " +
                        "DATE TEXT, " +
                        "STATUS INTEGER DEFAULT 0, " +
                        "MESSAGE TEXT );");
                // Table for user-defined payment types. AUTOINCREMENT keeps ids from being reused
                // after deletes.
                db.execSQL("CREATE TABLE CUSTOM_PAYMENT_TYPE (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "NAME TEXT );");
                // index
                db.execSQL("CREATE INDEX ORDER_TERMINAL_1 on ORDER_TERMINAL(ORDER_UUID);");
                // Links an order UUID to a terminal UUID. Both columns are NOT NULL, so a link row
                // always names both.
                db.execSQL("CREATE TABLE ORDER_RECONCILIATION (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "ORDER_UUID TEXT NOT NULL, " +
                            "TERMINAL_UUID TEXT NOT NULL );");
                // Runs last in case 35 because it inserts into the TERMINAL table recreated above,
                // using its NAME and PROVIDER columns. Since onUpgrade already holds a
                // transaction, the method opens none of its own.
                convertOldCardTerminalParameters(db);
            // Case 36 has no statements of its own and falls straight into 37.
            case 36:
            // Steps from version 37. Both 36 and 37 drop the ORDERLINE_1 index; IF EXISTS makes
            // this harmless when it was never created.
            case 37:
                // index
                db.execSQL("DROP INDEX IF EXISTS ORDERLINE_1;");
            // Steps from version 38: new ORDERLINE pricing and VAT columns, then PAYMENT and
            // SHIPPING_METHOD columns.
            case 38:
                // ORDERLINE
                db.execSQL("ALTER TABLE ORDERLINE ADD COLUMN NETPRICE REAL;");
                db.execSQL("ALTER TABLE ORDERLINE ADD COLUMN SALESPRICE REAL;");
                db.execSQL("ALTER TABLE ORDERLINE ADD COLUMN PRICE_REF INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE ORDERLINE ADD COLUMN VAT_PERCENT REAL;");
                db.execSQL("ALTER TABLE ORDERLINE ADD COLUMN VAT_AMOUNT REAL;");
                db.execSQL("ALTER TABLE ORDERLINE ADD COLUMN ROUNDING_AMOUNT REAL;");
                db.execSQL("ALTER TABLE ORDERLINE ADD COLUMN LINE_TOTAL REAL;");
                // Existing lines get SOURCE 3, the same default ORDERLINE has in
                // SQL_CREATE_ENTRIES.
                db.execSQL("ALTER TABLE ORDERLINE ADD COLUMN SOURCE INTEGER DEFAULT 3;");
                db.execSQL("ALTER TABLE ORDERLINE ADD COLUMN LOCKED INTEGER DEFAULT 0;");

                // PAYMENT
                db.execSQL("ALTER TABLE PAYMENT ADD COLUMN METHOD_CODE TEXT;");
                db.execSQL("ALTER TABLE PAYMENT ADD COLUMN PROVIDER INTEGER DEFAULT 0;");

                //SHIPPING_METHOD
                db.execSQL("ALTER TABLE SHIPPING_METHOD ADD COLUMN FREE_SHIPPING_AMOUNT REAL;");
            // Steps from version 39: one ORDERHEADER column.
            case 39:
                //ORDERHEADER
                db.execSQL("ALTER TABLE ORDERHEADER ADD COLUMN CLEANING_NUMBER INTEGER DEFAULT 0;");
            // Steps from version 40: product category and vendor columns, customer and pickup
            // fields on orders, then the vendor, category, discount and receipt tables.
            case 40:
                db.execSQL("ALTER TABLE PRODUCT ADD COLUMN CATEGORY_ID1 TEXT;");
                db.execSQL("ALTER TABLE PRODUCT ADD COLUMN CATEGORY_ID2 TEXT;");
                db.execSQL("ALTER TABLE PRODUCT ADD COLUMN CATEGORY_ID3 TEXT;");
                db.execSQL("ALTER TABLE PRODUCT ADD COLUMN CATEGORY_ID4 TEXT;");
                db.execSQL("ALTER TABLE PRODUCT ADD COLUMN CATEGORY_ID5 TEXT;");
                db.execSQL("ALTER TABLE PRODUCT ADD COLUMN VENDOR_ID TEXT;");

                db.execSQL("ALTER TABLE ORDERHEADER ADD COLUMN CUSTOMER_FIRSTNAME TEXT;");
                db.execSQL("ALTER TABLE ORDERHEADER ADD COLUMN CUSTOMER_LASTNAME TEXT;");
                db.execSQL("ALTER TABLE ORDERHEADER ADD COLUMN CUSTOMER_EMAIL TEXT;");
                db.execSQL("ALTER TABLE ORDERHEADER ADD COLUMN CUSTOMER_MOBILE TEXT;");
                db.execSQL("ALTER TABLE ORDERHEADER ADD COLUMN PICKUP_DATETIME TEXT;");

                db.execSQL("ALTER TABLE QLM_CELL ADD COLUMN BACKGROUND_COLOR TEXT;");

                // The new tables start empty; only their structure is created here.
                db.execSQL("CREATE TABLE VENDOR (ID TEXT PRIMARY KEY NOT NULL, " +
                        "NAME TEXT );");
                db.execSQL("CREATE TABLE PRODUCT_CATEGORY (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "CAT_ID1 TEXT, " +
                        "CAT_ID2 TEXT, " +
                        "CAT_ID3 TEXT, " +
                        "CAT_ID4 TEXT, " +
                        "CAT_ID5 TEXT, " +
                        "NAME TEXT );");
                db.execSQL("CREATE TABLE DISCOUNT (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "ACTIVE INTEGER DEFAULT 1, " +
                        "DISCOUNT_NAME TEXT, " +
                        "START_DATETIME TEXT, " +
                        "END_DATETIME TEXT, " +
                        "DISCOUNT_TYPE INTEGER, " +
                        "D_VALUE REAL, " +
                        "D_VALUE2 REAL, " +
                        "D_VALUE_TYPE INTEGER );");
                db.execSQL("CREATE TABLE DISCOUNT_CUSTOMER_FILTER ( " +
                        "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "DISCOUNT_ID INTEGER, " +
                        "TYPE INTEGER, " +
                        "CUSTOMER_DIRECTORY_ID INTEGER, " +
                        "CUSTOMER_ID TEXT, " +
                        "CUSTOMER_GROUP_ID TEXT );");
                db.execSQL("CREATE TABLE DISCOUNT_PRODUCT_FILTER ( " +
                        "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "DISCOUNT_ID INTEGER, " +
                        "ART_ID TEXT, " +
                        "ART_GROUP1 TEXT, " +
                        "ART_GROUP2 TEXT, " +
                        "ART_GROUP3 TEXT, " +
                        "ART_GROUP4 TEXT, " +
                        "ART_GROUP5 TEXT, " +
                        "RECURSIVE_GROUP INTEGER DEFAULT 1, " +
                        "VENDOR_ID TEXT );");
                db.execSQL("CREATE TABLE ORDER_RECEIPT (" +
                        "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "ORDER_UUID TEXT NOT NULL, " +
                        "DATE TEXT, " +
                        "CONTENT TEXT );");
            // Steps from version 41: one ORDERHEADER column and one ACCOUNT column.
            case 41:
                db.execSQL("ALTER TABLE ORDERHEADER ADD COLUMN SOURCE INTEGER DEFAULT 3;");
                db.execSQL("ALTER TABLE ACCOUNT ADD COLUMN BAX_NUMBER TEXT;");
            // Steps from version 42: the ORDER_TYPE column, with existing orders set to 0.
            case 42:
                db.execSQL("ALTER TABLE ORDERHEADER ADD COLUMN ORDER_TYPE INTEGER DEFAULT 0;");
            // Steps from version 43: the kitchen message template table.
            case 43:
                db.execSQL("CREATE TABLE KITCHEN_MESSAGE_TEMPLATE (ID INTEGER PRIMARY KEY NOT NULL, NOTE TEXT );");
            // Steps from version 44: the PAYMENT.VAS column.
            case 44:
                db.execSQL("ALTER TABLE PAYMENT ADD COLUMN VAS TEXT;");
            // Steps from version 45: the FILL_SEQ column, with existing orders set to 0.
            case 45:
                db.execSQL("ALTER TABLE ORDERHEADER ADD COLUMN FILL_SEQ INTEGER DEFAULT 0;");
            // Steps from version 46: bundle sort order plus two bundle tables.
            case 46:
                // NOT NULL with DEFAULT 0 gives every existing bundle row sort order 0.
                db.execSQL("ALTER TABLE PRODUCT_BUNDLE ADD COLUMN SORT_ORDER INTEGER NOT NULL DEFAULT 0;");
                db.execSQL("CREATE TABLE PRODUCT_BUNDLE_PROPERTIES (ID TEXT PRIMARY KEY NOT NULL, " +
                            "MENU INTEGER NOT NULL DEFAULT 0, " +
                            "WIZARD INTEGER NOT NULL DEFAULT 0 );");
                db.execSQL("CREATE TABLE PRODUCT_BUNDLE_GROUP (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "PRODUCT_ID TEXT, " +
                            "GROUP1 TEXT, " +
                            "FREE_QTY REAL, " +
                            "MANDATORY INTEGER NOT NULL DEFAULT 0, " +
                            "SORT_ORDER INTEGER NOT NULL DEFAULT 0 );");
            // Steps from version 47: the news log and product allergen tables.
            case 47:
                db.execSQL("CREATE TABLE NEWS_LOG ( " +
                        "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "USERNAME TEXT, " +
                        "NEWS_ID INTEGER );");
                db.execSQL("CREATE TABLE PRODUCT_ALLERGEN ( " +
                        "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "PRODUCT_ID TEXT, " +
                        "ALLERGEN_ID INTEGER );");
            // Steps from version 48: the TRUNCATED_ORDER table.
            case 48:
                db.execSQL("CREATE TABLE TRUNCATED_ORDER ( " +
                        "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "UUID TEXT, " +
                        "CONTENT TEXT );");
            // Final case. Any new migration goes after it as a case for the old value of
            // DATABASE_VERSION.
            case 49:
                db.execSQL("ALTER TABLE PRODUCT ADD COLUMN GIFTCARD INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE PRODUCT ADD COLUMN SERIAL INTEGER DEFAULT 0;");
        }
    }

    /**
     * get path location of database
     *
     * @param context -application context
     * @return String - absolute path to database
     */
    public static String getDatabasePath(Context context) {
        // With no context no lookup or legacy move is attempted.
        if (context == null) {
            return "";
        }

        // File name shared by the app-private location and every legacy location, so one name
        // identifies the database everywhere searched.
        final String db = "obsavik_pos.db";

        // Context.getDatabasePath gives the file inside the app's own database folder. This is the
        // only path ever returned for a non-null context.
        File result = context.getDatabasePath(db);

        // The search runs only while the app's own file is missing. Once it exists, legacy copies
        // are ignored, so a move happens at most once.
        if (!result.exists()) {
            // Legacy locations are tried in order: external storage root, the app's external
            // cache, then the internal cache. The first existing file wins.
            File legacy = null;
            // The external storage root is only checked when storage is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                legacy = new File(Environment.getExternalStorageDirectory(), db);
            }
            // getExternalCacheDir returns null when shared storage is unavailable, so it is
            // checked before building a File from it.
            if ((legacy == null || !legacy.exists()) && context.getExternalCacheDir() != null) {
                legacy = new File(context.getExternalCacheDir(), db);
            }
            // Last fallback. After this line legacy is never null, which the exists check below
            // relies on.
            if (legacy == null || !legacy.exists()) {
                legacy = new File(context.getCacheDir(), db);
            }
            if (legacy.exists()) {
                // Moves the found file and its companion files into the app database folder. On
                // failure the target stays absent and the next call searches again.
                moveLegacyDatabase(legacy, result);
            }
        }
        // The absolute path is what SQLiteOpenHelper receives as its database name, so it opens
        // exactly this file.
        return result.getAbsolutePath();
    }

    /**
     * Copies the database and its companion files to the target, then deletes the originals. Each
     * suffix is appended to the full file path, so obsavik_pos.db becomes obsavik_pos.db-wal and
     * the like.
     */
    private static void moveLegacyDatabase(File source, File target) {
        // The empty suffix is the main file. The others are SQLite's rollback journal, write-ahead
        // log and shared-memory files, moved together so data not yet written back to the main
        // file goes with it.
        final String[] suffixes = {"", "-journal", "-wal", "-shm"};
        try {
            // The app's database folder may not exist on first run, and FileOutputStream cannot
            // create missing parent folders.
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // All copies finish before any source is deleted. A failed copy jumps to the catch
            // with the sources untouched, so no data is lost.
            for (String suffix : suffixes) {
                File from = new File(source.getPath() + suffix);
                if (from.exists()) {
                    copyFile(from, new File(target.getPath() + suffix));
                }
            }
            for (String suffix : suffixes) {
                // Runs only after every copy succeeded. delete's result is ignored; a suffix file
                // that never existed simply returns false.
                new File(source.getPath() + suffix).delete();
            }
        } catch (Exception e) {
            // Logs the failure, then removes any partial targets so the next getDatabasePath call
            // still sees no database and retries the move.
            L.e(e);
            for (String suffix : suffixes) {
                new File(target.getPath() + suffix).delete();
            }
        }
    }

    /**
     * Byte-for-byte copy. FileOutputStream truncates an existing target, and try-with-resources
     * closes both streams even when read or write throws.
     */
    private static void copyFile(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 only at end of file. The last chunk can be shorter than 8192 bytes,
            // so only n bytes are written each time.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Turns legacy CARD_TERMINAL* rows in PARAMETER into one TERMINAL row. Every failure is logged
     * and swallowed, so a caller such as onUpgrade carries on either way.
     */
    public static void convertOldCardTerminalParameters(SQLiteDatabase db) {
        try {
            // LinkedHashMap keeps the rows in query order. KEY is PARAMETER's primary key, so each
            // key appears once.
            final Map<String, String> parameters = new LinkedHashMap<>();

            StringBuilder query = new StringBuilder();
            query.append("SELECT ");
            query.append("    KEY, ");
            query.append("    VALUE ");
            query.append("FROM ");
            query.append("\tPARAMETER ");
            query.append("WHERE ");
            query.append("\tKEY LIKE 'CARD_TERMINAL%';");

            // rawQuery with no bind arguments, since the query holds only literals.
            Cursor cursor = db.rawQuery(query.toString(), null);
            // Skips reading when nothing matched. The map then stays empty and the method ends
            // without inserting.
            if (cursor != null && cursor.getCount() > 0) {
                // Moves to the first row, then the do-while reads one row per pass until
                // moveToNext returns false.
                cursor.moveToFirst();
                do {
                    // getColumnIndexOrThrow throws if a column is missing, which the outer catch
                    // logs.
                    String key = cursor.getString(cursor.getColumnIndexOrThrow("KEY"));
                    String value = cursor.getString(cursor.getColumnIndexOrThrow("VALUE"));
                    parameters.put(key, value);
                } while (cursor.moveToNext());
            }

            // No legacy terminal settings means no TERMINAL row is created.
            if (!parameters.isEmpty()) {
                String providerStr = parameters.get("CARD_TERMINAL_PROVIDER");
                // A missing or empty provider counts as "0". Integer.parseInt on any other
                // non-numeric text throws NumberFormatException, which the outer catch logs, and
                // nothing is inserted.
                providerStr = TextUtils.isEmpty(providerStr) ? "0" : providerStr;
                int provider = Integer.parseInt(providerStr);
                // A provider value of 0 ends the conversion without inserting anything.
                if (provider == 0) {
                    return;
                }
                // Starts from the old terminal name. The NETS-over-Bluetooth branch replaces it
                // with the provider's name.
                CardTerminalConfig config = new CardTerminalConfig();
                config.setName(parameters.get("CARD_TERMINAL_NAME"));
                Map<CardTerminalProperty, String> connectionProperties = new LinkedHashMap<>();

                // The same IP value is used differently per provider: as the network IP, or for
                // SUMUP as the ADDITIONAL property.
                String ip = parameters.get("CARD_TERMINAL_IP");
                // Stored provider numbers are compared with PeripheralProvider ordinals. For any
                // value matching no branch, no provider, type or properties are set.
                if (provider == PeripheralProvider.NETS.ordinal()) {
                    config.setProvider(CardTerminalProvider.NETS.getValue());
                    // NETS with no IP is taken to be a Bluetooth terminal. For example, name "X"
                    // with no IP gives NAME set to the NETS provider value, type BLUETOOTH, DEVICE
                    // "X" and an empty ADDITIONAL.
                    if (TextUtils.isEmpty(ip)) {
                        config.setName(CardTerminalProvider.NETS.getValue());
                        config.setType(CardTerminalConnectionType.BLUETOOTH.getValue());
                        connectionProperties.put(CardTerminalProperty.DEVICE, parameters.get("CARD_TERMINAL_NAME"));
                        connectionProperties.put(CardTerminalProperty.ADDITIONAL, "");
                    } else {
                        // NETS with an IP keeps the old name and connects over the network at that
                        // IP.
                        config.setType(CardTerminalConnectionType.NETWORK.getValue());
                        connectionProperties.put(CardTerminalProperty.IP, ip);
                    }
                } else if (provider == PeripheralProvider.SOLRALIO.ordinal()) {
                    // SOLRALIO always gets type NETWORK, with the IP stored even when the
                    // parameter was absent.
                    config.setProvider(CardTerminalProvider.SOLRALIO.getValue());
                    config.setType(CardTerminalConnectionType.NETWORK.getValue());
                    connectionProperties.put(CardTerminalProperty.IP, ip);
                } else if (provider == PeripheralProvider.SUMUP.ordinal()) {
                    // SUMUP is always Bluetooth: the old name becomes the device, and the IP
                    // parameter is stored as ADDITIONAL.
                    config.setProvider(CardTerminalProvider.SUMUP.getValue());
                    config.setType(CardTerminalConnectionType.BLUETOOTH.getValue());
                    connectionProperties.put(CardTerminalProperty.DEVICE, parameters.get("CARD_TERMINAL_NAME"));
                    connectionProperties.put(CardTerminalProperty.ADDITIONAL, ip);
                } else if (provider == PeripheralProvider.VIM.ordinal()) {
                    // The legacy VIM provider maps to the SOLRALIO_VIM card terminal provider over
                    // the network.
                    config.setProvider(CardTerminalProvider.SOLRALIO_VIM.getValue());
                    config.setType(CardTerminalConnectionType.NETWORK.getValue());
                    connectionProperties.put(CardTerminalProperty.IP, ip);
                }
                config.setConnectionProperties(connectionProperties);

                // The five placeholders follow the column order UUID, NAME, TYPE, PROVIDER,
                // CONNECTION_PROPERTIES, which the bind indexes below must match.
                StringBuilder sql = new StringBuilder();
                sql.append("INSERT ");
                sql.append("INTO ");
                sql.append("    TERMINAL ");
                sql.append("( ");
                sql.append("    UUID, ");
                sql.append("    NAME, ");
                sql.append("    TYPE, ");
                sql.append("    PROVIDER, ");
                sql.append("    CONNECTION_PROPERTIES ) ");
                sql.append("VALUES (?,?,?,?,?); ");

                // Compiled once and closed in the finally block below whether or not the insert
                // succeeds.
                SQLiteStatement stmt = db.compileStatement(sql.toString());
                // Inside a caller's transaction (such as onUpgrade) no nested one is opened, so a
                // failed insert here cannot mark the caller's transaction as failed.
                final boolean ownTransaction = !db.inTransaction();
                if (ownTransaction) {
                    db.beginTransaction();
                }
                try {
                    stmt.clearBindings();
                    // A fresh time-based UUID becomes TERMINAL's primary key, so repeated
                    // conversions would add separate rows rather than collide.
                    stmt.bindString(1, UUIDUtil.getTimeBasedUUID().toString());
                    stmt.bindString(2, config.getName());
                    stmt.bindString(3, config.getType());
                    stmt.bindString(4, config.getProvider());
                    // The property map is stored as a single JSON text column and has to be parsed
                    // back when the terminal is loaded.
                    stmt.bindString(5, Json.toJson(config.getConnectionProperties()));
                    stmt.executeInsert();
                    if (ownTransaction) {
                        db.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    L.e(e);
                    // Rethrown so endTransaction rolls back any transaction opened here. The outer
                    // catch then logs it a second time and returns normally.
                    throw e;
                } finally {
                    stmt.close();
                    if (ownTransaction) {
                        // endTransaction commits only when setTransactionSuccessful was reached;
                        // otherwise it rolls back the insert.
                        db.endTransaction();
                    }
                }
            }
        } catch (Exception e) {
            // Logs any failure, including a bad provider number or a failed insert, and returns
            // normally so the caller can carry on.
            L.e(e);
        }
    }

    /**
     * md5 hash encoding
     */
    public static String md5(String s) {
        // Null, empty and whitespace-only input all return "" without hashing.
        if (StringUtils.isBlank(s))
            return "";

        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // US-ASCII encodes one byte per character, replacing non-ASCII characters with '?', so
            // s.length() equals the byte count and the whole array is hashed.
            digest.update(s.getBytes(Charset.forName("US-ASCII")), 0, s.length());
            byte[] magnitude = digest.digest();
            // Signum 1 makes the number non-negative, so the hex output never carries a minus
            // sign.
            BigInteger bi = new BigInteger(1, magnitude);
            // The width is twice the digest length: 16 bytes give "%032x". A digest starting with
            // byte 0x0a therefore keeps its leading "0a" instead of losing the zero.
            return String.format("%0" + (magnitude.length << 1) + "x", bi);
        } catch (Exception e) {
            // A failure is printed and falls through to the "" return below, so callers get ""
            // both for blank input and for errors.
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Overriding without calling super replaces SQLiteOpenHelper's default, which throws on a
     * downgrade. The database opens with its newer schema unchanged, and the helper then records
     * the lower version number.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades are ignored
    }
}
