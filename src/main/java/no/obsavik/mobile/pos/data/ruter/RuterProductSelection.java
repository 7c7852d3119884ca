/*
 * Gson-mapped selection pairing a product id and name with a nested RuterZoneSelection read from
 * the zone_selection key.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class RuterProductSelection implements Serializable {

    @SerializedName("zone_selection")
    private RuterZoneSelection zoneSelection;

    @SerializedName("product_id")
    private String productId;

    @SerializedName("product_name")
    private String productName;
}
