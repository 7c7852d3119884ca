package se.galdavel.posapplib;

/**
 * Cardholder verification: PIN on the terminal's pad, bypassed to an external method, or none.
 */
public enum VerificationMethod {
    NONE, IN_PAD, EXTERNAL
}
