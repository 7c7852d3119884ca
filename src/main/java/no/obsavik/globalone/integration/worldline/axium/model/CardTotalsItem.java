/*
 * Groups payment and refund totals under one card product and a batch reference string.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

@Data
public class CardTotalsItem {
    private String cardProduct;
    private String batchReference191;
    private Payments payments;
    private Refunds refunds;
}
