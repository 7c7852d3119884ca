/*
 * Application choice for a multi-application card: none, debit or credit.
 */
package se.galdavel.posapplib;

public enum DebitCreditSelection {
    NONE, DEBIT, CREDIT
}
