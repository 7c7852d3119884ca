/*
 * Records a chosen zone route as the ids and names of the from, to and via zones, plus card data,
 * all kept as strings that Gson reads.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public class RuterZoneSelection {

    @SerializedName("from_zone_id")
    private String fromZoneId;

    @SerializedName("from_zone_name")
    private String fromZoneName;

    @SerializedName("to_zone_id")
    private String toZoneId;

    @SerializedName("to_zone_name")
    private String toZoneName;

    /**
     * These via fields stay null when the JSON has no via zone keys.
     */
    @SerializedName("via_zone_id")
    private String viaZoneId;

    @SerializedName("via_zone_name")
    private String viaZoneName;

    @SerializedName("card_data")
    private String cardData;
}
