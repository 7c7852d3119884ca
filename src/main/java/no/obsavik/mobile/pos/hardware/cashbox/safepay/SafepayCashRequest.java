package no.obsavik.mobile.pos.hardware.cashbox.safepay;

import lombok.Data;

/**
 * Body of the cash box's /process call: the order uuid, the currency and the amount in minor
 * units.
 */
@Data
public class SafepayCashRequest {
    private String uuid;
    private String currency;
    /**
     * Minor units, so 12.50 is 1250; an int holds up to about 21 million major units.
     */
    private int amount;
}
