package se.galdavel.posapplib;

/**
 * Result of a transaction. Amounts are in minor units of the currency id.
 */
public class TransactionResponse extends GenericResponse {
    /**
     * Null unless set.
     */
    private DenialReasons denialReason;
    private String saleId;
    private String transactionId;
    /**
     * ISO 4217 numeric id as in the request, e.g. 578; 0 when not set.
     */
    private int currencyId;
    /**
     * Minor units, e.g. 12050 for 120.50.
     */
    private long totalAmount;
    private String cardholderReceipt;
    private String merchantReceipt;
    /**
     * For card payments a CardPaymentData; null when not set.
     */
    private PaymentData paymentDetails;

    public DenialReasons getDenialReason() { return denialReason; }

    public void setDenialReason(DenialReasons denialReason) { this.denialReason = denialReason; }

    /**
     * Carries back the sale id given in the request.
     */
    public String getSaleId() { return saleId; }

    public void setSaleId(String saleId) { this.saleId = saleId; }

    public String getTransactionId() { return transactionId; }

    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }

    public int getCurrencyId() { return currencyId; }

    public void setCurrencyId(int currencyId) { this.currencyId = currencyId; }

    public long getTotalAmount() { return totalAmount; }

    public void setTotalAmount(long totalAmount) { this.totalAmount = totalAmount; }

    public String getCardholderReceipt() { return cardholderReceipt; }

    public void setCardholderReceipt(String cardholderReceipt) { this.cardholderReceipt = cardholderReceipt; }

    public String getMerchantReceipt() { return merchantReceipt; }

    public void setMerchantReceipt(String merchantReceipt) { this.merchantReceipt = merchantReceipt; }

    public PaymentData getPaymentDetails() { return paymentDetails; }

    public void setPaymentDetails(PaymentData paymentDetails) { this.paymentDetails = paymentDetails; }
}
