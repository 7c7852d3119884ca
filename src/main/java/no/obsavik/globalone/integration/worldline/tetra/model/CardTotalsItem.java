/*
 * Mutable Lombok bean grouping Payments and Refunds values for one card product, plus a batch
 * reference string.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data
public class CardTotalsItem
{
    private String cardProduct;
    private
    String   batchReference191;
    private
    Payments payments;
    private
    Refunds  refunds;
}
