/*
 * Holds a travel card's price and VAT percentage, both kept as the strings Gson reads.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public class RuterTravelCard {

    @SerializedName("price")
    private String price;

    /**
     * Filled from the JSON key vat_percentage.
     */
    @SerializedName("vat_percentage")
    private String vat;
}
