/*
 * Five kinds of transaction, including pre-authorisation and its completion.
 */
package no.obsavik.globalone.integration.garvivia.model;

public enum TransactionType {
    PURCHASE,
    REFUND,
    CASH_ADVANCE,
    PRE_AUTHORISATION,
    PRE_AUTHORISATION_COMPLETION
}
