package se.galdavel.posapplib;

/**
 * A card transaction for the payment service. The amount is in minor units (e.g. 12050 for
 * 120.50) of the ISO 4217 numeric currency id (e.g. 578 for NOK).
 */
public abstract class TransactionRequest {
    private int currencyId;
    private long amount;
    private String saleId;
    /**
     * Null means no feature is switched off; it is written the same as an empty array.
     */
    private PaymentFeatures[] disabledFeatures;

    /**
     * Leaves the currency id and amount at 0.
     */
    public TransactionRequest() {
    }

    public TransactionRequest(int currencyId, long amount) {
        this.currencyId = currencyId;
        this.amount = amount;
    }

    public int getCurrencyId() { return currencyId; }

    public long getAmount() { return amount; }

    public String getSaleId() { return saleId; }

    /**
     * The payment service echoes the sale id back in its response.
     */
    public void setSaleId(String saleId) { this.saleId = saleId; }

    public PaymentFeatures[] getDisabledFeatures() { return disabledFeatures; }

    /**
     * Called with no arguments it stores an empty array, which serialises the same as null.
     */
    public void setDisabledFeatures(PaymentFeatures... disabledFeatures) { this.disabledFeatures = disabledFeatures; }
}
