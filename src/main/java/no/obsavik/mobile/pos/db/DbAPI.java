package no.obsavik.mobile.pos.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.data.Allergen;
import no.obsavik.mobile.pos.data.Area;
import no.obsavik.mobile.pos.data.BundleComponent;
import no.obsavik.mobile.pos.data.CashLog;
import no.obsavik.mobile.pos.data.CustomPaymentType;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.DeliveryInfo;
import no.obsavik.mobile.pos.data.Discount;
import no.obsavik.mobile.pos.data.DiscountReason;
import no.obsavik.mobile.pos.data.KitchenMessageTemplate;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.OrderLineNoteTemplate;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.ProductBundleCategory;
import no.obsavik.mobile.pos.data.ProductCategory;
import no.obsavik.mobile.pos.data.QuickLaunchMenuBase;
import no.obsavik.mobile.pos.data.QuickLaunchMenuCell;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;
import no.obsavik.mobile.pos.data.Receipt;
import no.obsavik.mobile.pos.data.Reconciliation;
import no.obsavik.mobile.pos.data.Serving;
import no.obsavik.mobile.pos.data.ShippingMethod;
import no.obsavik.mobile.pos.data.Table;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalConfig;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalOrder;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalProperty;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.util.UUIDUtil;

/**
 * Reads and writes the local database that DbHelper creates. Every value goes in as a bound
 * parameter.
 */
public class DbAPI {

    /**
     * Open orders older than this are truncated; completed orders already sent, and terminal
     * requests, older than this are deleted.
     */
    private static final int TRUNCATE_DAYS = 2;
    /**
     * Age limit in days for deleteOldOrders and deleteOldTerminalRequests; TRUNCATE_DAYS applies
     * only to open orders.
     */
    private static final int KEEP_DAYS = 30;

    /**
     * Fixed width with the largest field first, so stored dates compare and sort correctly as
     * text. The DATE < ? filters and the ORDER BY DATE queries rely on this.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns the helper's shared database. Helpers called inside a transaction, such as putString
     * in putAll or addTable in saveAreas, therefore join that transaction.
     */
    private static SQLiteDatabase db() {
        return ObsavikPOSApplication.getDbHelper().getWritableDatabase();
    }

