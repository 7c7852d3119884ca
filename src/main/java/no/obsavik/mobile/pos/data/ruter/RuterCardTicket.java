/*
 * Describes one ticket on a card as eight strings that Gson reads from JSON, including a purchase
 * time, a status, an order id and two links. Each is mapped by its @SerializedName key and stays
 * null when the key is absent. No field is parsed or checked here: purchase time and status stay
 * raw text, so any conversion to dates or states happens in the code that reads them. The setters
 * allow building or changing a ticket by hand, and equals, hashCode and toString each walk all
 * eight fields in declaration order through the getters.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RuterCardTicket implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    /**
     * Kept as the exact string the JSON gave, so its format is whatever the source sends, and
     * equality on it is a plain text comparison.
     */
    @SerializedName("purchase_time")
    private String purchaseTime;

    @SerializedName("returnable_to")
    private String returnableTo;

    /**
     * Plain text rather than an enum, so any status text in the JSON is stored unchanged.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("activate_link")
    private String activateLink;

    @SerializedName("return_link")
    private String returnLink;


    /**
     * Returns true only when all eight strings match pairwise, with null matching null. It checks
     * title first and stops at the first field that differs. The canEqual call on the other object
     * keeps the relation symmetric if a subclass narrows which types it accepts.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RuterCardTicket)) return false;
        final RuterCardTicket other = (RuterCardTicket) o;
        if (!other.canEqual(this)) return false;
        final Object this$title = this.getTitle();
        final Object other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) return false;
        final Object this$description = this.getDescription();
        final Object other$description = other.getDescription();
        if (this$description == null ? other$description != null : !this$description.equals(other$description))
            return false;
        final Object this$purchaseTime = this.getPurchaseTime();
        final Object other$purchaseTime = other.getPurchaseTime();
        if (this$purchaseTime == null ? other$purchaseTime != null : !this$purchaseTime.equals(other$purchaseTime))
            return false;
        final Object this$returnableTo = this.getReturnableTo();
        final Object other$returnableTo = other.getReturnableTo();
        if (this$returnableTo == null ? other$returnableTo != null : !this$returnableTo.equals(other$returnableTo))
            return false;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        final Object this$orderId = this.getOrderId();
        final Object other$orderId = other.getOrderId();
        if (this$orderId == null ? other$orderId != null : !this$orderId.equals(other$orderId)) return false;
        final Object this$activateLink = this.getActivateLink();
        final Object other$activateLink = other.getActivateLink();
        if (this$activateLink == null ? other$activateLink != null : !this$activateLink.equals(other$activateLink))
            return false;
        final Object this$returnLink = this.getReturnLink();
        final Object other$returnLink = other.getReturnLink();
        if (this$returnLink == null ? other$returnLink != null : !this$returnLink.equals(other$returnLink))
            return false;
        return true;
    }

    /**
     * A subclass that adds state can override this to accept only its own type, so that equals on
     * either side rejects a mixed pair.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof RuterCardTicket;
    }

    /**
     * Runs result = result * 59 + field hash over all eight fields, using 43 for null. The int
     * arithmetic wraps: with every field null, the running value reaches 1244954382 after five
     * fields and overflows on the sixth. Because every field has a setter, changing one after the
     * ticket is stored in a hash-based collection changes its hash and leaves it in the wrong
     * bucket.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $title = this.getTitle();
        result = result * PRIME + ($title == null ? 43 : $title.hashCode());
        final Object $description = this.getDescription();
        result = result * PRIME + ($description == null ? 43 : $description.hashCode());
        final Object $purchaseTime = this.getPurchaseTime();
        result = result * PRIME + ($purchaseTime == null ? 43 : $purchaseTime.hashCode());
        final Object $returnableTo = this.getReturnableTo();
        result = result * PRIME + ($returnableTo == null ? 43 : $returnableTo.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $orderId = this.getOrderId();
        result = result * PRIME + ($orderId == null ? 43 : $orderId.hashCode());
        final Object $activateLink = this.getActivateLink();
        result = result * PRIME + ($activateLink == null ? 43 : $activateLink.hashCode());
        final Object $returnLink = this.getReturnLink();
        result = result * PRIME + ($returnLink == null ? 43 : $returnLink.hashCode());
        return result;
    }

    public void setActivateLink(final String activateLink) {
        this.activateLink = activateLink;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setOrderId(final String orderId) {
        this.orderId = orderId;
    }

    public void setPurchaseTime(final String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setReturnLink(final String returnLink) {
        this.returnLink = returnLink;
    }

    public void setReturnableTo(final String returnableTo) {
        this.returnableTo = returnableTo;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * Lists every field by name in declaration order, with null fields printed as "null".
     */
    @Override
    public String toString() {
        return "RuterCardTicket(title=" + this.getTitle() + ", description=" + this.getDescription() + ", purchaseTime=" + this.getPurchaseTime() + ", returnableTo=" + this.getReturnableTo() + ", status=" + this.getStatus() + ", orderId=" + this.getOrderId() + ", activateLink=" + this.getActivateLink() + ", returnLink=" + this.getReturnLink() + ")";
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getPurchaseTime() {
        return this.purchaseTime;
    }

    public String getReturnableTo() {
        return this.returnableTo;
    }

    public String getStatus() {
        return this.status;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getActivateLink() {
        return this.activateLink;
    }

    public String getReturnLink() {
        return this.returnLink;
    }
}
