/*
 * Card categories; PaymentWithBonus is deprecated.
 */
package se.galdavel.posapplib;

public enum CardType {
    Payment, Bonus,
    @Deprecated
    PaymentWithBonus, Other,
}
