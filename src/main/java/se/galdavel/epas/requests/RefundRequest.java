/*
 * Checks a refund: after the parent's shared checks, a non-empty payment method needs a non-empty
 * reference.
 */
package se.galdavel.epas.requests;

import se.galdavel.epas.utils.Logger;
import se.galdavel.epas.utils.TerminalFeatures;

public class RefundRequest extends TransactionRequest {

    public String reference;

    @Override
    public boolean isValid(TerminalFeatures terminalFeatures) {
        String errorMessage = null;

        if (!super.isValid(terminalFeatures)) {
            return false;
        }

        // Method "X" with reference "" fails; with a null or empty method, a missing reference
        // still passes.
        if (paymentMethod != null && !paymentMethod.isEmpty() && (reference == null || reference.isEmpty())) {
            errorMessage = "Refunding an alternative payment method requires a reference to a previous transaction!";
        }

        if (null != errorMessage) {
            Logger.Debug(errorMessage);
        }
        return (null == errorMessage);
    }
}
