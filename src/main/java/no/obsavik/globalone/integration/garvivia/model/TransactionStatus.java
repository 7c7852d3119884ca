/*
 * Three transaction stage values, named in mixed case unlike TransactionType.
 */
package no.obsavik.globalone.integration.garvivia.model;

public enum TransactionStatus {
    WaitingForCard,
    PinRequired,
    BankAuthorization
}
