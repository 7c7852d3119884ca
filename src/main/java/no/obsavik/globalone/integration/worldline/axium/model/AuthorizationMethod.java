/*
 * A simple data holder that pairs an identifier with a description for an authorization method.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

@Data
public class AuthorizationMethod {
    private String description;
    private String id;
}
