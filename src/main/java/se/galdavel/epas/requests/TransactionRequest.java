/*
 * Holds the fields shared by purchase and refund requests and checks them; each subclass calls
 * this isValid before its own rules.
 */
package se.galdavel.epas.requests;

import se.galdavel.epas.utils.Logger;
import se.galdavel.epas.utils.TerminalFeatures;
import se.galdavel.epas.utils.export.Globals;

public abstract class TransactionRequest {

    public double amount;
    public String paymentMethod;
    public String terminalId;
    public Integer merchantCategoryCode;

    public boolean isValid(TerminalFeatures terminalFeatures) {
        String errorMessage = null;

        // The chained branches stop at the first failing rule, so only one message is logged; an
        // amount of zero passes.
        if (amount < 0) {
            errorMessage = "Invalid purchase amount!";
        } else if (paymentMethod != null && paymentMethod.length() > 100) {
            errorMessage = "Invalid payment method!";
        } else if (Globals.getInstance().mTspId.length() > 100) {
            errorMessage = "Invalid terminal ID!";
        } else if (paymentMethod != null && !paymentMethod.isEmpty() && !terminalFeatures.isAlternativePaymentMethodsAvailable()) {
            errorMessage = "The terminal does not support alternative payment methods!";
        }

        if (null != errorMessage) {
            Logger.Debug(errorMessage);
        }

        return (null == errorMessage);
    }
}
