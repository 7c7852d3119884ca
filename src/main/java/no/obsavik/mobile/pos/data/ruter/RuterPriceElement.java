/*
 * Holds one line of a price as four strings, amount, VAT percentage, VAT amount and net amount,
 * filled by Gson from the JSON keys in @SerializedName. The values are never parsed to numbers
 * here, so no arithmetic or consistency check links them, and amount is not computed from net
 * amount plus VAT. Equality, hashing and toString read the four fields in declaration order
 * through the getters.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RuterPriceElement implements Serializable {

    /**
     * Kept as text, so its number format is whatever the JSON sent; it has to be parsed before any
     * arithmetic.
     */
    @SerializedName("amount")
    private String amount;

    @SerializedName("vat_percentage")
    private String vatPercentage;

    @SerializedName("vat_amount")
    private String vatAmount;

    @SerializedName("net_amount")
    private String netAmount;


    /**
     * Compares the four strings as text, so "10" and "10.00" make different elements even when
     * they denote the same sum. Null matches only null, and checking stops at the first mismatch,
     * starting with amount.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RuterPriceElement)) return false;
        final RuterPriceElement other = (RuterPriceElement) o;
        if (!other.canEqual(this)) return false;
        final Object this$amount = this.getAmount();
        final Object other$amount = other.getAmount();
        if (this$amount == null ? other$amount != null : !this$amount.equals(other$amount)) return false;
        final Object this$vatPercentage = this.getVatPercentage();
        final Object other$vatPercentage = other.getVatPercentage();
        if (this$vatPercentage == null ? other$vatPercentage != null : !this$vatPercentage.equals(other$vatPercentage))
            return false;
        final Object this$vatAmount = this.getVatAmount();
        final Object other$vatAmount = other.getVatAmount();
        if (this$vatAmount == null ? other$vatAmount != null : !this$vatAmount.equals(other$vatAmount))
            return false;
        final Object this$netAmount = this.getNetAmount();
        final Object other$netAmount = other.getNetAmount();
        if (this$netAmount == null ? other$netAmount != null : !this$netAmount.equals(other$netAmount))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof RuterPriceElement;
    }

    /**
     * Folds the four fields with prime 59, using 43 for null. With all four null,
     * ((1*59+43)*59+43)*59+43 gives 357642, then 357642*59+43 gives 21100921.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $amount = this.getAmount();
        result = result * PRIME + ($amount == null ? 43 : $amount.hashCode());
        final Object $vatPercentage = this.getVatPercentage();
        result = result * PRIME + ($vatPercentage == null ? 43 : $vatPercentage.hashCode());
        final Object $vatAmount = this.getVatAmount();
        result = result * PRIME + ($vatAmount == null ? 43 : $vatAmount.hashCode());
        final Object $netAmount = this.getNetAmount();
        result = result * PRIME + ($netAmount == null ? 43 : $netAmount.hashCode());
        return result;
    }

    /**
     * The setters change fields in place. Doing so after an element is used as a key in a
     * hash-based collection changes its hash and strands it in its old bucket.
     */
    public void setAmount(final String amount) {
        this.amount = amount;
    }

    public void setNetAmount(final String netAmount) {
        this.netAmount = netAmount;
    }

    public void setVatAmount(final String vatAmount) {
        this.vatAmount = vatAmount;
    }

    public void setVatPercentage(final String vatPercentage) {
        this.vatPercentage = vatPercentage;
    }

    @Override
    public String toString() {
        return "RuterPriceElement(amount=" + this.getAmount() + ", vatPercentage=" + this.getVatPercentage() + ", vatAmount=" + this.getVatAmount() + ", netAmount=" + this.getNetAmount() + ")";
    }

    public String getAmount() {
        return this.amount;
    }

    public String getVatPercentage() {
        return this.vatPercentage;
    }

    public String getVatAmount() {
        return this.vatAmount;
    }

    public String getNetAmount() {
        return this.netAmount;
    }
}
