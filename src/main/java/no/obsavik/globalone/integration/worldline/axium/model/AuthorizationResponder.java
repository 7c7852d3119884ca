/*
 * A simple data holder that pairs an identifier with a description for an authorization responder.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

@Data
public class AuthorizationResponder {
    private String description;
    private String id;
}
