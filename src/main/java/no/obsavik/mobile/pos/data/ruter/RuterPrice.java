/*
 * Breaks a price into three RuterPriceElement parts, travel purse, ticket and total, each read by
 * Gson from its @SerializedName key and null when absent. Nothing here adds the parts together or
 * checks that total equals travel purse plus ticket; each element is stored as the JSON gave it.
 * Equality, hashing and toString walk the three parts in declaration order and use
 * RuterPriceElement's methods for each one.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RuterPrice implements Serializable {

    @SerializedName("travel_purse")
    private RuterPriceElement travelPurse;

    @SerializedName("ticket")
    private RuterPriceElement ticket;

    @SerializedName("total")
    private RuterPriceElement total;


    /**
     * Equal only when each of the three positions holds equal elements or null on both sides. A
     * price with a null ticket therefore never equals one whose ticket has zero amounts.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RuterPrice)) return false;
        final RuterPrice other = (RuterPrice) o;
        if (!other.canEqual(this)) return false;
        final Object this$travelPurse = this.getTravelPurse();
        final Object other$travelPurse = other.getTravelPurse();
        if (this$travelPurse == null ? other$travelPurse != null : !this$travelPurse.equals(other$travelPurse))
            return false;
        final Object this$ticket = this.getTicket();
        final Object other$ticket = other.getTicket();
        if (this$ticket == null ? other$ticket != null : !this$ticket.equals(other$ticket)) return false;
        final Object this$total = this.getTotal();
        final Object other$total = other.getTotal();
        if (this$total == null ? other$total != null : !this$total.equals(other$total)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof RuterPrice;
    }

    /**
     * Each element's own hash enters as one term. Three null parts give 357642, and a null part
     * adds 43 rather than the hash of an empty element.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $travelPurse = this.getTravelPurse();
        result = result * PRIME + ($travelPurse == null ? 43 : $travelPurse.hashCode());
        final Object $ticket = this.getTicket();
        result = result * PRIME + ($ticket == null ? 43 : $ticket.hashCode());
        final Object $total = this.getTotal();
        result = result * PRIME + ($total == null ? 43 : $total.hashCode());
        return result;
    }

    public void setTicket(final RuterPriceElement ticket) {
        this.ticket = ticket;
    }

    public void setTotal(final RuterPriceElement total) {
        this.total = total;
    }

    public void setTravelPurse(final RuterPriceElement travelPurse) {
        this.travelPurse = travelPurse;
    }

    @Override
    public String toString() {
        return "RuterPrice(travelPurse=" + this.getTravelPurse() + ", ticket=" + this.getTicket() + ", total=" + this.getTotal() + ")";
    }

    public RuterPriceElement getTravelPurse() {
        return this.travelPurse;
    }

    public RuterPriceElement getTicket() {
        return this.ticket;
    }

    public RuterPriceElement getTotal() {
        return this.total;
    }
}
