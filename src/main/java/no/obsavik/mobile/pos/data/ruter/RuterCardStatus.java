/*
 * Carries a card status from JSON as two strings, formatted and value, mapped by Gson through the
 * @SerializedName keys; an absent key leaves its field null. Equality, hashing and toString read
 * both fields in the order formatted, then value.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RuterCardStatus implements Serializable {

    @SerializedName("formatted")
    private String formatted;

    @SerializedName("value")
    private String value;

    /**
     * Compares the strings as text, so two values written differently, such as "1" and "01", are
     * not equal; null matches only null.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RuterCardStatus)) return false;
        final RuterCardStatus other = (RuterCardStatus) o;
        if (!other.canEqual(this)) return false;
        final Object this$formatted = this.getFormatted();
        final Object other$formatted = other.getFormatted();
        if (this$formatted == null ? other$formatted != null : !this$formatted.equals(other$formatted))
            return false;
        final Object this$value = this.getValue();
        final Object other$value = other.getValue();
        if (this$value == null ? other$value != null : !this$value.equals(other$value)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof RuterCardStatus;
    }

    /**
     * With both fields null the hash is (1*59+43)*59+43 = 6061; a non-null field adds its String
     * hash in place of 43.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $formatted = this.getFormatted();
        result = result * PRIME + ($formatted == null ? 43 : $formatted.hashCode());
        final Object $value = this.getValue();
        result = result * PRIME + ($value == null ? 43 : $value.hashCode());
        return result;
    }

    public void setFormatted(final String formatted) {
        this.formatted = formatted;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "RuterCardStatus(formatted=" + this.getFormatted() + ", value=" + this.getValue() + ")";
    }

    public String getFormatted() {
        return this.formatted;
    }

    public String getValue() {
        return this.value;
    }
}
