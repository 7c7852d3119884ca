/*
 * Carries two free-form string values, exposed both as public fields and through Lombok accessors.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

@Data
public class CustomData {
    public String customKey1;
    public String customKey2;
}
