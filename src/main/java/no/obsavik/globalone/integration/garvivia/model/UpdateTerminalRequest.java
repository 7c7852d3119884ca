/*
 * Data holder pairing a nullable Integer duration with EcrParams, with Lombok accessors.
 */
package no.obsavik.globalone.integration.garvivia.model;

import lombok.Data;

@Data
public class UpdateTerminalRequest {
    private Integer duration;
    private EcrParams ecrParams;
}
