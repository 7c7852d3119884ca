/*
 * Groups payment and refund totals under a single cashier identifier string.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

@Data
public class CashierTotalsItem {
    private String cashier;
    private Payments payments;
    private Refunds refunds;
}
