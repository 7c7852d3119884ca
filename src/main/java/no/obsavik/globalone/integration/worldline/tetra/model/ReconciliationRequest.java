/*
 * Plain data holder with a receipt-print flag and a sales location id.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data public class ReconciliationRequest {
    private Boolean printReceipt;
    private String salesLocationId;
}
