/*
 * Lists the ways card data can be captured, with OTHER for any remaining way.
 */
package no.obsavik.globalone.integration.garvivia.model;

public enum CardCapture {
    CHIP,
    CONTACTLESS,
    MAGNETIC_STRIPE,
    TAP_PHONE,
    OTHER
}
