/*
 * Pairs refund amounts with a count; the boxed Integer stays null when unset.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data public class Refunds {
    private Amounts amounts;
    private Integer numberOfRefunds;
}
