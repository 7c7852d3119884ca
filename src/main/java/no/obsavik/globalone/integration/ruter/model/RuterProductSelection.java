/*
 * Gson model for the product chosen in a checkout: a zone selection plus the product id and name.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class RuterProductSelection {

    @SerializedName("zone_selection")
    private RuterZoneSelection zoneSelection;

    /**
     * Same product_id key that RuterProduct maps to its id field.
     */
    @SerializedName("product_id")
    private String productId;

    @SerializedName("product_name")
    private String productName;
}
