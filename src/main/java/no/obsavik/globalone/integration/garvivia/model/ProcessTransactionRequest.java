/*
 * Request body grouping a transaction's mode, type, amounts, currency and identifiers, with Lombok
 * @Data generating accessors. Amounts here are Integer, unlike the Long amount fields in
 * TransactionParams.
 */
package no.obsavik.globalone.integration.garvivia.model;

import lombok.Data;

@Data
public class ProcessTransactionRequest {
    private TransactionMode transactionMode;
    private String merchantOption;
    private String ecrTransactionId;
    private String cashierId;
    private Integer amount;
    private Integer currency;
    private Integer amountCashback;
    private String transactionReference;
    private EcrParams ecrParams;
    private TransactionType transactionType;
    private Integer amountTip;
}
