/*
 * Mutable holder for the fields of a payment response, mixing nested model objects with plain
 * string values; each field starts null and is filled through Lombok-generated setters.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data
public class PaymentResponse {
    /**
     * The explicit null initializers equal the default, so callers must null-check any part that
     * was never set.
     */
    private TerminalResponse terminalResponse = null;
    private String approvalCode = null;
    private AuthorizationMethod authorizationMethod = null;
    private Dcc dcc = null;
    private CustomData customData = null;
    private AuthorizationResponder authorizationResponder = null;
    private String isoResponseCode = null;
    private String unmaskedPan = null;
    private Amounts amounts = null;
    private String cashierId = null;
    private VerificationMethod verificationMethod = null;
    private String receiptNumber = null;
    private Apm apm = null;
    private String batchNumber = null;
    private EntryMode entryMode = null;
    private String timestamp = null;
    private String spdhResponseCode = null;
    private String internalKernelStatus = null;
    private String maskedPan = null;
    private Merchant merchant = null;
    private SalesLocation salesLocation = null;
    private Terminal terminal = null;
    private EmvData emvData = null;
    private EncryptedInformation encryptedInformation = null;
    private String transactionOutcome = null;
    private String transactionId = null;
    private String transactionType = null;
    private String paymentAccountReference = null;
    private String terminalRrn = null;
    private String cardProductName = null;
    private Receipt receipt = null;
    private String financialInstitution = null;
}
