package no.obsavik.mobile.pos.hardware.terminal;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lombok.Data;

/**
 * A card terminal's answer; result 0 is approved. asContentValues gives its TERMINAL_RESPONSE row.
 */
@Data
public class TerminalResponse {
    private String uuid;
    private String resultData;
    private int result;
    private int issuerId;
    private String truncatedPan;
    private String timestamp;
    private int verificationMethod;
    private String sessionNumber;
    private String stanAuth;
    private String sequenceNumber;
    private int totalAmount;
    private int rejectionSource;
    private String rejectionReason;
    private int tipAmount;
    private int surchargeAmount;
    private String terminalID;
    private String acquirerMerchantID;
    private String cardIssuerName;
    private String responseCode;
    private String applicationIdentifier;
    private String terminalVerificationResult;
    private String terminalStatusInformation;
    private String applicationTransactionCounter;
    private String applicationEffectiveData;
    private String issuerActionCode;
    private String organisationNumber;
    private String bankAgent;
    private String accountType;
    private String optionalData;
    private String vas;
    /**
     * Set when the object is built, in the same format as TerminalRequest.createDate.
     */
    private String createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    private String sentDate;

    /**
     * Keys must match the TERMINAL_RESPONSE column names.
     */
    public ContentValues asContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("UUID", uuid);
        cv.put("RESULT_DATA", resultData);
        cv.put("RESULT", result);
        cv.put("ISSUER_ID", issuerId);
        cv.put("TRUNCATED_PAN", truncatedPan);
        cv.put("TIME_STAMP", timestamp);
        cv.put("VERIFICATION_METHOD", verificationMethod);
        cv.put("SESSION_NUMBER", sessionNumber);
        cv.put("STAN_AUTH", stanAuth);
        cv.put("SEQUENCE_NUMBER", sequenceNumber);
        cv.put("TOTAL_AMOUNT", totalAmount);
        cv.put("REJECTION_SOURCE", rejectionSource);
        cv.put("REJECTION_REASON", rejectionReason);
        cv.put("TIP_AMOUNT", tipAmount);
        cv.put("SURCHARGE_AMOUNT", surchargeAmount);
        cv.put("TERMINAL_ID", terminalID);
        cv.put("ACQUIRER_MERCHANT_ID", acquirerMerchantID);
        cv.put("CARD_ISSUER_NAME", cardIssuerName);
        cv.put("RESPONSE_CODE", responseCode);
        cv.put("APPLICATION_IDENTIFIER", applicationIdentifier);
        cv.put("TERMINAL_VERIFICATION_RESULT", terminalVerificationResult);
        cv.put("TERMINAL_STATUS_INFORMATION", terminalStatusInformation);
        cv.put("APPLICATION_TRANSACTION_COUNTER", applicationTransactionCounter);
        cv.put("APPLICATION_EFFECTIVE_DATA", applicationEffectiveData);
        cv.put("ISSUER_ACTION_CODE", issuerActionCode);
        cv.put("ORGANISATION_NUMBER", organisationNumber);
        cv.put("BANK_AGENT", bankAgent);
        cv.put("ACCOUNT_TYPE", accountType);
        // Both fields share the OPTIONAL_DATA column: vas wins when set, and optionalData is then
        // not stored.
        cv.put("OPTIONAL_DATA", vas != null ? vas : optionalData);
        cv.put("CREATE_DATE", createDate);
        cv.put("SENT_DATE", sentDate);
        return cv;
    }
}
