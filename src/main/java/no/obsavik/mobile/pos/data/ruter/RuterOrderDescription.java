/*
 * Groups a price and a profile selection that Gson parses from JSON under the keys price and
 * profile_selection; each is a nested object left null when its key is missing. Both equals and
 * hashCode take profileSelection first and price second, the reverse of the field order, and
 * toString prints them in that same order.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RuterOrderDescription implements Serializable {

    @SerializedName("price")
    private RuterPrice price;

    @SerializedName("profile_selection")
    private RuterProfileSelection profileSelection;


    /**
     * Delegates to the nested types' equals, so two descriptions are equal only when both nested
     * objects are equal as a whole. For price, that means every RuterPriceElement inside must
     * match as text.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RuterOrderDescription)) return false;
        final RuterOrderDescription other = (RuterOrderDescription) o;
        if (!other.canEqual(this)) return false;
        final Object this$profileSelection = this.getProfileSelection();
        final Object other$profileSelection = other.getProfileSelection();
        if (this$profileSelection == null ? other$profileSelection != null : !this$profileSelection.equals(other$profileSelection))
            return false;
        final Object this$price = this.getPrice();
        final Object other$price = other.getPrice();
        if (this$price == null ? other$price != null : !this$price.equals(other$price)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof RuterOrderDescription;
    }

    /**
     * With both parts null the result is 6061; otherwise each nested hash enters in place of 43.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $profileSelection = this.getProfileSelection();
        result = result * PRIME + ($profileSelection == null ? 43 : $profileSelection.hashCode());
        final Object $price = this.getPrice();
        result = result * PRIME + ($price == null ? 43 : $price.hashCode());
        return result;
    }

    public void setPrice(final RuterPrice price) {
        this.price = price;
    }

    public void setProfileSelection(final RuterProfileSelection profileSelection) {
        this.profileSelection = profileSelection;
    }

    @Override
    public String toString() {
        return "RuterOrderDescription(profileSelection=" + this.getProfileSelection() + ", price=" + this.getPrice() + ")";
    }

    public RuterProfileSelection getProfileSelection() {
        return this.profileSelection;
    }

    public RuterPrice getPrice() {
        return this.price;
    }
}
