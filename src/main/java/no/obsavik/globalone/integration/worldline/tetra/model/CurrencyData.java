/*
 * Same fields as Currency but a distinct type, so Lombok equality never matches a Currency
 * instance.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data
public class CurrencyData
{
    private
    String  symbol;
    private
    String  code;
    private
    Integer exponent;
}
