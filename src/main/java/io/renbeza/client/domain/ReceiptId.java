package io.renbeza.client.domain;

/**
 * An identifier of a receipt.
 */
public interface ReceiptId {
}
