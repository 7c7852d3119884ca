/*
 * Holds one flag for a reconciliation request; Lombok generates accessors, toString and
 * field-based equality.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@SuppressWarnings("ALL")
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class ReconciliationRequest {
    private Boolean printReceipt;
}
