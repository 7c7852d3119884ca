/*
 * Links a checkout selection to its price breakdown; both fields are private, so access goes
 * through Lombok getters.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class RuterOrderDescription {

    @SerializedName("profile_selection")
    private RuterCheckout profileSelection;

    @SerializedName("price")
    private RuterPrice price;
}
