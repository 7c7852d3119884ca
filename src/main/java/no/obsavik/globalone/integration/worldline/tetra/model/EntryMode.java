/*
 * Identifies a card entry mode by id and description; Lombok generates accessors.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data
public class EntryMode {
    private String description;
    private String id;
}
