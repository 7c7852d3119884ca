/*
 * One tax entry pairing a label and category with a rate and an amount; every field may be null.
 */
package no.obsavik.globalone.integration.teron.model;

import lombok.Data;

@Data
public class TeronTaxItem {
    private String label;
    private String categoryName;
    private Integer categoryType;
    private Double rate;
    private Double amount;
}
