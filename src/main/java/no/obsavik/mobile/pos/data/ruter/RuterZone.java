/*
 * Gson-mapped zone with id, name and shadow-zone flag; Lombok @Data keeps the hand-written
 * toString.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class RuterZone implements Serializable {
    @SerializedName("zone_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("is_shadow_zone")
    private Boolean isShadowZone;

    /**
     * Anything that renders a zone through toString shows just its name.
     */
    @Override
    public String toString() {
        return name;
    }
}
