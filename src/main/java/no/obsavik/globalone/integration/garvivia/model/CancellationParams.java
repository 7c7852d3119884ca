/*
 * Holds both transaction IDs, the amount, a numeric currency and the cashier; boxed fields stay
 * null when unset.
 */
package no.obsavik.globalone.integration.garvivia.model;

import lombok.Data;

@Data
public class CancellationParams {

    private String ecrTransactionId;
    private String terminalTransactionId;

    private Long amount;
    private Integer currency;
    private String cashierId;
}
