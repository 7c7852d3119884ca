/*
 * Holds a single string field, current; Lombok supplies accessors and equality.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data public class Software {
    private String current;
}
