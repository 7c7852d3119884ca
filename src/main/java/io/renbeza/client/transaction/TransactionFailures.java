/*
 * Has exactly one shared instance; the private constructor prevents any other.
 */
package io.renbeza.client.transaction;

public final class TransactionFailures {

    public static final TransactionFailures INSTANCE = new TransactionFailures();

    private TransactionFailures() {
    }

}
