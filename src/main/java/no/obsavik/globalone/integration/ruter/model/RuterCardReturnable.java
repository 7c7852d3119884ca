/*
 * Gson maps three JSON keys, value, returnable_to_value and return_link, each into a plain string
 * field.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class RuterCardReturnable {

    @SerializedName("value")
    public String value;

    @SerializedName("returnable_to_value")
    public String returnableToValue;

    @SerializedName("return_link")
    public String returnLink;

}
