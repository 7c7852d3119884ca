package se.galdavel.posapplib;

/**
 * Payment features a request can switch off on the terminal.
 */
public enum PaymentFeatures {
    /**
     * Sent by name in a comma list, e.g. "TIP,DCC", so renaming a constant changes the request.
     */
    TIP, CASHBACK, DCC
}
