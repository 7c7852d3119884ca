/*
 * Wraps a single string named current, compared by value through Lombok-generated equality.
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
public class Software {
    private String current;
}
