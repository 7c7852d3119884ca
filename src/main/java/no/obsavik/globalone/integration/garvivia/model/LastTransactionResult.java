/*
 * Pairs the last transaction's state with a transaction result and a cancellation result, either
 * of which may be left null.
 */
package no.obsavik.globalone.integration.garvivia.model;

import lombok.Data;

@Data
public class LastTransactionResult {

    private LastTransactionState lastTransactionState;
    private TransactionResult transactionResult;
    private CancellationResult cancellationResult;
}
