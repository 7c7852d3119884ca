/*
 * Groups a category name and type with its tax rates and an ordering number.
 */
package no.obsavik.globalone.integration.teron.model;

import java.util.List;

import lombok.Data;

/**
 * Tax category to use.
 */

@Data
public class TeronTaxCategory {
    private String name;
    private Integer categoryType;
    private List<TeronTaxRate> taxRates;
    private Integer orderId;
}
