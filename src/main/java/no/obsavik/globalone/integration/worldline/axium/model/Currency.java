/*
 * Describes a currency by its code, symbol and exponent, with accessors generated by Lombok.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

@Data
public class Currency {
    public String code;
    public String symbol;
    public Integer exponent;
}
