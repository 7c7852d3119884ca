/*
 * Cash advance result type that adds nothing to TransactionResponse.
 */
package se.galdavel.posapplib;

@SuppressWarnings("unused")
public class CashAdvanceResponse extends TransactionResponse {
}
