package no.obsavik.mobile.pos.hardware.cashbox.safepay;

import lombok.Data;

/**
 * Body of the cash box's /cancel call: the uuid of the order whose payment is cancelled.
 */
@Data
public class SafepayCancelRequest {
    private String uuid;
}
