/*
 * Gson model for one ticket profile entry: its id, its display name and a quantity.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class RuterDetail {

    @SerializedName("ticket_profile_id")
    public String profileId;

    @SerializedName("ticket_profile_name")
    public String profileName;

    /**
     * Boxed Integer, so a missing quantity reads as null, not zero.
     */
    @SerializedName("quantity")
    public Integer quantity;
}
