/*
 * Plain Lombok data holder naming a sales location and its id.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data public class SalesLocation {
    private String name;
    private String id;
}
