/*
 * Two transaction modes, DIRECT and DUAL, carrying no fields or behaviour of their own.
 */
package no.obsavik.globalone.integration.garvivia.model;

public enum TransactionMode {
    DIRECT, DUAL
}
