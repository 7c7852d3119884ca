/*
 * Outgoing message to the display, assembled through the nested Builder. The action is fixed at
 * construction and showVideoAd is always false. Every other field starts at its Java default
 * unless a with* call sets it, and appVersion is always set by the Builder constructor. Only
 * action, phone, email, appVersion and rating have getters.
 */
package no.obsavik.mobile.pos.display.connection.protocol;

import java.util.List;

public class PosMessage {

    private final int action;
    private final boolean showVideoAd;
    private String phone;
    private String email;
    private String filePath;
    private String customer;
    private double bonus;
    private boolean updateStarted;
    private String shop_name;
    private String advertisingUrl;
    private String salesperson;
    /**
     * Unlike the other fields this one is public, so it can also be changed after build().
     */
    public float shippingPrice;

    private boolean useRatingOrder;
    private int rating;
    private String appVersion;

    private List<CategoryItems> lines;

    /**
     * Private, so instances come only from Builder.
     */
    private PosMessage(int action) {
        this.showVideoAd = false;
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAppVersion() { return appVersion; }

    public int getRating() {
        return rating;
    }

    public static class Builder {
        /**
         * Each Builder owns exactly one message, and every with* call mutates that same instance.
         */
        private final PosMessage message;

        public Builder(final int action) {
            this.message = new PosMessage(action);
            // Every built message reports this fixed version string, whatever the caller sets.
            this.message.appVersion = "1.1.28";
        }

        /**
         * Returns the shared instance rather than a copy, so with* calls made after build() also
         * change messages already returned.
         */
        public PosMessage build() {
            return this.message;
        }

        public Builder withEmailAndPhone(final String email, final String phone) {
            this.message.email = email;
            this.message.phone = phone;
            return this;
        }

        public Builder withFile(final String filePath) {
            this.message.filePath = filePath;
            return this;
        }

        public Builder withCustomer(final String customer) {
            this.message.customer = customer;
            return this;
        }

        public Builder withBonus(double bonus) {
            message.bonus = bonus;
            return this;
        }

        public Builder withUpdateStatus(boolean updateStarted) {
            message.updateStarted = updateStarted;
            return this;
        }

        public Builder withShopName(String name) {
            message.shop_name = name;
            return this;
        }

        public Builder withSalesPerson(String name) {
            message.salesperson = name;
            return this;
        }

        public Builder withRatingConfig(final boolean useRatingOrder) {
            this.message.useRatingOrder = useRatingOrder;
            return this;
        }

        /**
         * Stores the caller's list reference as given.
         */
        public Builder withOrderItems(List<CategoryItems> items) {
            this.message.lines = items;
            return this;
        }

        public Builder withAdvertisingUrl(String url) {
            this.message.advertisingUrl = url;
            return this;
        }

        public Builder withShippingPrice(float shippingPrice) {
            this.message.shippingPrice = shippingPrice;
            return this;
        }
    }
}
