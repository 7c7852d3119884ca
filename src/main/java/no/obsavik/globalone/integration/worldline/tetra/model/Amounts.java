/*
 * Mutable Lombok bean grouping a Currency with base and total as Double and tip, VAT and surcharge
 * as Integer values.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data
public class Amounts
{
    private
    Currency currency;
    private
    String   currencySymbol;
    private
    Double   base;
    private
    Integer  tip;
    private
    Integer  vat;
    private
    Integer  surcharge;
    private
    Double   total;
}
