/*
 * Marker type for transaction cvms, implemented by the TransactionCvms enum.
 */
package io.renbeza.client.domain;

public interface TransactionCvm {
}
