/*
 * Gson fills this Lombok data class from a products response: the zone selection made so far, the
 * list of offered products, and a select link.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

import java.util.List;

@Data
public class RuterProductsResponse {

    @SerializedName("zone_selection")
    private RuterZoneSelection zoneSelection;

    @SerializedName("products")
    private List<RuterProduct> products;

    @SerializedName("select_link")
    private String selectLink;
}
