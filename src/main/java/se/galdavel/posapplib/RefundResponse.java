package se.galdavel.posapplib;

/**
 * Adds no fields; the result is read through TransactionResponse.
 */
public class RefundResponse extends TransactionResponse {
}
