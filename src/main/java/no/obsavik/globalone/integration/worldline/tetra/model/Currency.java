/*
 * Mutable Lombok bean describing a currency by symbol, code and integer exponent.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data
public class Currency
{
    private
    String  symbol;
    private
    String  code;
    private
    Integer exponent;
}
