/*
 * Holds one transaction status; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package no.obsavik.globalone.integration.garvivia.model;

import lombok.Data;

@Data
public class Notification {
    private TransactionStatus transactionStatus;
}
