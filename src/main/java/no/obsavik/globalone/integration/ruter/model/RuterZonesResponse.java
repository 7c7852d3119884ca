/*
 * Gson fills this Lombok data class with a list of zones and a select link.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

import java.util.List;

@Data
public class RuterZonesResponse {

    @SerializedName("zones")
    private List<RuterZone> zones;

    @SerializedName("select_link")
    private String selectLink;
}
