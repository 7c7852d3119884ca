/*
 * Holds cancellation parameters together with ECR parameters; Lombok @Data generates the
 * accessors.
 */
package no.obsavik.globalone.integration.garvivia.model;

import lombok.Data;

@Data
public class CancelTransactionRequest {

    private CancellationParams cancellationParams;
    private EcrParams ecrParams;
}
