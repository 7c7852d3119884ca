/*
 * Cash advance request; the two-argument constructor forwards reference and amount to
 * TransactionRequest.
 */
package se.galdavel.posapplib;

@SuppressWarnings("unused")
public class CashAdvanceRequest extends TransactionRequest {
    public CashAdvanceRequest() {

    }
    public CashAdvanceRequest(int reference, long amount) {

        super(reference,amount);
    }
}
