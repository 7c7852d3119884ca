/*
 * Wraps a single transaction under the invoiceRequest property as the outer request layer.
 */
package no.obsavik.globalone.integration.teron.model;

import lombok.Data;

@Data
public class TeronTransactionRequest {
    private TeronTransaction invoiceRequest;
}
