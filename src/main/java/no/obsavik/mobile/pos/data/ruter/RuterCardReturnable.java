/*
 * Holds three string values that Gson reads from JSON under the keys given in each
 * @SerializedName, and is nested inside RuterCardTravelPurse as its returnable part. Gson fills
 * the fields by reflection, so a key absent from the JSON leaves its field null, and the setters
 * let code build or change an instance by hand. Equality, hashing and the text form all read the
 * three fields through their getters in the same order: value, returnableToValue, returnLink.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RuterCardReturnable implements Serializable {

    @SerializedName("value")
    private String value;

    @SerializedName("returnable_to_value")
    private String returnableToValue;

    @SerializedName("return_link")
    private String returnLink;

    /**
     * Two instances are equal only when each of the three strings matches, with null matching only
     * null. The canEqual call on the other object lets a subclass that narrows canEqual refuse to
     * equal a plain instance, which keeps the result symmetric.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RuterCardReturnable)) return false;
        final RuterCardReturnable other = (RuterCardReturnable) o;
        if (!other.canEqual(this)) return false;
        final Object this$value = this.getValue();
        final Object other$value = other.getValue();
        if (this$value == null ? other$value != null : !this$value.equals(other$value)) return false;
        final Object this$returnableToValue = this.getReturnableToValue();
        final Object other$returnableToValue = other.getReturnableToValue();
        if (this$returnableToValue == null ? other$returnableToValue != null : !this$returnableToValue.equals(other$returnableToValue))
            return false;
        final Object this$returnLink = this.getReturnLink();
        final Object other$returnLink = other.getReturnLink();
        if (this$returnLink == null ? other$returnLink != null : !this$returnLink.equals(other$returnLink))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof RuterCardReturnable;
    }

    /**
     * Folds each field in as result * 59 plus its hash, with 43 used for null. With all three
     * fields null the result is ((1*59+43)*59+43)*59+43 = 357642. It uses the same fields as
     * equals, so equal instances hash alike.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $value = this.getValue();
        result = result * PRIME + ($value == null ? 43 : $value.hashCode());
        final Object $returnableToValue = this.getReturnableToValue();
        result = result * PRIME + ($returnableToValue == null ? 43 : $returnableToValue.hashCode());
        final Object $returnLink = this.getReturnLink();
        result = result * PRIME + ($returnLink == null ? 43 : $returnLink.hashCode());
        return result;
    }

    public void setReturnLink(final String returnLink) {
        this.returnLink = returnLink;
    }

    public void setReturnableToValue(final String returnableToValue) {
        this.returnableToValue = returnableToValue;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "RuterCardReturnable(value=" + this.getValue() + ", returnableToValue=" + this.getReturnableToValue() + ", returnLink=" + this.getReturnLink() + ")";
    }

    public String getValue() {
        return this.value;
    }

    public String getReturnableToValue() {
        return this.returnableToValue;
    }

    public String getReturnLink() {
        return this.returnLink;
    }
}
