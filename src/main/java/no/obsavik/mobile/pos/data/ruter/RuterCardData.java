/*
 * Gson-mapped pair of card_data and card_number strings, with Lombok accessors.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class RuterCardData implements Serializable {

    @SerializedName("card_data")
    private String cardData;

    @SerializedName("card_number")
    private String cardNumber;

}
