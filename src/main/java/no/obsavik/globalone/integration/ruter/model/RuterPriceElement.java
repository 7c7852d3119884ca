/*
 * Gson model for one priced amount, with its VAT percentage, VAT amount and net amount.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class RuterPriceElement {

    /**
     * Every value is kept as a string, so any arithmetic needs it parsed into a number first.
     */
    @SerializedName("amount")
    public String amount;

    @SerializedName("vat_percentage")
    public String vatPercentage;

    @SerializedName("vat_amount")
    public String vatAmount;

    @SerializedName("net_amount")
    public String netAmount;

}
