/*
 * Gson model for a price breakdown into travel purse, ticket and total parts, each of the same
 * element type.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class RuterPrice {

    /**
     * These fields are package-private, so code outside this package reads them through Lombok
     * getters.
     */
    @SerializedName("travel_purse")
    RuterPriceElement travelPurse;

    @SerializedName("ticket")
    RuterPriceElement ticket;

    @SerializedName("total")
    RuterPriceElement total;
}
