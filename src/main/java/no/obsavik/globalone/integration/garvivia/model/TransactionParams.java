/*
 * Carries the same fields as ProcessTransactionRequest except ecrParams, with the three amounts as
 * Long. Boxed types let any field stay null.
 */
package no.obsavik.globalone.integration.garvivia.model;

import lombok.Data;

@Data
public class TransactionParams {
    private TransactionType transactionType;
    private TransactionMode transactionMode;
    private Long amount;
    private Long amountTip;
    private Long amountCashback;
    private String ecrTransactionId;
    private String transactionReference;
    private Integer currency;
    private String cashierId;
    private String merchantOption;
}
