package se.galdavel.posapplib;

public class PurchaseRequest extends TransactionRequest {
    /**
     * Sent with transaction type PURCHASE; the amount is in minor units, e.g. 12050 for 120.50.
     */
    public PurchaseRequest(int currencyId, long amount) {
        super(currencyId, amount);
    }
}
