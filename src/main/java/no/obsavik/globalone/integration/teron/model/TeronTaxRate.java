/*
 * Pairs a tax rate value with its label; both stay null until set.
 */
package no.obsavik.globalone.integration.teron.model;

import lombok.Data;

@Data
public class TeronTaxRate {
    private Double rate;
    private String label;
}
