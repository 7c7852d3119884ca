/*
 * Pairs refund amounts with a refund count; the boxed Integer count is null until set.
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
public class Refunds {
    private Amounts amounts;
    private Integer numberOfRefunds;
}
