/*
 * Gson-mapped entry of a profile selection's detail list: ticket profile id, name and quantity,
 * public besides Lombok accessors.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class RuterDetail implements Serializable {

    @SerializedName("ticket_profile_id")
    public String profileId;

    @SerializedName("ticket_profile_name")
    public String profileName;

    @SerializedName("quantity")
    public Integer quantity;
}
