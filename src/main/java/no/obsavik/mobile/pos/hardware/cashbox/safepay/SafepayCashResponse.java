package no.obsavik.mobile.pos.hardware.cashbox.safepay;

import lombok.Data;

/**
 * The cash box's answer to /process: success, or the message to show.
 */
@Data
public class SafepayCashResponse {
    /**
     * When false, errorMessage holds the text to show.
     */
    private boolean success;
    private String errorMessage;
}
