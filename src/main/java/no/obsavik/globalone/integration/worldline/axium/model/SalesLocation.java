/*
 * Names and identifies a sales location by two strings, with Lombok accessors and value equality.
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
public class SalesLocation {
    private String name;
    private String id;
}
