/*
 * Mutable Lombok bean grouping Payments and Refunds values for one cashier.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data
public class CashierTotalsItem
{
    private String cashier;
    private
    Payments payments;
    private
    Refunds  refunds;
}
