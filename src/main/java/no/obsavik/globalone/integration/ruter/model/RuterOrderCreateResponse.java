/*
 * Gson target for the reply to an order creation, carrying several identifiers, a nested QR code
 * object, an activation link and a ticket id.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class RuterOrderCreateResponse {

    /**
     * The keys id and order_id map to separate fields.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("nod_order_group_id")
    public String nodOrderGroupId;

    @SerializedName("qr_code")
    public RuterQrCode qrCode;

    @SerializedName("activate_link")
    public String activateLink;

    @SerializedName("ticket_id")
    public String ticketId;
}
