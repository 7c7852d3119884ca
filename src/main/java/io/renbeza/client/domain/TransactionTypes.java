/*
 * Enumerates purchase and refund as the transaction types behind TransactionType.
 */
package io.renbeza.client.domain;

public enum TransactionTypes implements TransactionType {

    /**
     * A purchase transaction.
     */
    @SuppressWarnings("unused")
    PURCHASE,

    /**
     * A refund transaction.
     */
    @SuppressWarnings("unused")
    REFUND,

    ;

    @Override
    public String getName() {
        // Reports the constant's own name, such as "PURCHASE".
        return name();
    }
}
