package se.galdavel.posapplib;

/**
 * How a transaction was paid; CardPaymentData for card payments.
 */
public abstract class PaymentData {
}
