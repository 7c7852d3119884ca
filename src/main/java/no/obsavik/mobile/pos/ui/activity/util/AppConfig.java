package no.obsavik.mobile.pos.ui.activity.util;

import no.obsavik.mobile.pos.data.Shop;
import no.obsavik.mobile.pos.db.DbAPI;

/**
 * The shop's settings as the back office sent them; every getter reads the PARAMETER table, so a
 * new sync is seen at once.
 */
public class AppConfig {

    /**
     * The single instance holds no values of its own, so it never needs resetting after a sync.
     */
    private static final AppConfig STATE = new AppConfig();

    public static AppConfig getState() {
        return STATE;
    }

    private AppConfig() {
    }

    /**
     * Each call builds a new Shop from seven parameters, and setting fields on the returned object
     * writes nothing back.
     */
    public Shop getShop() {
        Shop shop = new Shop(DbAPI.Parameters.getString("SHOP_ID"), DbAPI.Parameters.getString("SHOP_NAME"));
        shop.setOrgNo(DbAPI.Parameters.getString("SHOP_ORG_NO"));
        shop.setPhone(DbAPI.Parameters.getString("SHOP_PHONE"));
        shop.setEmail(DbAPI.Parameters.getString("SHOP_EMAIL"));
        shop.setAddress(DbAPI.Parameters.getString("SHOP_ADDRESS"));
        shop.setZip(DbAPI.Parameters.getString("SHOP_ZIP"));
        shop.setCity(DbAPI.Parameters.getString("SHOP_CITY"));
        return shop;
    }

    public boolean isRestaurant() {
        return DbAPI.Parameters.getBoolean("RESTAURANT", false);
    }

    public boolean isParkOnServer() {
        return DbAPI.Parameters.getBoolean("PARK_ON_SERVER", false);
    }

    public boolean isWorkshop() {
        return DbAPI.Parameters.getBoolean("WORKSHOP", false);
    }

    public boolean isTableRequired() {
        return DbAPI.Parameters.getBoolean("TABLE_REQUIRED", false);
    }

    public boolean isSearchAllowed() {
        // This is the one flag here that passes true as its default; all the others pass false.
        return DbAPI.Parameters.getBoolean("SEARCH_ALLOWED", true);
    }

    public boolean isParallelSync() {
        return DbAPI.Parameters.getBoolean("PARALLEL_SYNC", false);
    }

    public boolean isRoundingEnabled() {
        return DbAPI.Parameters.getBoolean("ROUNDING_ENABLED", false);
    }

    public boolean isCashControlEnabled() {
        return DbAPI.Parameters.getBoolean("CASH_CONTROL", false);
    }
}
