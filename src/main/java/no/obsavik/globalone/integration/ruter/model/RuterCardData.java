/*
 * Gson maps the JSON key card_data into one string field.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class RuterCardData {

    @SerializedName("card_data")
    public String cardData;

}
