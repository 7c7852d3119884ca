/*
 * Gson model for a card's travel purse, holding a balance, a nested returnable object and a link.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class RuterCardTravelPurse {

    /**
     * Boxed Double, so an absent balance stays null rather than zero.
     */
    @SerializedName("balance")
    public Double balance;

    @SerializedName("returnable")
    public RuterCardReturnable returnable;

    @SerializedName("order_description_link")
    public String orderDescriptionLink;
}
