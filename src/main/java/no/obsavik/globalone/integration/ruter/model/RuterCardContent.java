package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

/**
 * Fields are left null when absent, so a response may carry tickets, ticket, both or neither.
 */
@Data
public class RuterCardContent {

    // Card number
    @SerializedName("card_number")
    public String cardNumber;

    // Is the card new
    @SerializedName("is_new_card")
    public Boolean isNewCard;

    // Status of the card
    @SerializedName("status")
    public RuterCardStatus status;

    // Travel purse for the card
    @SerializedName("travel_purse")
    public RuterCardTravelPurse travelPurse;

    // List of tickets on the card
    @SerializedName("tickets")
    public List<RuterCardTicket> tickets;

    // A single ticket
    @SerializedName("ticket")
    public RuterCardTicket ticket;

    // Current and available profiles of the card
    @SerializedName("profile_information")
    public RuterCardProfileInformation profileInformation;


}
