/*
 * Gson-mapped record of a zone choice: the from, to and via zones, each carried as an id plus a
 * display name, all as strings. Lombok @Data supplies accessors, equals and hashCode.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class RuterZoneSelection implements Serializable {
    @SerializedName("from_zone_id")
    private String fromZoneId;

    @SerializedName("from_zone_name")
    private String fromZoneName;

    @SerializedName("to_zone_id")
    private String toZoneId;

    @SerializedName("to_zone_name")
    private String toZoneName;

    @SerializedName("via_zone_id")
    private String viaZoneId;

    @SerializedName("via_zone_name")
    private String viaZoneName;
}
