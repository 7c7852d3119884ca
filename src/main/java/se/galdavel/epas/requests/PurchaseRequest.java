/*
 * Checks a purchase: the parent's shared checks run first and end validation on failure, then
 * cashback is tested, logging any failure at debug level.
 */
package se.galdavel.epas.requests;

import se.galdavel.epas.utils.Logger;
import se.galdavel.epas.utils.TerminalFeatures;

public class PurchaseRequest extends TransactionRequest {

    public double cashbackAmount;

    @Override
    public boolean isValid(TerminalFeatures terminalFeatures) {
        String errorMessage = null;

        if (!super.isValid(terminalFeatures)) {
            return false;
        }

        if (cashbackAmount < 0) {
            errorMessage = "Invalid cashback amount!";
        } else if (cashbackAmount > 0  && (paymentMethod != null && !paymentMethod.isEmpty())) {
            errorMessage = "CashBack is not allowed for alternative payment methods!";
        }

        if (null != errorMessage) {
            Logger.Debug(errorMessage);
        }
        return (null == errorMessage);
    }
}
