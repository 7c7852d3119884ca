package se.galdavel.posapplib;

public class PurchaseResponse extends TransactionResponse {
    /**
     * Both amounts are in minor units and stay 0 when not set.
     */
    private long cashBackAmount;
    private long tipAmount;

    public long getCashBackAmount() { return cashBackAmount; }

    public void setCashBackAmount(long cashBackAmount) { this.cashBackAmount = cashBackAmount; }

    public long getTipAmount() { return tipAmount; }

    public void setTipAmount(long tipAmount) { this.tipAmount = tipAmount; }
}
