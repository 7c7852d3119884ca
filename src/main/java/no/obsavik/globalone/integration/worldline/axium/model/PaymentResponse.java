/*
 * Holds a payment response body as public fields, so callers can read them directly. Lombok's
 * @Data also generates getters, setters, equals, hashCode and toString over the same fields.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

/**
 * Payment Response body
 */
@Data
public class PaymentResponse {

    public Amounts amounts;
    public Apm apm;
    public String approvalCode;
    public String authorizationMethod;
    public String authorizationResponder;
    public String batchNumber;
    public String cardProductName;
    public String cashierId;
    public CustomData customData;
    public Dcc dcc;
    public EmvData emvData;
    public String entryMode;
    public String financialInstitution;
    public String isoResponseCode;
    public String maskedPan;
    public Merchant merchant;
    public String paymentAccountReference;
    public Receipt receipt;
    public String receiptNumber;
    public String actionCode;
    public Terminal terminal;
    public String terminalRrn;
    /**
     * The timestamp stays a raw string, and nothing in this class parses it.
     */
    public String timestamp;
    public String transactionId;
    public String transactionOutcome;
    public String transactionType;
    public String verificationMethod;
}
