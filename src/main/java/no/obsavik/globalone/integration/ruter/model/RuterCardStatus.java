/*
 * Gson maps the status of RuterCardContent as value and formatted string fields.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class RuterCardStatus {

    @SerializedName("formatted")
    public String formatted;

    @SerializedName("value")
    public String value;

}
