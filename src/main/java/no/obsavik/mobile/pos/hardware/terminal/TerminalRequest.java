package no.obsavik.mobile.pos.hardware.terminal;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lombok.Data;

/**
 * A request sent to a card terminal; asContentValues gives its TERMINAL_REQUEST row. Amounts are
 * in minor units.
 */
@Data
public class TerminalRequest {
    private String uuid;
    private String operID;
    private int transferType;
    /**
     * Minor units, e.g. 12550 for 125.50.
     */
    private int totalAmount;
    private int totalPurchaseAmount;
    private int vatAmount;
    private String hostData;
    private String articleDetails;
    private String paymentConditionCode;
    private String offlineTransactionAuthCode;
    private String optionalData;
    /**
     * Set when the object is built; Locale.US keeps ASCII digits whatever the device locale is.
     */
    private String createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    private String sentDate;

    /**
     * Keys must match the TERMINAL_REQUEST column names.
     */
    public ContentValues asContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("UUID", uuid);
        cv.put("OPER_ID", operID);
        cv.put("TRANSFER_TYPE", transferType);
        cv.put("TOTAL_AMOUNT", totalAmount);
        cv.put("TOTAL_PURCHASE_AMOUNT", totalPurchaseAmount);
        cv.put("VAT_AMOUNT", vatAmount);
        cv.put("HOST_DATA", hostData);
        cv.put("ARTICLE_DETAILS", articleDetails);
        cv.put("PAYMENT_CONDITION_CODE", paymentConditionCode);
        cv.put("OFFLINE_TRANSACTION_AUTH_CODE", offlineTransactionAuthCode);
        cv.put("OPTIONAL_DATA", optionalData);
        cv.put("CREATE_DATE", createDate);
        cv.put("SENT_DATE", sentDate);
        return cv;
    }
}
