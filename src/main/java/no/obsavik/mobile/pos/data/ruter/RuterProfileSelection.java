/*
 * Gson-mapped pair of a product selection and the ticket profiles list, filled from the JSON key
 * ticket_profiles; Lombok generates accessors.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class RuterProfileSelection implements Serializable {
    @SerializedName("product_selection")
    private RuterProductSelection productSelection;

    @SerializedName("ticket_profiles")
    public List<RuterDetail> details;
}
