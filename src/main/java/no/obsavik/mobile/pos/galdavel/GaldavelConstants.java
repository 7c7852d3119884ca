package no.obsavik.mobile.pos.galdavel;

import se.galdavel.posapplib.PaymentFeatures;

/**
 * Holds only static constants for the Galdavel payment library's calls.
 */
public class GaldavelConstants {

    /**
     * Terminal features switched off on purchases and refunds: tips, cashback and currency
     * conversion are handled by the POS, so the terminal amount always equals the order amount.
     */
    public static final PaymentFeatures[] PAYMENT_FEATURES = {PaymentFeatures.TIP, PaymentFeatures.CASHBACK, PaymentFeatures.DCC};
}
