/*
 * Holds one ticket profile parsed by Gson, with the JSON key profile_id mapped to the field id and
 * the price kept as a string.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public class RuterProfile {

    @SerializedName("profile_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("price")
    private String price;

    @SerializedName("description")
    private String description;
}
