/*
 * Gson fills this Lombok data class from a response that lists ticket profiles, together with the
 * product selection and a select link.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

import java.util.List;

@Data
public class RuterProfilesResponse {

    @SerializedName("product_selection")
    private RuterProductSelection productSelection;

    /**
     * The JSON key is ticket_profiles, not profiles.
     */
    @SerializedName("ticket_profiles")
    private List<RuterProfile> profiles;

    @SerializedName("select_link")
    private String selectLink;
}
