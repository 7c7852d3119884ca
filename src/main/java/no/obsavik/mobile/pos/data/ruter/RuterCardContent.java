/*
 * Gson-mapped card details: number, new-card flag, status, travel purse, tickets and profile
 * information, each bound to a snake_case JSON key.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class RuterCardContent implements Serializable {

    @SerializedName("card_number")
    private String cardNumber;

    /**
     * Boxed Boolean, so a response without is_new_card leaves this null rather than false.
     */
    @SerializedName("is_new_card")
    private Boolean isNewCard;

    @SerializedName("status")
    private RuterCardStatus status;

    @SerializedName("travel_purse")
    private RuterCardTravelPurse travelPurse;

    /**
     * Both a tickets list and a single ticket key are mapped; whichever is absent from the JSON
     * stays null.
     */
    @SerializedName("tickets")
    private List<RuterCardTicket> tickets;

    @SerializedName("ticket")
    private RuterCardTicket ticket;

    @SerializedName("profile_information")
    private RuterCardProfileInformation profileInformation;
}
