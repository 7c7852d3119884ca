/*
 * Three states for the last transaction: NOT_FOUND, IN_PROGRESS or FINISHED.
 */
package no.obsavik.globalone.integration.garvivia.model;

public enum LastTransactionState {
    NOT_FOUND,
    IN_PROGRESS,
    FINISHED
}
