/*
 * Gson model for a checkout, pairing a chosen product with its ticket profile entries.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class RuterCheckout {

    @SerializedName("product_selection")
    private RuterProductSelection productSelection;

    /**
     * The JSON key ticket_profiles fills the Java field named details.
     */
    @SerializedName("ticket_profiles")
    public List<RuterDetail> details;
}
