/*
 * Models a travel purse from JSON as a numeric balance, a nested RuterCardReturnable and a link
 * string, each mapped by Gson through @SerializedName. Unlike the sibling types, the balance is a
 * boxed Double, so Gson parses it as a number and an absent key leaves it null rather than zero.
 * Equality, hashing and toString cover all three fields and hand the nested one to
 * RuterCardReturnable's own methods.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RuterCardTravelPurse implements Serializable {

    /**
     * Null means the JSON had no balance; code that unboxes it must check for null first or it
     * gets a NullPointerException.
     */
    @SerializedName("balance")
    private Double balance;

    @SerializedName("returnable")
    private RuterCardReturnable returnable;

    @SerializedName("order_description_link")
    private String orderDescriptionLink;


    /**
     * Double.equals compares bit patterns, so 0.0 and -0.0 count as different here and NaN equals
     * NaN. The nested returnable is compared with its own field-by-field equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RuterCardTravelPurse)) return false;
        final RuterCardTravelPurse other = (RuterCardTravelPurse) o;
        if (!other.canEqual(this)) return false;
        final Object this$balance = this.getBalance();
        final Object other$balance = other.getBalance();
        if (this$balance == null ? other$balance != null : !this$balance.equals(other$balance)) return false;
        final Object this$returnable = this.getReturnable();
        final Object other$returnable = other.getReturnable();
        if (this$returnable == null ? other$returnable != null : !this$returnable.equals(other$returnable))
            return false;
        final Object this$orderDescriptionLink = this.getOrderDescriptionLink();
        final Object other$orderDescriptionLink = other.getOrderDescriptionLink();
        if (this$orderDescriptionLink == null ? other$orderDescriptionLink != null : !this$orderDescriptionLink.equals(other$orderDescriptionLink))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof RuterCardTravelPurse;
    }

    /**
     * The nested object's hash enters as one term, so a change inside the returnable also changes
     * this hash. With all three fields null the result is 357642.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $balance = this.getBalance();
        result = result * PRIME + ($balance == null ? 43 : $balance.hashCode());
        final Object $returnable = this.getReturnable();
        result = result * PRIME + ($returnable == null ? 43 : $returnable.hashCode());
        final Object $orderDescriptionLink = this.getOrderDescriptionLink();
        result = result * PRIME + ($orderDescriptionLink == null ? 43 : $orderDescriptionLink.hashCode());
        return result;
    }

    public void setBalance(final Double balance) {
        this.balance = balance;
    }

    public void setOrderDescriptionLink(final String orderDescriptionLink) {
        this.orderDescriptionLink = orderDescriptionLink;
    }

    public void setReturnable(final RuterCardReturnable returnable) {
        this.returnable = returnable;
    }

    @Override
    public String toString() {
        return "RuterCardTravelPurse(balance=" + this.getBalance() + ", returnable=" + this.getReturnable() + ", orderDescriptionLink=" + this.getOrderDescriptionLink() + ")";
    }

    public Double getBalance() {
        return this.balance;
    }

    public RuterCardReturnable getReturnable() {
        return this.returnable;
    }

    public String getOrderDescriptionLink() {
        return this.orderDescriptionLink;
    }
}
