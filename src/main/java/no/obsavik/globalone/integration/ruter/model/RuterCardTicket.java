/*
 * Gson maps one ticket, used both as the single ticket and in the tickets list of
 * RuterCardContent; every field, links included, stays a plain string.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class RuterCardTicket {

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    /**
     * Kept as text; no date parsing happens in this class.
     */
    @SerializedName("purchase_time")
    public String purchaseTime;

    @SerializedName("returnable_to")
    public String returnableTo;

    @SerializedName("status")
    public String status;

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("activate_link")
    public String activateLink;

    @SerializedName("return_link")
    public String returnLink;

}
