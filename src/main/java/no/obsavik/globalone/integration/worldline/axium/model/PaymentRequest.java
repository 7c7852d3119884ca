/*
 * Payment request fields; both flags are boxed Booleans, so either stays null until set.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

@Data
public class PaymentRequest {

    private Amounts amounts;
    private String cashierId;
    private String salesLocationId;
    private Boolean printReceipt;
    private Boolean manualEntry;
}
