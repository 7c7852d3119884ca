/*
 * Carries a cancellation status, cashier and customer receipt strings, and the cancellation
 * parameters.
 */
package no.obsavik.globalone.integration.garvivia.model;

import lombok.Data;

@Data
public class CancellationResult {

    private Status status;
    private String cashierReceipt;
    private String customerReceipt;
    private CancellationParams cancellationParams;
}
