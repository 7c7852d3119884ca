/*
 * Holds the same three currency fields as Currency, but as a separate, unrelated type.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

@Data
public class CurrencyData {
    public String code;
    public String symbol;
    public Integer exponent;
}
