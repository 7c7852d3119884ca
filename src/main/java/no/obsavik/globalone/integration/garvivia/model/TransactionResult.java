/*
 * Plain mutable data holder for a transaction's result: codes, receipts, flags and nested card,
 * DCC and parameter objects. Lombok generates accessors, equals, hashCode and toString.
 */
package no.obsavik.globalone.integration.garvivia.model;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public class TransactionResult {
    private String terminalTransactionId;
    private Status status;
    private String responseCode;
    private String authorizationCode;
    private String cashierReceipt;
    private String customerReceipt;
    /**
     * Boolean wrappers stay null when a value is absent, unlike primitive boolean.
     */
    private Boolean signatureRequired;
    private Boolean forcedOffline;
    private String privateData;
    private String issuerOption;
    private String parBank;
    private String merchantId;
    private String terminalId;
    private DccDetails dccDetails;
    private CardData cardData;
    private TransactionParams finalTransactionParams;
    /**
     * Gson reads and writes this field under the key transaction-id, not its Java name.
     */
    @SerializedName("transaction-id")
    private String transactionId;

}
