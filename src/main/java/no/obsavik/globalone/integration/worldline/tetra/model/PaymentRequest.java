/*
 * Payment request carrying amounts, cashier and sales location; Lombok generates accessors.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data
public class PaymentRequest {
    private Amounts amounts;
    private String cashierId;
    private String salesLocationId;
    /**
     * Boxed Boolean flags stay null when unset instead of defaulting to false.
     */
    private Boolean printReceipt;
    private Boolean manualEntry;
}
