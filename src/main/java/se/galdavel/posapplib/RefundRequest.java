package se.galdavel.posapplib;

public class RefundRequest extends TransactionRequest {
    /**
     * Same units as a purchase; only the transaction type written, REFUND, differs.
     */
    public RefundRequest(int currencyId, long amount) {
        super(currencyId, amount);
    }
}
