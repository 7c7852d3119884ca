/*
 * Package and class name that identify the payment service component.
 */
package se.galdavel.posapplib;

class Constants {
    static final String PAYMENT_SERVICE_PACKAGE = "Galdavel.WestPA";
    static final String PAYMENT_SERVICE_CLASS_NAME = "se.galdavel.PaymentApplicationService";
}