    /**
     * A new formatter on every call because SimpleDateFormat is not thread-safe. Locale.US keeps
     * the digits ASCII whatever the device locale. Null gives null.
     */
    static String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
    }

    /**
     * Null, empty or unparsable text all give null, so a bad stored date never throws on read. The
     * default time zone matches formatDate, so values round-trip.
     */
    static Date parseDate(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Returns text in DATE_PATTERN so it can be compared with DATE columns. For example, days = 2
     * gives the current time of day two calendar days back.
     */
    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return formatDate(calendar.getTime());
    }

    /**
     * SQL NULL stays null rather than becoming zero, so callers can tell a missing amount apart.
     * Values are read as double.
     */
    private static Decimal decimal(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? null : Decimal.make(c.getDouble(index));
    }

    /**
     * getColumnIndexOrThrow fails at once when the query lacks the column, instead of reading
     * index -1.
     */
    private static String string(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * No NULL check here, unlike decimal; a caller that must tell NULL apart has to use isNull.
     */
    private static int integer(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    private static long longValue(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    /**
     * Null stays null, so ContentValues writes SQL NULL instead of zero.
     */
    private static Double toDouble(Decimal value) {
        return value == null ? null : value.toDouble();
    }

    /**
     * Key and value settings in the PARAMETER table.
     */
    public static class Parameters {

        public static String getString(String key) {
            return getString(key, null);
        }

        public static String getString(String key, String defaultValue) {
            // A missing key, a NULL value and any database error all give the default; errors are
            // only logged.
            try (Cursor c = db().rawQuery("SELECT VALUE FROM PARAMETER WHERE KEY = ?", new String[]{key})) {
                if (c.moveToFirst() && !c.isNull(0)) {
                    return c.getString(0);
                }
            } catch (Exception e) {
                L.e(e);
            }
            return defaultValue;
        }

        public static boolean getBoolean(String key) {
            return getBoolean(key, false);
        }

        /**
         * 1, true or Y (any case) are true. Any other non-empty text, such as 0 or N, is false.
         * Empty or missing gives the default.
         */
        public static boolean getBoolean(String key, boolean defaultValue) {
            String value = getString(key);
            if (value == null || value.isEmpty()) {
                return defaultValue;
            }
            return "1".equals(value) || "true".equalsIgnoreCase(value) || "Y".equalsIgnoreCase(value);
        }

        /**
         * Surrounding spaces are trimmed. Text that is not an int, such as "12a" or a number
         * beyond int range, gives the default.
         */
        public static int getInt(String key, int defaultValue) {
            try {
                String value = getString(key);
                return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        /**
         * CONFLICT_REPLACE deletes any row that clashes on a unique constraint and inserts this
         * one. A null value is stored as NULL, which getString reads back as the default.
         */
        public static void putString(String key, String value) {
            ContentValues cv = new ContentValues();
            cv.put("KEY", key);
            cv.put("VALUE", value);
            db().insertWithOnConflict("PARAMETER", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }

        public static void putBoolean(String key, boolean value) {
            // Stored as 1 or 0; getBoolean reads both back.
            putString(key, value ? "1" : "0");
        }

        public static void putInt(String key, int value) {
            putString(key, String.valueOf(value));
        }

        public static void clear(String key) {
            db().delete("PARAMETER", "KEY = ?", new String[]{key});
        }

        /**
         * All entries go in one transaction, so a failure writes none of them. Each putString
         * joins it through db().
         */
        public static void putAll(Map<String, String> values) {
            SQLiteDatabase db = db();
            db.beginTransaction();
            try {
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    putString(entry.getKey(), entry.getValue());
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public static void saveParameterValue(String key, String value) {
        Parameters.putString(key, value);
    }

    // ---------------------------------------------------------------- accounts

    public static List<Account> getAccounts() {
        List<Account> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT * FROM ACCOUNT ORDER BY NAME", null)) {
            while (c.moveToNext()) {
                list.add(readAccount(c));
            }
        }
        return list;
    }

    /**
     * Binding order matters: the user id goes to ID and the shop id to SHOP. An account with a
     * NULL SHOP matches every shop. The first matching row is returned.
     */
    public static Account getAccount(String shopId, String userId) {
        try (Cursor c = db().rawQuery("SELECT * FROM ACCOUNT WHERE ID = ? AND (SHOP = ? OR SHOP IS NULL)",
                new String[]{userId, shopId})) {
            if (c.moveToFirst()) {
                return readAccount(c);
            }
        }
        return null;
    }

    /**
     * Flags are stored as 1 or 0, and any other value reads as false. A NULL DISCOUNT_MAX reads as
     * zero.
     */
    private static Account readAccount(Cursor c) {
        Account a = new Account();
        a.setUserId(string(c, "ID"));
        a.setShopId(string(c, "SHOP"));
        a.setName(string(c, "NAME"));
        a.setLogin(string(c, "USERNAME"));
        a.setEmployeeType(string(c, "TYPE"));
        a.setSecurityGroup(string(c, "SECURITYGROUP"));
        a.setSecurityCode(string(c, "SECURITYCODE"));
        a.setAllowDiscount(integer(c, "ALLOW_DISCOUNT") == 1);
        Decimal max = decimal(c, "DISCOUNT_MAX");
        a.setDiscountMax(max != null ? max : Decimal.ZERO);
        a.setAllowReturn(integer(c, "ALLOW_RETURN") == 1);
        a.setRestrictAccess(integer(c, "RESTRICT_ACCESS") == 1);
        a.setBaxNumber(string(c, "BAX_NUMBER"));
        a.setActive(integer(c, "ACTIVE") == 1);
        return a;
    }

    /**
     * Keeps the staff account for offline login; the password and token are not stored.
     */
    public static void saveOrUpdate(Account a) {
        ContentValues cv = new ContentValues();
        cv.put("ID", a.getUserId());
        cv.put("SHOP", a.getShopId());
        cv.put("NAME", a.getName());
        cv.put("USERNAME", a.getLogin());
        cv.put("TYPE", a.getEmployeeType());
        cv.put("SECURITYGROUP", a.getSecurityGroup());
        cv.put("SECURITYCODE", a.getSecurityCode());
        cv.put("ALLOW_DISCOUNT", a.isAllowDiscount() ? 1 : 0);
        // A null maximum is stored as NULL and reads back as zero.
        cv.put("DISCOUNT_MAX", toDouble(a.getDiscountMax()));
        cv.put("ALLOW_RETURN", a.isAllowReturn() ? 1 : 0);
        cv.put("RESTRICT_ACCESS", a.isRestrictAccess() ? 1 : 0);
        cv.put("BAX_NUMBER", a.getBaxNumber());
        cv.put("ACTIVE", a.isActive() ? 1 : 0);
        // REPLACE removes the clashing row before inserting. Columns not put here therefore take
        // their defaults rather than keeping old values.
        db().insertWithOnConflict("ACCOUNT", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------------------------------------------------------- customers

    public static Customer getCustomer(String id) {
        try (Cursor c = db().rawQuery("SELECT * FROM CUSTOMER WHERE ID = ?", new String[]{id})) {
            if (c.moveToFirst()) {
                return readCustomer(c);
            }
        }
        return null;
    }

    public static Customer getCustomerByEmail(String email) {
        // Case-insensitive match. SQLite's built-in LOWER folds only ASCII letters, so other
        // letters must match in the same case.
        try (Cursor c = db().rawQuery("SELECT * FROM CUSTOMER WHERE LOWER(EMAIL) = LOWER(?)", new String[]{email})) {
            if (c.moveToFirst()) {
                return readCustomer(c);
            }
        }
        return null;
    }

    /**
     * Every active customer whose name, email, phone, mobile or id contains the term.
     */
    public static List<Customer> searchCustomers(String term) {
        List<Customer> list = new ArrayList<>();
        // % and _ in the term act as LIKE wildcards, and an empty term matches every active
        // customer.
        String like = "%" + term + "%";
        // The joined name lets a term that spans first and last name match. If either part is NULL
        // the join is NULL and that test fails.
        try (Cursor c = db().rawQuery("SELECT * FROM CUSTOMER WHERE ACTIVE = 1 AND (ID LIKE ? OR FIRSTNAME LIKE ? "
                        + "OR LASTNAME LIKE ? OR (FIRSTNAME || ' ' || LASTNAME) LIKE ? OR EMAIL LIKE ? OR PHONE LIKE ? OR MOBILE LIKE ?) "
                        + "ORDER BY FIRSTNAME, LASTNAME",
                new String[]{like, like, like, like, like, like, like})) {
            while (c.moveToNext()) {
                list.add(readCustomer(c));
            }
        }
        return list;
    }

    private static Customer readCustomer(Cursor c) {
        Customer customer = new Customer();
        customer.setId(string(c, "ID"));
        customer.setFirstName(string(c, "FIRSTNAME"));
        customer.setLastName(string(c, "LASTNAME"));
        customer.setEmail(string(c, "EMAIL"));
        customer.setPhone(string(c, "PHONE"));
        customer.setMobile(string(c, "MOBILE"));
        customer.setCompany(integer(c, "COMPANY") == 1);
        customer.setBonus(decimal(c, "BONUS"));
        customer.setActive(integer(c, "ACTIVE") == 1);
        customer.setAcceptInvoice(integer(c, "ACCEPT_INVOICE") == 1);
        customer.setGroupedInvoice(integer(c, "GROUPEDINVOICE") == 1);
        customer.setGroupedDetailed(integer(c, "GROUPEDDETAILED") == 1);
        customer.setCategory(string(c, "CUGR_ID"));
        customer.setAddress(string(c, "ADDRESS"));
        customer.setZip(string(c, "POSTCODE"));
        customer.setCity(string(c, "CITY"));
        return customer;
    }

    public static void saveOrUpdate(Customer customer) {
        ContentValues cv = new ContentValues();
        cv.put("ID", customer.getId());
        cv.put("FIRSTNAME", customer.getFirstName());
        cv.put("LASTNAME", customer.getLastName());
        cv.put("EMAIL", customer.getEmail());
        cv.put("PHONE", customer.getPhone());
        cv.put("MOBILE", customer.getMobile());
        cv.put("COMPANY", customer.isCompany() ? 1 : 0);
        // A null bonus is stored as 0, so it reads back as zero rather than null.
        cv.put("BONUS", customer.getBonus() != null ? customer.getBonus().toDouble() : 0d);
        cv.put("ACTIVE", customer.isActive() ? 1 : 0);
        cv.put("ACCEPT_INVOICE", customer.isAcceptInvoice() ? 1 : 0);
        cv.put("GROUPEDINVOICE", customer.isGroupedInvoice() ? 1 : 0);
        cv.put("GROUPEDDETAILED", customer.isGroupedDetailed() ? 1 : 0);
        cv.put("CUGR_ID", customer.getCategory());
        cv.put("ADDRESS", customer.getAddress());
        cv.put("POSTCODE", customer.getZip());
        cv.put("CITY", customer.getCity());
        db().insertWithOnConflict("CUSTOMER", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------------------------------------------------------- products

    public static Product getProduct(String id) {
        return getProduct(id, null);
    }

    /**
     * The local copy of a product; the customer id is accepted for the callers' sake, local prices
     * are the same for every customer.
     */
    public static Product getProduct(String id, String customerId) {
        try (Cursor c = db().rawQuery("SELECT * FROM PRODUCT WHERE ID = ?", new String[]{id})) {
            if (c.moveToFirst()) {
                return readProduct(c);
            }
        }
        return null;
    }

    /**
     * The product with this barcode, from the product's own barcode or the PRODUCT_BARCODE table.
     */
    public static Product getProductByBarcode(String barcode) {
        // Matches the product's own barcode or any of its extra barcodes. When several products
        // share a barcode, LIMIT 1 returns whichever SQLite finds first.
        try (Cursor c = db().rawQuery("SELECT * FROM PRODUCT WHERE BARCODE = ? OR ID IN "
                + "(SELECT PRODUCT_ID FROM PRODUCT_BARCODE WHERE BARCODE = ?) LIMIT 1", new String[]{barcode, barcode})) {
            if (c.moveToFirst()) {
                return readProduct(c);
            }
        }
        return null;
    }

    /**
     * Products whose id, barcode or name contains the term, at most limit of them.
     */
    public static List<Product> searchProducts(String term, int limit) {
        List<Product> list = new ArrayList<>();
        // % and _ in the term act as wildcards. limit is bound as text, and a negative value such
        // as -1 means no limit in SQLite.
        String like = "%" + term + "%";
        try (Cursor c = db().rawQuery("SELECT * FROM PRODUCT WHERE ID LIKE ? OR BARCODE LIKE ? OR NAME LIKE ? "
                        + "OR ID IN (SELECT PRODUCT_ID FROM PRODUCT_BARCODE WHERE BARCODE LIKE ?) ORDER BY NAME LIMIT ?",
                new String[]{like, like, like, like, String.valueOf(limit)})) {
            while (c.moveToNext()) {
                list.add(readProduct(c));
            }
        }
        return list;
    }

    private static Product readProduct(Cursor c) {
        Product p = new Product();
        p.setId(string(c, "ID"));
        p.setName(string(c, "NAME"));
        p.setBarcode(string(c, "BARCODE"));
        p.setDescription(string(c, "DESCRIPTION"));
        p.setType(string(c, "TYPE"));
        p.setCost(decimal(c, "COST"));
        p.setPrice(decimal(c, "PRICE"));
        // NULL stock reads as zero, while cost and price stay null.
        Decimal stock = decimal(c, "STOCK");
        p.setStockQty(stock != null ? stock : Decimal.ZERO);
        p.setAbcCode(string(c, "ABCCODE"));
        p.setVat(c.getDouble(c.getColumnIndexOrThrow("VAT")));
        p.setUseAlternative(integer(c, "USE_ALTERNATIVE") == 1);
        p.setAlternativePrice(decimal(c, "ALTERNATIVE_PRICE"));
        p.setAlternativeVat(c.getDouble(c.getColumnIndexOrThrow("ALTERNATIVE_VAT")));
        p.setTare(integer(c, "TARE"));
        p.setMiscellaneous(integer(c, "MISC") == 1);
        p.setProcessLocation(string(c, "PROCESS_LOCATION"));
        // An empty SERVING means no serving. An id missing from SERVING gives a null serving. Each
        // product with a serving costs one extra query.
        String serving = string(c, "SERVING");
        if (serving != null && !serving.isEmpty()) {
            p.setServing(getServing(serving));
        }
        p.setInversePrint(integer(c, "INVERSE_PRINT") == 1);
        p.setSplitPrint(integer(c, "SPLIT_PRINT") == 1);
        p.setCategoryId1(string(c, "CATEGORY_ID1"));
        p.setCategoryId2(string(c, "CATEGORY_ID2"));
        p.setCategoryId3(string(c, "CATEGORY_ID3"));
        p.setCategoryId4(string(c, "CATEGORY_ID4"));
        p.setCategoryId5(string(c, "CATEGORY_ID5"));
        p.setVendorId(string(c, "VENDOR_ID"));
        p.setGiftCard(integer(c, "GIFTCARD") == 1);
        p.setSerial(integer(c, "SERIAL") == 1);
        return p;
    }

    public static void saveOrUpdate(Product p) {
        ContentValues cv = new ContentValues();
        cv.put("ID", p.getId());
        cv.put("NAME", p.getName());
        cv.put("BARCODE", p.getBarcode());
        cv.put("DESCRIPTION", p.getDescription());
        cv.put("TYPE", p.getType());
        cv.put("COST", toDouble(p.getCost()));
        cv.put("PRICE", toDouble(p.getPrice()));
        cv.put("STOCK", toDouble(p.getStockQty()));
        cv.put("ABCCODE", p.getAbcCode());
        cv.put("VAT", p.getVat());
        cv.put("USE_ALTERNATIVE", p.isUseAlternative() ? 1 : 0);
        cv.put("ALTERNATIVE_PRICE", toDouble(p.getAlternativePrice()));
        cv.put("ALTERNATIVE_VAT", p.getAlternativeVat());
        cv.put("TARE", p.getTare());
        cv.put("MISC", p.isMiscellaneous() ? 1 : 0);
        cv.put("PROCESS_LOCATION", p.getProcessLocation());
        // Only the serving id is kept; readProduct looks up the name again.
        cv.put("SERVING", p.getServing() != null ? p.getServing().getId() : null);
        cv.put("INVERSE_PRINT", p.isInversePrint() ? 1 : 0);
        cv.put("SPLIT_PRINT", p.isSplitPrint() ? 1 : 0);
        cv.put("CATEGORY_ID1", p.getCategoryId1());
        cv.put("CATEGORY_ID2", p.getCategoryId2());
        cv.put("CATEGORY_ID3", p.getCategoryId3());
        cv.put("CATEGORY_ID4", p.getCategoryId4());
        cv.put("CATEGORY_ID5", p.getCategoryId5());
        cv.put("VENDOR_ID", p.getVendorId());
        cv.put("GIFTCARD", p.isGiftCard() ? 1 : 0);
        cv.put("SERIAL", p.isSerial() ? 1 : 0);
        SQLiteDatabase db = db();
        // Product, barcodes and allergens are written by separate statements.
        db.insertWithOnConflict("PRODUCT", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        // A null barcode list leaves the stored extra barcodes as they are, while an empty list
        // removes them all.
        if (p.getBarcodes() != null) {
            db.delete("PRODUCT_BARCODE", "PRODUCT_ID = ?", new String[]{p.getId()});
            for (String barcode : p.getBarcodes()) {
                ContentValues b = new ContentValues();
                b.put("BARCODE", barcode);
                b.put("PRODUCT_ID", p.getId());
                db.insertWithOnConflict("PRODUCT_BARCODE", null, b, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        // Same rule as barcodes: null keeps the stored allergens and an empty list clears them.
        if (p.getAllergens() != null) {
            db.delete("PRODUCT_ALLERGEN", "PRODUCT_ID = ?", new String[]{p.getId()});
            for (Allergen allergen : p.getAllergens()) {
                ContentValues a = new ContentValues();
                a.put("PRODUCT_ID", p.getId());
                a.put("ALLERGEN_ID", allergen.getValue());
                db.insert("PRODUCT_ALLERGEN", null, a);
            }
        }
    }

    public static List<BundleComponent> getBundleComponents(String productId) {
        List<BundleComponent> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT * FROM PRODUCT_BUNDLE WHERE PRODUCT_ID = ? ORDER BY SORT_ORDER, ID",
                new String[]{productId})) {
            while (c.moveToNext()) {
                // A component whose product is not stored locally is skipped, so the list can be
                // shorter than the stored rows. Each component costs one product query.
                Product product = getProduct(string(c, "REF_ID"));
                if (product == null) {
                    continue;
                }
                BundleComponent component = new BundleComponent();
                component.setProduct(product);
                component.setQty(c.getDouble(c.getColumnIndexOrThrow("QTY")));
                component.setMandatory(integer(c, "MANDATORY") == 1);
                component.setPrintable(integer(c, "PRINTABLE") == 1);
                component.setSortOrder(integer(c, "SORT_ORDER"));
                list.add(component);
            }
        }
        return list;
    }

    public static List<ProductBundleCategory> getBundleCategories(String productId) {
        List<ProductBundleCategory> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT * FROM PRODUCT_BUNDLE_GROUP WHERE PRODUCT_ID = ? ORDER BY SORT_ORDER, ID",
                new String[]{productId})) {
            while (c.moveToNext()) {
                ProductBundleCategory category = new ProductBundleCategory();
                category.setProductId(string(c, "PRODUCT_ID"));
                category.setGroupId(string(c, "GROUP1"));
                category.setFreeQty(c.getDouble(c.getColumnIndexOrThrow("FREE_QTY")));
                category.setMandatory(integer(c, "MANDATORY") == 1);
                category.setSortOrder(integer(c, "SORT_ORDER"));
                list.add(category);
            }
        }
        return list;
    }

    /**
     * The top-level product categories.
     */
    public static List<ProductCategory> getCategories1() {
        List<ProductCategory> list = new ArrayList<>();
        // Top level means CAT_ID2 is NULL or empty; IFNULL treats both alike.
        try (Cursor c = db().rawQuery("SELECT * FROM PRODUCT_CATEGORY WHERE IFNULL(CAT_ID2, '') = '' ORDER BY NAME", null)) {
            while (c.moveToNext()) {
                ProductCategory category = new ProductCategory();
                category.setId1(string(c, "CAT_ID1"));
                category.setId2(string(c, "CAT_ID2"));
                category.setId3(string(c, "CAT_ID3"));
                category.setId4(string(c, "CAT_ID4"));
                category.setId5(string(c, "CAT_ID5"));
                category.setName(string(c, "NAME"));
                list.add(category);
            }
        }
        return list;
    }

    public static void saveOrUpdate(ProductCategory category) {
        ContentValues cv = new ContentValues();
        cv.put("CAT_ID1", category.getId1());
        cv.put("CAT_ID2", category.getId2());
        cv.put("CAT_ID3", category.getId3());
        cv.put("CAT_ID4", category.getId4());
        cv.put("CAT_ID5", category.getId5());
        cv.put("NAME", category.getName());
        // A plain insert, unlike the replace used for products and customers.
        db().insert("PRODUCT_CATEGORY", null, cv);
    }

    public static List<Allergen> getProductAllergens(String productId) {
        List<Allergen> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT ALLERGEN_ID FROM PRODUCT_ALLERGEN WHERE PRODUCT_ID = ?", new String[]{productId})) {
            while (c.moveToNext()) {
                try {
                    // An id that Allergen.from rejects is logged and skipped, so one bad row does
                    // not fail the whole list.
                    list.add(Allergen.from(c.getInt(0)));
                } catch (IllegalArgumentException e) {
                    L.e(e);
                }
            }
        }
        return list;
    }

    /**
     * Ids of the products that contain any of the allergens.
     */
    public static List<String> getAllergensProducts(List<Allergen> allergens) {
        List<String> ids = new ArrayList<>();
        // A null or empty list returns an empty list without a query.
        if (allergens == null || allergens.isEmpty()) {
            return ids;
        }
        // One placeholder per allergen keeps the values bound. For example, three allergens give
        // IN (?,?,?). DISTINCT lists a product once even if it has several of them.
        StringBuilder in = new StringBuilder();
        String[] args = new String[allergens.size()];
        for (int i = 0; i < allergens.size(); i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(allergens.get(i).getValue());
        }
        try (Cursor c = db().rawQuery("SELECT DISTINCT PRODUCT_ID FROM PRODUCT_ALLERGEN WHERE ALLERGEN_ID IN (" + in + ")", args)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    // ---------------------------------------------------------------- servings, templates, shipping

    private static Serving getServing(String id) {
        try (Cursor c = db().rawQuery("SELECT ID, NAME FROM SERVING WHERE ID = ?", new String[]{id})) {
            if (c.moveToFirst()) {
                Serving serving = new Serving();
                serving.setId(c.getString(0));
                serving.setName(c.getString(1));
                return serving;
            }
        }
        return null;
    }

    public static List<Serving> getServings() {
        List<Serving> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT ID, NAME FROM SERVING ORDER BY ID", null)) {
            while (c.moveToNext()) {
                Serving serving = new Serving();
                serving.setId(c.getString(0));
                serving.setName(c.getString(1));
                list.add(serving);
            }
        }
        return list;
    }

    public static List<Serving> getServingList() {
        return getServings();
    }

    public static List<KitchenMessageTemplate> getKitchenMessageTemplates() {
        List<KitchenMessageTemplate> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT ID, NOTE FROM KITCHEN_MESSAGE_TEMPLATE ORDER BY ID", null)) {
            while (c.moveToNext()) {
                KitchenMessageTemplate template = new KitchenMessageTemplate();
                template.setId(c.getInt(0));
                template.setNote(c.getString(1));
                list.add(template);
            }
        }
        return list;
    }

    public static List<OrderLineNoteTemplate> getOrderLineNoteTemplates() {
        List<OrderLineNoteTemplate> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT ID, NOTE FROM ORDERLINE_NOTE_TEMPLATE ORDER BY ID", null)) {
            while (c.moveToNext()) {
                OrderLineNoteTemplate template = new OrderLineNoteTemplate();
                template.setId(c.getInt(0));
                template.setNote(c.getString(1));
                list.add(template);
            }
        }
        return list;
    }

    public static List<ShippingMethod> getShippingMethods() {
        List<ShippingMethod> list = new ArrayList<>();
        // Only active rows are read, so setting active to true holds for each one. A NULL price or
        // free shipping amount reads as zero.
        try (Cursor c = db().rawQuery("SELECT * FROM SHIPPING_METHOD WHERE ACTIVE = 1 ORDER BY NAME", null)) {
            while (c.moveToNext()) {
                ShippingMethod method = new ShippingMethod();
                method.setId(string(c, "ID"));
                method.setName(string(c, "NAME"));
                method.setType(string(c, "TYPE"));
                method.setProductId(string(c, "PRODUCT_ID"));
                Decimal price = decimal(c, "PRICE");
                method.setPrice(price != null ? price : Decimal.ZERO);
                Decimal free = decimal(c, "FREE_SHIPPING_AMOUNT");
                method.setFreeShippingAmount(free != null ? free : Decimal.ZERO);
                method.setVat(c.getDouble(c.getColumnIndexOrThrow("VAT")));
                method.setActive(true);
                list.add(method);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- payment types

    public static CustomPaymentType getCustomPaymentType(int id) {
        try (Cursor c = db().rawQuery("SELECT ID, NAME FROM CUSTOM_PAYMENT_TYPE WHERE ID = ?", new String[]{String.valueOf(id)})) {
            if (c.moveToFirst()) {
                CustomPaymentType type = new CustomPaymentType();
                type.setId(c.getInt(0));
                type.setName(c.getString(1));
                return type;
            }
        }
        return null;
    }

    public static List<CustomPaymentType> getCustomPaymentTypes() {
        List<CustomPaymentType> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT ID, NAME FROM CUSTOM_PAYMENT_TYPE ORDER BY ID", null)) {
            while (c.moveToNext()) {
                CustomPaymentType type = new CustomPaymentType();
                type.setId(c.getInt(0));
                type.setName(c.getString(1));
                list.add(type);
            }
        }
        return list;
    }

    /**
     * Replaces the stored custom payment types with the given ones (inactive ones are left out).
     */
    public static void updateCustomPaymentTypes(List<CustomPaymentType> types) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        // The delete and the inserts share one transaction. A failure, including a null list,
        // rolls back and keeps the old types.
        try {
            db.delete("CUSTOM_PAYMENT_TYPE", null, null);
            for (CustomPaymentType type : types) {
                if (!type.isActive()) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put("ID", type.getId());
                cv.put("NAME", type.getName());
                db.insert("CUSTOM_PAYMENT_TYPE", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- quick launch menus

    public static List<QuickLaunchMenuBase> getQuickLaunchMenus() {
        List<QuickLaunchMenuBase> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT ID, NAME, ROOT_MENU_GRID FROM QLM_BASE ORDER BY ID", null)) {
            while (c.moveToNext()) {
                QuickLaunchMenuBase menu = new QuickLaunchMenuBase();
                menu.setId(c.getLong(0));
                menu.setName(c.getString(1));
                menu.setMenuGridId(c.getLong(2));
                list.add(menu);
            }
        }
        return list;
    }

    /**
     * The grid with its cells in index order; a cell opens the grid whose parent it is, and a cell
     * with a product shows the product's price.
     */
    public static QuickLaunchMenuGrid getQuickLaunchGrid(long gridId) {
        QuickLaunchMenuGrid grid = null;
        SQLiteDatabase db = db();
        try (Cursor c = db.rawQuery("SELECT ID, X_SIZE, Y_SIZE, PARENT_CELL_ID FROM QLM_MENU_GRID WHERE ID = ?",
                new String[]{String.valueOf(gridId)})) {
            if (c.moveToFirst()) {
                grid = new QuickLaunchMenuGrid();
                grid.setId(c.getLong(0));
                grid.setSizeX(c.getInt(1));
                grid.setSizeY(c.getInt(2));
                grid.setParentCellId(c.getLong(3));
            }
        }
        // An unknown grid id gives null without reading any cells.
        if (grid == null) {
            return null;
        }
        // The child grid and product price come from subqueries, so one query reads all cells.
        // LIMIT 1 keeps one grid if several point to the same cell. A product not stored locally
        // gives a null price.
        try (Cursor c = db.rawQuery("SELECT C.*, (SELECT G.ID FROM QLM_MENU_GRID G WHERE G.PARENT_CELL_ID = C.ID LIMIT 1) AS CHILD_GRID_ID, "
                        + "(SELECT P.PRICE FROM PRODUCT P WHERE P.ID = C.PRODUCT_ID) AS PRODUCT_PRICE "
                        + "FROM QLM_CELL C WHERE C.PARENT_GRID_ID = ? ORDER BY C.IDX",
                new String[]{String.valueOf(gridId)})) {
            while (c.moveToNext()) {
                QuickLaunchMenuCell cell = new QuickLaunchMenuCell();
                cell.setId(longValue(c, "ID"));
                cell.setParentGridId(longValue(c, "PARENT_GRID_ID"));
                cell.setIndex(integer(c, "IDX"));
                cell.setText(string(c, "TEXT"));
                cell.setProductId(string(c, "PRODUCT_ID"));
                cell.setBarcode(string(c, "BARCODE"));
                cell.setImage(string(c, "IMAGE"));
                cell.setBackgroundColor(string(c, "BACKGROUND_COLOR"));
                cell.setChildGridId(longValue(c, "CHILD_GRID_ID"));
                cell.setPrice(decimal(c, "PRODUCT_PRICE"));
                // props is set only when a colour is present; otherwise it stays null.
                if (cell.getBackgroundColor() != null && !cell.getBackgroundColor().isEmpty()) {
                    Map<String, String> props = new HashMap<>();
                    props.put("BACKGROUND_COLOR", cell.getBackgroundColor());
                    cell.setProps(props);
                }
                grid.getCells().add(cell);
            }
        }
        return grid;
    }

    /**
     * Replaces every quick launch menu: each menu's root grid is stored with its cells, and the
     * child grid of a cell points back to the cell.
     */
    public static void saveQuickLaunchMenus(List<QuickLaunchMenuBase> menus, List<QuickLaunchMenuGrid> grids) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Children are deleted before parents: cells, then grids, then menus. It all runs in
            // one transaction, so a failure keeps the old menus.
            db.delete("QLM_CELL", null, null);
            db.delete("QLM_MENU_GRID", null, null);
            db.delete("QLM_BASE", null, null);
            for (QuickLaunchMenuBase menu : menus) {
                ContentValues cv = new ContentValues();
                cv.put("ID", menu.getId());
                cv.put("NAME", menu.getName());
                cv.put("ROOT_MENU_GRID", menu.getMenuGridId());
                db.insert("QLM_BASE", null, cv);
            }
            for (QuickLaunchMenuGrid grid : grids) {
                ContentValues cv = new ContentValues();
                cv.put("ID", grid.getId());
                cv.put("X_SIZE", grid.getSizeX());
                cv.put("Y_SIZE", grid.getSizeY());
                cv.put("PARENT_CELL_ID", grid.getParentCellId());
                db.insert("QLM_MENU_GRID", null, cv);
                // childGridId and price are not written; getQuickLaunchGrid derives both when
                // reading.
                for (QuickLaunchMenuCell cell : grid.getCells()) {
                    ContentValues cc = new ContentValues();
                    cc.put("ID", cell.getId());
                    // The parent comes from the enclosing grid, not from the cell's own
                    // parentGridId.
                    cc.put("PARENT_GRID_ID", grid.getId());
                    cc.put("IDX", cell.getIndex());
                    cc.put("TEXT", cell.getText());
                    cc.put("PRODUCT_ID", cell.getProductId());
                    cc.put("BARCODE", cell.getBarcode());
                    cc.put("IMAGE", cell.getImage());
                    cc.put("BACKGROUND_COLOR", cell.getBackgroundColor());
                    db.insert("QLM_CELL", null, cc);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- areas and tables

    public static List<Area> getAreas() {
        List<Area> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT ID, NAME FROM SHOP_AREA ORDER BY ID", null)) {
            while (c.moveToNext()) {
                Area area = new Area();
                area.setId(c.getInt(0));
                area.setName(c.getString(1));
                list.add(area);
            }
        }
        // Tables are read after the area cursor is closed, with one query per area.
        for (Area area : list) {
            area.setTables(getTables(area.getId()));
        }
        return list;
    }

    public static Area getArea(Integer id) {
        if (id == null) {
            return null;
        }
        try (Cursor c = db().rawQuery("SELECT ID, NAME FROM SHOP_AREA WHERE ID = ?", new String[]{String.valueOf(id)})) {
            if (c.moveToFirst()) {
                Area area = new Area();
                area.setId(c.getInt(0));
                area.setName(c.getString(1));
                area.setTables(getTables(area.getId()));
                return area;
            }
        }
        return null;
    }

    public static List<Table> getTables(int areaId) {
        List<Table> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT AREAID, NUMBER, CAPACITY FROM SHOP_TABLE WHERE AREAID = ? ORDER BY NUMBER",
                new String[]{String.valueOf(areaId)})) {
            while (c.moveToNext()) {
                Table table = new Table();
                table.setAreaId(c.getInt(0));
                table.setNumber(c.getInt(1));
                table.setCapacity(c.getInt(2));
                list.add(table);
            }
        }
        return list;
    }

    public static void addTable(Table table) {
        ContentValues cv = new ContentValues();
        cv.put("AREAID", table.getAreaId());
        cv.put("NUMBER", table.getNumber());
        cv.put("CAPACITY", table.getCapacity());
        db().insert("SHOP_TABLE", null, cv);
    }

    /**
     * The old area and number find the row. The values in table can move it to another area or
     * number.
     */
    public static void updateTable(int areaId, int number, Table table) {
        ContentValues cv = new ContentValues();
        cv.put("AREAID", table.getAreaId());
        cv.put("NUMBER", table.getNumber());
        cv.put("CAPACITY", table.getCapacity());
        db().update("SHOP_TABLE", cv, "AREAID = ? AND NUMBER = ?", new String[]{String.valueOf(areaId), String.valueOf(number)});
    }

    /**
     * Replaces the shop's areas and their tables with the ones the back office sent.
     */
    public static void saveAreas(List<Area> areas) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Tables are removed before their areas. Everything runs in one transaction, so a
            // failure keeps the old layout.
            db.delete("SHOP_TABLE", null, null);
            db.delete("SHOP_AREA", null, null);
            for (Area area : areas) {
                ContentValues cv = new ContentValues();
                cv.put("ID", area.getId());
                cv.put("NAME", area.getName());
                db.insert("SHOP_AREA", null, cv);
                if (area.getTables() != null) {
                    for (Table table : area.getTables()) {
                        // Each table is put in the area it is listed under, whatever area id it
                        // carried.
                        table.setAreaId(area.getId());
                        // addTable reaches the same database through db(), so its insert is part
                        // of this transaction.
                        addTable(table);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- orders

    public static void saveOrUpdate(List<Order> orders) {
        // Each order commits in its own transaction. A failure on one leaves the orders before it
        // saved.
        for (Order order : orders) {
            saveOrUpdate(order);
        }
    }

    /**
     * Stores the order under its uuid, replacing an earlier copy with its lines, components,
     * serial numbers and payments. A new order gets a uuid and its local id.
     */
    public static void saveOrUpdate(Order order) {
        // The uuid is the key for finding an earlier copy, so it must be set before the lookup.
        if (order.getUuid() == null) {
            order.setUuid(UUIDUtil.getTimeBasedUUID().toString());
        }
        // A NULL DATE would never match the date filters or the cleanup queries, which compare
        // DATE.
        if (order.getDate() == null) {
            order.setDate(new Date());
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Lookup and write share the transaction, so they see the same state.
            long existingId = 0;
            try (Cursor c = db.rawQuery("SELECT ID FROM ORDERHEADER WHERE UUID = ?", new String[]{order.getUuid()})) {
                if (c.moveToFirst()) {
                    existingId = c.getLong(0);
                }
            }
            ContentValues cv = orderValues(order);
            long localId;
            // An existing order keeps its local row id. Its lines, bundles, serials and payments
            // are deleted and written again from the object, so anything missing from the object
            // is gone afterwards.
            if (existingId > 0) {
                db.update("ORDERHEADER", cv, "ID = ?", new String[]{String.valueOf(existingId)});
                localId = existingId;
                deleteOrderContent(db, localId, order.getUuid());
            } else {
                // insertOrThrow makes a failed insert throw and roll back instead of returning -1,
                // so lines are never saved under id -1.
                localId = db.insertOrThrow("ORDERHEADER", null, cv);
            }
            // Only an order with neither id takes the local id. For example, a new order inserted
            // as row 17 gets id 17. An order with a remote id keeps it.
            if (order.getId() == 0 && order.getRemoteId() == 0) {
                order.setId(localId);
            }
            // Lines are keyed by the local id, payments by the uuid.
            saveLines(db, localId, order);
            saveOrderPayments(db, order);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void saveOrder(Order order) {
        saveOrUpdate(order);
    }

    public static void updateOrder(Order order) {
        saveOrUpdate(order);
    }

    private static ContentValues orderValues(Order order) {
        ContentValues cv = new ContentValues();
        // A null shop is stored as empty text. deleteOrder and getParkedOrders match SHOP by
        // equality, so such orders are found only with an empty shop id.
        cv.put("SHOP", order.getShopId() != null ? order.getShopId() : "");
        cv.put("TYPE", order.getType());
        cv.put("POS", order.getPosId());
        cv.put("DATE", formatDate(order.getDate()));
        cv.put("SALESPERSON", order.getSalesPersonId());
        cv.put("CUSTOMERID", order.getCustomer() != null ? order.getCustomer().getId() : null);
        cv.put("AREAID", order.getArea());
        cv.put("TABLEID", order.getTable());
        cv.put("NOTE", order.getNote());
        cv.put("USE_ALTERNATIVE", order.isUseAlternative() ? 1 : 0);
        cv.put("PICKUP_DATETIME", formatDate(order.getPickupDate()));
        cv.put("REMOTEID", order.getRemoteId());
        cv.put("PARKEDID", order.getParkedId());
        cv.put("ALTERNATIVEID", order.getAlternativeId());
        cv.put("IS_SENT", order.isSent() ? 1 : 0);
        cv.put("RECONCILIATION_ID", order.getReconciliationId());
        cv.put("ROUNDED_AMOUNT", toDouble(order.getRoundedAmount()));
        cv.put("DEPOSIT_DUE", formatDate(order.getDepositDue()));
        // With no delivery info these columns are not put. A new row gets their defaults, and an
        // update keeps what was stored before.
        DeliveryInfo delivery = order.getDeliveryInfo();
        if (delivery != null) {
            cv.put("SHIPPING_METHOD_ID", delivery.getShippingMethod() != null ? delivery.getShippingMethod().getId() : null);
            cv.put("DELIVERY_DATETIME", formatDate(delivery.getDeliveryDate()));
            cv.put("DELIVERY_NAME", delivery.getDeliveryName());
            cv.put("DELIVERY_ADDRESS", delivery.getDeliveryAddress());
            cv.put("DELIVERY_ZIPCODE", delivery.getDeliveryZip());
            cv.put("DELIVERY_CITY", delivery.getDeliveryCity());
            cv.put("DELIVERY_PHONE", delivery.getDeliveryPhone());
        }
        cv.put("PROJECT_ID", order.getProjectId());
        cv.put("QUEUE_NUMBER", order.getQueueNumber());
        cv.put("CLEANING_NUMBER", order.getCleaningNumber());
        cv.put("UUID", order.getUuid());
        // Name, email and mobile are copied onto the order, so readOrder can still show them when
        // the customer is not stored locally.
        Customer customer = order.getCustomer();
        cv.put("CUSTOMER_FIRSTNAME", customer != null ? customer.getFirstName() : order.getCustomerFirstName());
        cv.put("CUSTOMER_LASTNAME", customer != null ? customer.getLastName() : order.getCustomerLastName());
        cv.put("CUSTOMER_EMAIL", customer != null ? customer.getEmail() : order.getCustomerEmail());
        cv.put("CUSTOMER_MOBILE", customer != null ? customer.getMobile() : order.getCustomerMobile());
        cv.put("CUSTOMER_REF", order.getCustomerRef());
        cv.put("STATE", order.getState());
        cv.put("STATUS", order.getStatus());
        cv.put("OUR_REF", order.getOurRef());
        cv.put("THEIR_REF", order.getTheirRef());
        cv.put("DUE_DATE", formatDate(order.getDueDate()));
        cv.put("ROOM", order.getRoom());
        cv.put("GUEST_NUMBER", order.getGuestNumber());
        cv.put("IS_READONLY", order.isReadonly() ? 1 : 0);
        cv.put("SOURCE", order.getSource());
        cv.put("ORDER_TYPE", order.getOrderType());
        cv.put("FILL_SEQ", order.getFillSeq());
        return cv;
    }

    /**
     * Lines, bundles and serials are keyed by the local order id, payments by the uuid, so both
     * are needed.
     */
    private static void deleteOrderContent(SQLiteDatabase db, long localId, String uuid) {
        String[] id = {String.valueOf(localId)};
        db.delete("ORDERLINE", "ORDERID = ?", id);
        db.delete("ORDERBUNDLE", "ORDERID = ?", id);
        db.delete("ORDERSERIAL", "ORDERID = ?", id);
        db.delete("PAYMENT", "ORDERID = ?", new String[]{uuid});
    }

    /**
     * Components are stored as ordinary lines of the same order and linked to their parent line
     * through ORDERBUNDLE. Only one level is stored: a component's own components are not written.
     */
    private static void saveLines(SQLiteDatabase db, long localId, Order order) {
        for (OrderLine line : order.getLines()) {
            long lineId = insertLine(db, localId, order, line);
            if (line.getComponents() != null) {
                for (OrderLine component : line.getComponents()) {
                    long componentId = insertLine(db, localId, order, component);
                    ContentValues cv = new ContentValues();
                    cv.put("ORDERID", localId);
                    cv.put("SHOP", order.getShopId());
                    cv.put("LINEID", componentId);
                    cv.put("REFLINEID", lineId);
                    db.insert("ORDERBUNDLE", null, cv);
                }
            }
        }
    }

    private static long insertLine(SQLiteDatabase db, long localId, Order order, OrderLine line) {
        ContentValues cv = new ContentValues();
        cv.put("ORDERID", localId);
        cv.put("SHOP", order.getShopId() != null ? order.getShopId() : "");
        // The product is stored as JSON, a copy taken when the line is saved; later product
        // changes do not reach stored lines.
        cv.put("PRODUCT", line.getProduct() != null ? Json.toJson(line.getProduct()) : null);
        cv.put("TEXT", line.getText());
        cv.put("PRICE", toDouble(line.getPrice()));
        cv.put("NETPRICE", toDouble(line.getNetPrice()));
        cv.put("SALESPRICE", toDouble(line.getSalePrice()));
        cv.put("PRICE_REF", line.getPriceReference());
        Discount discount = line.getDiscount();
        // Without a discount these columns stay NULL. readLine rebuilds a discount only from a
        // stored type plus a percent or amount. A discount without a reason stores reason 0.
        if (discount != null) {
            cv.put("DISCOUNT", toDouble(discount.getPercent()));
            cv.put("DISCOUNT_TOTAL", toDouble(discount.getAmount()));
            cv.put("DISCOUNT_TYPE", discount.getType());
            cv.put("DISCOUNTREASON", discount.getReason() != null ? discount.getReason().getId() : 0);
        }
        cv.put("QTY", toDouble(line.getQuantity()));
        cv.put("VAT_PERCENT", toDouble(line.getVatPercent()));
        cv.put("VAT_AMOUNT", toDouble(line.getVatAmount()));
        cv.put("ROUNDING_AMOUNT", toDouble(line.getRoundedAmount()));
        cv.put("LINE_TOTAL", toDouble(line.getLineTotal()));
        cv.put("PRODUCED", toDouble(line.getProducedQty()));
        cv.put("DELIVERED", toDouble(line.getDeliveredQty()));
        cv.put("NOTE", line.getNote());
        cv.put("SALESPERSON", line.getSalesPersonId());
        cv.put("SERVING", line.getServing() != null ? Json.toJson(line.getServing()) : null);
        cv.put("USE_ALTERNATIVE", line.isUseAlternative() ? 1 : 0);
        cv.put("MANUAL_PRICE", line.isManualPrice() ? 1 : 0);
        cv.put("PROCESS_CODE", line.getProcessCode());
        cv.put("STATUS", line.getStatus());
        cv.put("PARCEL", toDouble(line.getParcel()));
        cv.put("PRODUCTION_DATE", line.getProductionDate());
        cv.put("SOURCE", line.getSource());
        cv.put("LOCKED", line.getLocked());
        // Throws on failure for the same reason as the header insert, so serials and bundles never
        // point at -1.
        long lineId = db.insertOrThrow("ORDERLINE", null, cv);
        // The new row ids are written back, so the object matches the stored rows after every
        // save.
        line.setLineId(lineId);
        line.setOrderId(localId);
        if (line.getSerialNumbers() != null) {
            for (String serial : line.getSerialNumbers()) {
                ContentValues s = new ContentValues();
                s.put("ORDERID", localId);
                s.put("SHOP", order.getShopId());
                s.put("LINEID", lineId);
                s.put("SERIAL", serial);
                db.insert("ORDERSERIAL", null, s);
            }
        }
        return lineId;
    }

    /**
     * Payments are linked to the order by uuid, not by local id.
     */
    private static void saveOrderPayments(SQLiteDatabase db, Order order) {
        // A null list stores no payments. After an update has deleted the old ones, the order then
        // has none.
        if (order.getPayments() == null) {
            return;
        }
        for (Payment payment : order.getPayments()) {
            ContentValues cv = new ContentValues();
            cv.put("ORDERID", order.getUuid());
            cv.put("SHOP", order.getShopId() != null ? order.getShopId() : "");
            cv.put("TYPE", payment.getType() != null ? payment.getType().getValue() : null);
            cv.put("CUSTOM_TYPE", payment.getCustomTypeId());
            cv.put("AMOUNT", toDouble(payment.getAmount()));
            cv.put("NUMBER", payment.getNumber());
            cv.put("TERMINALTYPE", payment.getTerminalType());
            cv.put("CARDID", payment.getCardId());
            cv.put("ISSUED_SHOP", payment.getIssuedShop());
            cv.put("CURRENCY", payment.getCurrencyId());
            cv.put("AMOUNT_IN_CURRENCY", toDouble(payment.getAmountInCurrency()));
            cv.put("TIPS_AMOUNT", toDouble(payment.getTipsAmount()));
            cv.put("METHOD_CODE", payment.getMethodCode());
            cv.put("PROVIDER", payment.getProvider());
            cv.put("VAS", payment.getVas());
            db.insert("PAYMENT", null, cv);
        }
    }

    /**
     * The stored order with this uuid, or null.
     */
    public static Order getOrder(String uuid) {
        if (uuid == null) {
            return null;
        }
        SQLiteDatabase db = db();
        try (Cursor c = db.rawQuery("SELECT * FROM ORDERHEADER WHERE UUID = ?", new String[]{uuid})) {
            if (c.moveToFirst()) {
                return readOrder(db, c);
            }
        }
        return null;
    }

    private static Order readOrder(SQLiteDatabase db, Cursor c) {
        Order order = new Order();
        long localId = longValue(c, "ID");
        order.setShopId(string(c, "SHOP"));
        order.setType(string(c, "TYPE"));
        order.setPosId(string(c, "POS"));
        order.setDate(parseDate(string(c, "DATE")));
        order.setSalesPersonId(string(c, "SALESPERSON"));
        String customerId = string(c, "CUSTOMERID");
        order.setCustomerFirstName(string(c, "CUSTOMER_FIRSTNAME"));
        order.setCustomerLastName(string(c, "CUSTOMER_LASTNAME"));
        order.setCustomerEmail(string(c, "CUSTOMER_EMAIL"));
        order.setCustomerMobile(string(c, "CUSTOMER_MOBILE"));
        // A customer missing from CUSTOMER is rebuilt from the copies on the order, so the order
        // keeps the name and contact details.
        if (customerId != null) {
            Customer customer = getCustomer(customerId);
            if (customer == null) {
                customer = new Customer();
                customer.setId(customerId);
                customer.setFirstName(order.getCustomerFirstName());
                customer.setLastName(order.getCustomerLastName());
                customer.setEmail(order.getCustomerEmail());
                customer.setMobile(order.getCustomerMobile());
            }
            order.setCustomer(customer);
        }
        order.setArea(integer(c, "AREAID"));
        order.setTable(integer(c, "TABLEID"));
        order.setNote(string(c, "NOTE"));
        order.setUseAlternative(integer(c, "USE_ALTERNATIVE") == 1);
        order.setPickupDate(parseDate(string(c, "PICKUP_DATETIME")));
        order.setRemoteId(longValue(c, "REMOTEID"));
        order.setParkedId(longValue(c, "PARKEDID"));
        // Once the back office has given a remote id it is the order's id; before that the local
        // row id is. For example, remote 0 and row 17 give 17.
        order.setId(order.getRemoteId() > 0 ? order.getRemoteId() : localId);
        order.setAlternativeId(string(c, "ALTERNATIVEID"));
        order.setSent(integer(c, "IS_SENT") == 1);
        order.setReconciliationId(string(c, "RECONCILIATION_ID"));
        order.setRoundedAmount(decimal(c, "ROUNDED_AMOUNT"));
        order.setDepositDue(parseDate(string(c, "DEPOSIT_DUE")));
        String shippingMethodId = string(c, "SHIPPING_METHOD_ID");
        String deliveryName = string(c, "DELIVERY_NAME");
        // Delivery info exists when either a shipping method or a delivery name was stored;
        // otherwise it stays null.
        if (shippingMethodId != null || deliveryName != null) {
            DeliveryInfo delivery = new DeliveryInfo();
            // Only active methods are searched, so an inactive or unknown method leaves the
            // delivery without one. All methods are read once per order.
            for (ShippingMethod method : getShippingMethods()) {
                if (method.getId().equals(shippingMethodId)) {
                    delivery.setShippingMethod(method);
                }
            }
            delivery.setDeliveryDate(parseDate(string(c, "DELIVERY_DATETIME")));
            delivery.setDeliveryName(deliveryName);
            delivery.setDeliveryAddress(string(c, "DELIVERY_ADDRESS"));
            delivery.setDeliveryZip(string(c, "DELIVERY_ZIPCODE"));
            delivery.setDeliveryCity(string(c, "DELIVERY_CITY"));
            delivery.setDeliveryPhone(string(c, "DELIVERY_PHONE"));
            order.setDeliveryInfo(delivery);
        }
        order.setProjectId(longValue(c, "PROJECT_ID"));
        order.setQueueNumber(integer(c, "QUEUE_NUMBER"));
        order.setCleaningNumber(integer(c, "CLEANING_NUMBER"));
        order.setUuid(string(c, "UUID"));
        order.setCustomerRef(string(c, "CUSTOMER_REF"));
        order.setState(integer(c, "STATE"));
        order.setStatus(string(c, "STATUS"));
        order.setOurRef(string(c, "OUR_REF"));
        order.setTheirRef(string(c, "THEIR_REF"));
        order.setDueDate(parseDate(string(c, "DUE_DATE")));
        order.setRoom(string(c, "ROOM"));
        order.setGuestNumber(integer(c, "GUEST_NUMBER"));
        order.setReadonly(integer(c, "IS_READONLY") == 1);
        order.setSource(integer(c, "SOURCE"));
        order.setOrderType(integer(c, "ORDER_TYPE"));
        order.setFillSeq(integer(c, "FILL_SEQ"));
        // Lines are read by the local id, payments and receipts by the uuid.
        order.setLines(readLines(db, localId));
        order.setPayments(readPayments(db, order.getUuid()));
        order.setReceipts(readReceipts(db, order.getUuid()));
        return order;
    }

    private static List<OrderLine> readLines(SQLiteDatabase db, long localId) {
        // Keeps lines in ID order, which is the order they were inserted in.
        Map<Long, OrderLine> lines = new LinkedHashMap<>();
        try (Cursor c = db.rawQuery("SELECT * FROM ORDERLINE WHERE ORDERID = ? ORDER BY ID", new String[]{String.valueOf(localId)})) {
            while (c.moveToNext()) {
                OrderLine line = readLine(c);
                lines.put(line.getLineId(), line);
            }
        }
        try (Cursor c = db.rawQuery("SELECT LINEID, SERIAL FROM ORDERSERIAL WHERE ORDERID = ? ORDER BY ID", new String[]{String.valueOf(localId)})) {
            while (c.moveToNext()) {
                OrderLine line = lines.get(c.getLong(0));
                if (line != null) {
                    // A LinkedHashSet keeps serials in stored order and drops duplicates.
                    if (line.getSerialNumbers() == null) {
                        line.setSerialNumbers(new LinkedHashSet<>());
                    }
                    line.getSerialNumbers().add(c.getString(1));
                }
            }
        }
        try (Cursor c = db.rawQuery("SELECT LINEID, REFLINEID FROM ORDERBUNDLE WHERE ORDERID = ? ORDER BY ID", new String[]{String.valueOf(localId)})) {
            while (c.moveToNext()) {
                // The component is removed from the top level before it is attached, so it never
                // appears both on its own and under its parent. If the parent is not found, the
                // component is removed but not attached, and is then missing from the result.
                OrderLine component = lines.remove(c.getLong(0));
                OrderLine parent = lines.get(c.getLong(1));
                if (component != null && parent != null) {
                    if (parent.getComponents() == null) {
                        parent.setComponents(new ArrayList<>());
                    }
                    component.setRefLineId(parent.getLineId());
                    parent.getComponents().add(component);
                }
            }
        }
        return new ArrayList<>(lines.values());
    }

    private static OrderLine readLine(Cursor c) {
        OrderLine line = new OrderLine();
        line.setLineId(longValue(c, "ID"));
        line.setOrderId(longValue(c, "ORDERID"));
        line.setShopId(string(c, "SHOP"));
        String product = string(c, "PRODUCT");
        if (product != null) {
            line.setProduct(Json.fromJson(product, Product.class));
        }
        line.setText(string(c, "TEXT"));
        line.setPrice(decimal(c, "PRICE"));
        line.setNetPrice(decimal(c, "NETPRICE"));
        line.setSalePrice(decimal(c, "SALESPRICE"));
        line.setPriceReference(integer(c, "PRICE_REF"));
        // A discount is rebuilt only when a type is stored and a percent or amount is present.
        if (!c.isNull(c.getColumnIndexOrThrow("DISCOUNT_TYPE")) && (decimal(c, "DISCOUNT") != null || decimal(c, "DISCOUNT_TOTAL") != null)) {
            Discount discount = new Discount();
            discount.setType(integer(c, "DISCOUNT_TYPE"));
            discount.setPercent(decimal(c, "DISCOUNT"));
            discount.setAmount(decimal(c, "DISCOUNT_TOTAL"));
            // Only the reason id comes back; the reason's other fields stay empty.
            discount.setReason(DiscountReason.builder().id(integer(c, "DISCOUNTREASON")).build());
            line.setDiscount(discount);
        }
        line.setQuantity(decimal(c, "QTY"));
        line.setVatPercent(decimal(c, "VAT_PERCENT"));
        line.setVatAmount(decimal(c, "VAT_AMOUNT"));
        line.setRoundedAmount(decimal(c, "ROUNDING_AMOUNT"));
        line.setLineTotal(decimal(c, "LINE_TOTAL"));
        line.setProducedQty(decimal(c, "PRODUCED"));
        line.setDeliveredQty(decimal(c, "DELIVERED"));
        line.setNote(string(c, "NOTE"));
        line.setSalesPersonId(string(c, "SALESPERSON"));
        String serving = string(c, "SERVING");
        if (serving != null) {
            line.setServing(Json.fromJson(serving, Serving.class));
        }
        line.setManualPrice(integer(c, "MANUAL_PRICE") == 1);
        line.setProcessCode(string(c, "PROCESS_CODE"));
        line.setStatus(string(c, "STATUS"));
        line.setParcel(decimal(c, "PARCEL"));
        line.setProductionDate(string(c, "PRODUCTION_DATE"));
        line.setSource(integer(c, "SOURCE"));
        line.setLocked(integer(c, "LOCKED"));
        // Set last and without the setter's price lookup: the stored price already follows it.
        boolean useAlternative = integer(c, "USE_ALTERNATIVE") == 1;
        if (useAlternative) {
            Product p = line.getProduct();
            // With the product detached the setter has nothing to price from; the product is then
            // put back unchanged.
            line.setProduct(null);
            line.setUseAlternative(true);
            line.setProduct(p);
        }
        // A NULL quantity becomes zero, so quantity is never null on a line read here.
        if (line.getQuantity() == null) {
            line.setQuantity(Decimal.ZERO);
        }
        return line;
    }

    private static List<Payment> readPayments(SQLiteDatabase db, String uuid) {
        List<Payment> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT * FROM PAYMENT WHERE ORDERID = ? ORDER BY ID", new String[]{uuid})) {
            while (c.moveToNext()) {
                Payment payment = new Payment();
                payment.setId(longValue(c, "ID"));
                payment.setOrderId(string(c, "ORDERID"));
                payment.setShopId(string(c, "SHOP"));
                payment.setType(Payment.PaymentType.getType(integer(c, "TYPE")));
                payment.setCustomTypeId(integer(c, "CUSTOM_TYPE"));
                payment.setAmount(decimal(c, "AMOUNT"));
                payment.setNumber(string(c, "NUMBER"));
                payment.setTerminalType(integer(c, "TERMINALTYPE"));
                payment.setCardId(integer(c, "CARDID"));
                payment.setIssuedShop(string(c, "ISSUED_SHOP"));
                payment.setCurrencyId(string(c, "CURRENCY"));
                payment.setAmountInCurrency(decimal(c, "AMOUNT_IN_CURRENCY"));
                payment.setTipsAmount(decimal(c, "TIPS_AMOUNT"));
                payment.setMethodCode(string(c, "METHOD_CODE"));
                payment.setProvider(integer(c, "PROVIDER"));
                payment.setVas(string(c, "VAS"));
                list.add(payment);
            }
        }
        return list;
    }

    private static List<Receipt> readReceipts(SQLiteDatabase db, String uuid) {
        List<Receipt> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT ID, DATE, CONTENT FROM ORDER_RECEIPT WHERE ORDER_UUID = ? ORDER BY ID", new String[]{uuid})) {
            while (c.moveToNext()) {
                Receipt receipt = new Receipt();
                receipt.setId(c.getLong(0));
                receipt.setUuid(uuid);
                receipt.setDate(parseDate(c.getString(1)));
                receipt.setContent(c.getString(2));
                list.add(receipt);
            }
        }
        return list;
    }

    public static void deleteOrder(String shopId, String uuid) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // The shop must match as well as the uuid; an order stored under another shop is left
            // alone.
            long localId = 0;
            try (Cursor c = db.rawQuery("SELECT ID FROM ORDERHEADER WHERE UUID = ? AND SHOP = ?", new String[]{uuid, shopId})) {
                if (c.moveToFirst()) {
                    localId = c.getLong(0);
                }
            }
            // For an unknown uuid nothing is deleted and the empty transaction commits.
            if (localId > 0) {
                deleteOrderContent(db, localId, uuid);
                db.delete("ORDERHEADER", "ID = ?", new String[]{String.valueOf(localId)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void setOrderParkedId(String uuid, long parkedId, int queueNumber) {
        ContentValues cv = new ContentValues();
        cv.put("PARKEDID", parkedId);
        cv.put("QUEUE_NUMBER", queueNumber);
        // Updates by uuid only; when no row matches, nothing changes.
        db().update("ORDERHEADER", cv, "UUID = ?", new String[]{uuid});
    }

    /**
     * Marks the completed order as sent under the id the back office gave it.
     */
    public static void setOrderRemoteId(String uuid, long remoteId) {
        // Only the stored row changes. An Order object already in memory keeps its old remote id
        // and sent flag.
        ContentValues cv = new ContentValues();
        cv.put("REMOTEID", remoteId);
        cv.put("IS_SENT", 1);
        db().update("ORDERHEADER", cv, "UUID = ?", new String[]{uuid});
    }

    /**
     * Open (parked) orders of the shop, newest first.
     */
    public static List<OrderPointer> getParkedOrders(String shopId) {
        // STATE 0 is an open order here, and DATE DESC orders correctly because dates are stored
        // in DATE_PATTERN.
        return queryPointers("SELECT * FROM ORDERHEADER WHERE SHOP = ? AND STATE = 0 ORDER BY DATE DESC", new String[]{shopId});
    }

    /**
     * Open (parked) orders on a table, oldest first.
     */
    public static List<Order> getTableOrders(int area, int table) {
        List<Order> orders = new ArrayList<>();
        SQLiteDatabase db = db();
        // Not filtered by shop, so orders from every shop on that area and table are returned.
        try (Cursor c = db.rawQuery("SELECT * FROM ORDERHEADER WHERE STATE = 0 AND AREAID = ? AND TABLEID = ? ORDER BY DATE",
                new String[]{String.valueOf(area), String.valueOf(table)})) {
            while (c.moveToNext()) {
                orders.add(readOrder(db, c));
            }
        }
        return orders;
    }

    /**
     * Completed orders not yet sent to the back office, as search hits. Dates are yyyy-MM-dd
     * bounds (either may be blank); sortBy is "date" or "amount", sortOrder "asc" or "desc".
     */
    public static List<OrderPointer> getNotSentCompletedOrders(String shopId, String dateFrom, String dateTo,
                                                               String fromIndex, String size, String sortBy, String sortOrder) {
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT * FROM ORDERHEADER WHERE STATE = 1 AND IS_SENT = 0");
        if (shopId != null && !shopId.isEmpty()) {
            sql.append(" AND SHOP = ?");
            args.add(shopId);
        }
        if (dateFrom != null && !dateFrom.isEmpty()) {
            // A bare yyyy-MM-dd day sorts before every time on that day, so DATE >= day includes
            // the whole first day.
            sql.append(" AND DATE >= ?");
            args.add(dateFrom);
        }
        if (dateTo != null && !dateTo.isEmpty()) {
            // date(?, '+1 day') gives the next day, so the whole last day is included. dateTo must
            // be yyyy-MM-dd; otherwise date() yields NULL and no row matches.
            sql.append(" AND DATE < date(?, '+1 day')");
            args.add(dateTo);
        }
        // SQL always sorts by date; an amount sort is applied in memory afterwards.
        sql.append(" ORDER BY DATE").append("asc".equalsIgnoreCase(sortOrder) ? " ASC" : " DESC");
        boolean byAmount = "amount".equalsIgnoreCase(sortBy);
        sql.append(" LIMIT ? OFFSET ?");
        // When sorting by amount, paging has to follow that sort, so SQL gets LIMIT -1 OFFSET 0
        // and returns every row. Otherwise size and fromIndex page in SQL.
        args.add(!byAmount && size != null && !size.isEmpty() ? size : "-1");
        args.add(!byAmount && fromIndex != null && !fromIndex.isEmpty() ? fromIndex : "0");
        List<OrderPointer> pointers = queryPointers(sql.toString(), args.toArray(new String[0]));
        if (byAmount) {
            Collections.sort(pointers, (a, b) -> "asc".equalsIgnoreCase(sortOrder) ? a.amount.compareTo(b.amount) : b.amount.compareTo(a.amount));
            // fromIndex is clamped to 0 through the row count. For example, 25 rows with fromIndex
            // 20 and size 10 give rows 20 to 24, and fromIndex 30 gives an empty list.
            int from = fromIndex != null && !fromIndex.isEmpty() ? Math.min(Math.max(Integer.parseInt(fromIndex.trim()), 0), pointers.size()) : 0;
            int count = size != null && !size.isEmpty() ? Integer.parseInt(size.trim()) : -1;
            // from + count is added as long, so a very large size cannot overflow int. A negative
            // size means up to the end.
            int to = count < 0 ? pointers.size() : (int) Math.min((long) from + count, pointers.size());
            // Copied so the result does not keep the full list behind a subList view.
            pointers = new ArrayList<>(pointers.subList(from, to));
        }
        return pointers;
    }

    /**
     * The orders that have a card terminal request recorded against them.
     */
    public static List<OrderPointer> getTerminalOrders() {
        return queryPointers("SELECT * FROM ORDERHEADER WHERE UUID IN (SELECT ORDER_UUID FROM ORDER_TERMINAL) ORDER BY DATE DESC", null);
    }

    /**
     * Each row is read as a full order with lines, payments and receipts so getAmount can be used.
     * This costs several queries per row.
     */
    private static List<OrderPointer> queryPointers(String sql, String[] args) {
        List<OrderPointer> list = new ArrayList<>();
        SQLiteDatabase db = db();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                Order order = readOrder(db, c);
                OrderPointer pointer = new OrderPointer();
                pointer.id = order.getId();
                pointer.uuid = order.getUuid();
                pointer.shopId = order.getShopId();
                pointer.alternativeId = order.getAlternativeId();
                pointer.posNo = order.getPosId();
                pointer.date = order.getDate();
                pointer.salesPersonId = order.getSalesPersonId();
                // First and last name joined by a space and trimmed, so a missing part leaves no
                // stray space. Null when the order has no customer.
                pointer.customerName = order.getCustomer() != null
                        ? (nullToEmpty(order.getCustomer().getFirstName()) + " " + nullToEmpty(order.getCustomer().getLastName())).trim() : null;
                pointer.tableId = order.getTable();
                pointer.useAlternative = order.isUseAlternative();
                pointer.amount = order.getAmount(true);
                list.add(pointer);
            }
        }
        return list;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Merges the customer's parked orders into one new parked order with all their lines; the
     * source orders are deleted.
     */
    public static Order mergeParkedOrders(String shopId, String posId, String customerName, List<OrderPointer> pointers) {
        // The header fields come from the first order that still exists. Later orders add only
        // their lines and payments, and customerName becomes the note.
        Order merged = null;
        for (OrderPointer pointer : pointers) {
            Order order = getOrder(pointer.uuid);
            if (order == null) {
                continue;
            }
            if (merged == null) {
                merged = new Order();
                merged.setShopId(shopId);
                merged.setPosId(posId);
                merged.setDate(new Date());
                merged.setCustomer(order.getCustomer());
                merged.setArea(order.getArea());
                merged.setTable(order.getTable());
                merged.setNote(customerName);
                merged.setSalesPersonId(order.getSalesPersonId());
                merged.setUseAlternative(order.isUseAlternative());
            }
            merged.getLines().addAll(order.getLines());
            merged.getPayments().addAll(order.getPayments());
            // Each source order is deleted in its own transaction as soon as it is copied, before
            // the merged order is saved.
            deleteOrder(order.getShopId(), order.getUuid());
        }
        // When none of the source orders is found, nothing is saved and null is returned.
        if (merged != null) {
            merged.recalculate();
            // The merged order has no uuid, so it is stored as a new order. insertLine gives the
            // copied lines new ids.
            saveOrUpdate(merged);
        }
        return merged;
    }

    /**
     * Completed orders already sent, older than KEEP_DAYS, are deleted.
     */
    public static void deleteOldOrders() {
        // Keys are collected and the cursor closed before any delete, so no cursor is open over
        // rows being removed. With KEEP_DAYS 30, a sent order dated 31 days ago is deleted and one
        // dated 29 days ago stays.
        List<String[]> old = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT SHOP, UUID FROM ORDERHEADER WHERE STATE = 1 AND IS_SENT = 1 AND DATE < ?",
                new String[]{daysAgo(KEEP_DAYS)})) {
            while (c.moveToNext()) {
                old.add(new String[]{c.getString(0), c.getString(1)});
            }
        }
        for (String[] order : old) {
            deleteOrder(order[0], order[1]);
        }
    }

    public static void deleteOldTerminalRequests() {
        // CREATE_DATE is compared as text, so it must be stored in DATE_PATTERN for this cutoff to
        // hold.
        String limit = daysAgo(KEEP_DAYS);
        SQLiteDatabase db = db();
        db.delete("TERMINAL_REQUEST", "CREATE_DATE < ?", new String[]{limit});
        db.delete("TERMINAL_RESPONSE", "CREATE_DATE < ?", new String[]{limit});
        db.delete("TERMINAL_ADMIN_REQUEST", "CREATE_DATE < ?", new String[]{limit});
    }

    /**
     * Open orders older than TRUNCATE_DAYS are moved to TRUNCATED_ORDER and returned, so the
     * parked copies can be removed from the back office too.
     */
    public static List<Order> truncateOrders() {
        List<Order> orders = new ArrayList<>();
        SQLiteDatabase db = db();
        // With TRUNCATE_DAYS 2, an open order dated more than two days before now is moved.
        try (Cursor c = db.rawQuery("SELECT * FROM ORDERHEADER WHERE STATE = 0 AND DATE < ?", new String[]{daysAgo(TRUNCATE_DAYS)})) {
            while (c.moveToNext()) {
                orders.add(readOrder(db, c));
            }
        }
        for (Order order : orders) {
            ContentValues cv = new ContentValues();
            cv.put("UUID", order.getUuid());
            // The JSON copy is inserted before the order is deleted.
            cv.put("CONTENT", Json.toJson(order));
            db.insert("TRUNCATED_ORDER", null, cv);
            // deleteOrder also matches the shop, so the order's own shop id is passed.
            deleteOrder(order.getShopId(), order.getUuid());
        }
        return orders;
    }

    public static List<Order> getTruncatedOrders() {
        List<Order> orders = new ArrayList<>();
        // Newest copy first, by insert id.
        try (Cursor c = db().rawQuery("SELECT CONTENT FROM TRUNCATED_ORDER ORDER BY ID DESC", null)) {
            while (c.moveToNext()) {
                orders.add(Json.fromJson(c.getString(0), Order.class));
            }
        }
        return orders;
    }

    public static void deleteTruncateOrder(String uuid) {
        // Removes every copy stored under this uuid.
        db().delete("TRUNCATED_ORDER", "UUID = ?", new String[]{uuid});
    }

    // ---------------------------------------------------------------- receipts and reconciliations

    public static Receipt saveReceipt(String orderUuid, String content) {
        Receipt receipt = new Receipt();
        receipt.setUuid(orderUuid);
        receipt.setDate(new Date());
        receipt.setContent(content);
        ContentValues cv = new ContentValues();
        // A null order uuid is stored as empty text.
        cv.put("ORDER_UUID", orderUuid != null ? orderUuid : "");
        cv.put("DATE", formatDate(receipt.getDate()));
        cv.put("CONTENT", content);
        // insert returns -1 when it fails, and that value then becomes the receipt id.
        receipt.setId(db().insert("ORDER_RECEIPT", null, cv));
        return receipt;
    }

    /**
     * Stores a terminal's reconciliation report for the active shop and returns its new id.
     */
    public static String saveReconciliation(String terminalUuid, String content) {
        String id = UUIDUtil.getTimeBasedUUID().toString();
        ContentValues cv = new ContentValues();
        cv.put("ID", id);
        // The shop of the logged-in account, or the SHOP_ID parameter when no one is logged in.
        cv.put("SHOP", no.obsavik.mobile.pos.account.AccountManager.INSTANCE.getAccount() != null
                ? no.obsavik.mobile.pos.account.AccountManager.INSTANCE.getAccount().getShopId()
                : Parameters.getString("SHOP_ID"));
        cv.put("CONTENT", content);
        // The amount is always stored as zero; the report text is in CONTENT.
        cv.put("AMOUNT", 0d);
        db().insert("RECONCILIATION", null, cv);
        if (terminalUuid != null) {
            // Every order with a status 1 request on this terminal is linked to the terminal.
            // DISTINCT keeps one link per order, and a null terminal links none.
            try (Cursor c = db().rawQuery("SELECT DISTINCT ORDER_UUID FROM ORDER_TERMINAL WHERE TERMINAL_UUID = ? AND STATUS = 1", new String[]{terminalUuid})) {
                while (c.moveToNext()) {
                    ContentValues o = new ContentValues();
                    o.put("ORDER_UUID", c.getString(0));
                    o.put("TERMINAL_UUID", terminalUuid);
                    db().insert("ORDER_RECONCILIATION", null, o);
                }
            }
        }
        return id;
    }

    public static Reconciliation getReconciliation(String shopId, String id) {
        try (Cursor c = db().rawQuery("SELECT * FROM RECONCILIATION WHERE ID = ? AND SHOP = ?", new String[]{id, shopId})) {
            if (c.moveToFirst()) {
                Reconciliation reconciliation = new Reconciliation();
                reconciliation.setId(string(c, "ID"));
                reconciliation.setShopId(string(c, "SHOP"));
                reconciliation.setContent(string(c, "CONTENT"));
                reconciliation.setAmount(decimal(c, "AMOUNT"));
                reconciliation.setSent(integer(c, "IS_SENT") == 1);
                return reconciliation;
            }
        }
        return null;
    }

    public static List<Reconciliation> getNotSentReconciliations() {
        List<Reconciliation> list = new ArrayList<>();
        // Ids are read first, then each reconciliation is read in full by shop and id.
        try (Cursor c = db().rawQuery("SELECT ID, SHOP FROM RECONCILIATION WHERE IS_SENT = 0", null)) {
            while (c.moveToNext()) {
                list.add(getReconciliation(c.getString(1), c.getString(0)));
            }
        }
        return list;
    }

    public static void markReconciliationAsSent(String shopId, String id) {
        ContentValues cv = new ContentValues();
        cv.put("IS_SENT", 1);
        db().update("RECONCILIATION", cv, "ID = ? AND SHOP = ?", new String[]{id, shopId});
    }

    // ---------------------------------------------------------------- card terminals

    public static Map<String, CardTerminalConfig> loadCardTerminalConfigs() {
        Map<String, CardTerminalConfig> map = new LinkedHashMap<>();
        // LinkedHashMap keeps the name order for callers while keying by uuid.
        try (Cursor c = db().rawQuery("SELECT UUID, NAME, TYPE, PROVIDER, CONNECTION_PROPERTIES FROM TERMINAL ORDER BY NAME", null)) {
            while (c.moveToNext()) {
                CardTerminalConfig config = readCardTerminalConfig(c);
                map.put(config.getUuid(), config);
            }
        }
        return map;
    }

    public static CardTerminalConfig loadCardTerminalConfig(String uuid) {
        try (Cursor c = db().rawQuery("SELECT UUID, NAME, TYPE, PROVIDER, CONNECTION_PROPERTIES FROM TERMINAL WHERE UUID = ?", new String[]{uuid})) {
            if (c.moveToFirst()) {
                return readCardTerminalConfig(c);
            }
        }
        return null;
    }

    private static CardTerminalConfig readCardTerminalConfig(Cursor c) {
        CardTerminalConfig config = new CardTerminalConfig();
        config.setUuid(c.getString(0));
        config.setName(c.getString(1));
        config.setType(c.getString(2));
        config.setProvider(c.getString(3));
        String properties = c.getString(4);
        if (properties != null) {
            // The properties are JSON keyed by CardTerminalProperty. The TypeToken gives Gson the
            // key and value types. With no stored JSON the properties are not set.
            Map<CardTerminalProperty, String> map = Json.fromJson(properties, new TypeToken<LinkedHashMap<CardTerminalProperty, String>>() {
            }.getType());
            config.setConnectionProperties(map);
        }
        return config;
    }

    public static void saveOrUpdateCardTerminalConfig(CardTerminalConfig config) {
        // A new config gets a time-based uuid, which is written back to the object, so saving it
        // again replaces the same row.
        if (config.getUuid() == null) {
            config.setUuid(UUIDUtil.getTimeBasedUUID().toString());
        }
        ContentValues cv = new ContentValues();
        cv.put("UUID", config.getUuid());
        cv.put("NAME", config.getName());
        cv.put("TYPE", config.getType());
        cv.put("PROVIDER", config.getProvider());
        cv.put("CONNECTION_PROPERTIES", Json.toJson(config.getConnectionProperties()));
        db().insertWithOnConflict("TERMINAL", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteCardTerminalConfigs(String uuid) {
        db().delete("TERMINAL", "UUID = ?", new String[]{uuid});
    }

    public static List<CardTerminalOrder> loadOrderTerminals() {
        List<CardTerminalOrder> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT REQUEST_UUID, ORDER_UUID, TERMINAL_UUID, DATE, STATUS, MESSAGE FROM ORDER_TERMINAL ORDER BY DATE", null)) {
            while (c.moveToNext()) {
                CardTerminalOrder order = new CardTerminalOrder();
                order.setRequestUuid(c.getString(0));
                order.setOrderUuid(c.getString(1));
                order.setTerminalUuid(c.getString(2));
                order.setDate(parseDate(c.getString(3)));
                order.setStatus(c.getInt(4));
                order.setMessage(c.getString(5));
                list.add(order);
            }
        }
        return list;
    }

    /**
     * Records a terminal request for an order, or updates its status and message.
     */
    public static void updateOrderTerminal(CardTerminalOrder order) {
        // The generated uuid and date are written back to the object, so later calls for this
        // request write the same REQUEST_UUID.
        if (order.getRequestUuid() == null) {
            order.setRequestUuid(UUIDUtil.getTimeBasedUUID().toString());
        }
        if (order.getDate() == null) {
            order.setDate(new Date());
        }
        ContentValues cv = new ContentValues();
        cv.put("REQUEST_UUID", order.getRequestUuid());
        cv.put("ORDER_UUID", order.getOrderUuid());
        // A missing terminal is stored as empty text, not NULL.
        cv.put("TERMINAL_UUID", order.getTerminalUuid() != null ? order.getTerminalUuid() : "");
        cv.put("DATE", formatDate(order.getDate()));
        cv.put("STATUS", order.getStatus());
        cv.put("MESSAGE", order.getMessage());
        db().insertWithOnConflict("ORDER_TERMINAL", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteOrderTerminal(String orderUuid) {
        db().delete("ORDER_TERMINAL", "ORDER_UUID = ?", new String[]{orderUuid});
    }

    // ---------------------------------------------------------------- cash log and news

    /**
     * Cash put in or taken out of the drawer; kept in PARAMETER under CASH_LOG.
     */
    public static void saveCashLog(String userId, Decimal amount) {
        // The whole log is read, appended to and written back as one JSON value on each entry.
        // Nothing here removes old entries.
        List<CashLog> list = loadCashLog();
        CashLog log = new CashLog();
        log.setDate(formatDate(new Date()));
        log.setPosId(Parameters.getString("POS_ID"));
        log.setUserId(userId);
        log.setAmount(amount);
        list.add(log);
        Parameters.putString("CASH_LOG", Json.toJson(list));
    }

    public static List<CashLog> loadCashLog() {
        String json = Parameters.getString("CASH_LOG");
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        List<CashLog> list = Json.fromJson(json, new TypeToken<ArrayList<CashLog>>() {
        }.getType());
        // A stored JSON null gives an empty list.
        return list != null ? list : new ArrayList<>();
    }

    /**
     * Works as a seen flag: returns the id when this user has a log row for it, else null.
     */
    public static Integer getNewsId(Integer newsId, String username) {
        try (Cursor c = db().rawQuery("SELECT NEWS_ID FROM NEWS_LOG WHERE NEWS_ID = ? AND USERNAME = ?",
                new String[]{String.valueOf(newsId), username})) {
            if (c.moveToFirst()) {
                return c.getInt(0);
            }
        }
        return null;
    }

    public static void saveSeenNews(Integer newsId, String username) {
        ContentValues cv = new ContentValues();
        cv.put("NEWS_ID", newsId);
        cv.put("USERNAME", username);
        db().insert("NEWS_LOG", null, cv);
    }

    // ---------------------------------------------------------------- sync

    /**
     * Replaces the rows of a synced table; used by the data sync before the new rows go in.
     */
    public static void clearTable(String table) {
        // Table names cannot be bound, so table goes into the statement as given and must be one
        // of the app's table names.
        db().delete(table, null, null);
    }

    public static void saveServings(List<Serving> servings) {
        SQLiteDatabase db = db();
        // Products whose serving id is no longer present afterwards read with no serving.
        db.delete("SERVING", null, null);
        for (Serving serving : servings) {
            ContentValues cv = new ContentValues();
            cv.put("ID", serving.getId());
            cv.put("NAME", serving.getName());
            db.insert("SERVING", null, cv);
        }
    }
}
