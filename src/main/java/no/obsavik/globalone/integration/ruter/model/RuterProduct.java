/*
 * Gson model for a sellable product: its id, its name, whether group tickets are allowed and a
 * maximum quantity.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class RuterProduct {

    @SerializedName("product_id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * Primitive field, so a missing key leaves false here and 0 in maxQuantity.
     */
    @SerializedName("group_ticket_allowed")
    private boolean groupTicketAllowed;

    @SerializedName("max_quantity")
    private int maxQuantity;
}
