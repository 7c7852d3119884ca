package eu.quamera.baxi.client;

/**
 * Parameters of BaxiCtrl.biBTransaction.
 */
public class BiBTransactionArgs {
    /**
     * Must not be negative (7109). Zero passes validation.
     */
    private int amount;
    private String transactionData;

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    public String getTransactionData() { return transactionData; }
    public void setTransactionData(String transactionData) { this.transactionData = transactionData; }
}
