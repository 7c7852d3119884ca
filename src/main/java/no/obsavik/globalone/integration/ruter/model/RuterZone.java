/*
 * Holds one zone from a zone list, with Gson mapping zone_id to id.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public class RuterZone {

    @SerializedName("zone_id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * A boxed Boolean stays null when the key is missing from the JSON.
     */
    @SerializedName("is_shadow_zone")
    private Boolean isShadowZone;
}
