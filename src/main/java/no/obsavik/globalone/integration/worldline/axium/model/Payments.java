/*
 * Pairs a boxed payment count with an Amounts object; @Data generates accessors.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

/**
 * Payments
 */
@Data
public class Payments {

    private Integer numberOfPayments;
    private Amounts amounts;
}
