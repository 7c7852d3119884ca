/*
 * Groups an order's travel purse, price, card data and travel card, and Gson parses each nested
 * object into its own model class.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public class RuterTravelOrder {
    @SerializedName("travel_purse")
    private RuterPriceElement travelPurse;

    @SerializedName("price")
    private RuterPrice price;

    @SerializedName("card_data")
    private String cardData;

    /**
     * The JSON key is travelcard, written as one word.
     */
    @SerializedName("travelcard")
    private RuterTravelCard travelCard;
}
