/*
 * Mutable Lombok bean pairing an authorization responder id with its description.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data
public class AuthorizationResponder
{
    private
    String description;
    private
    String id;
}
