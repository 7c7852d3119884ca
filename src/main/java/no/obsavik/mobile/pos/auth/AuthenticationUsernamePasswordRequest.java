/*
 * Bundles login, password, licence and device details for authentication, with Lombok getters and
 * chainable setters.
 */
package no.obsavik.mobile.pos.auth;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Setter;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AuthenticationUsernamePasswordRequest
{
    private String login;
    private String password;
    private String license;
    /**
     * posId is read-only here: Lombok generates a getter but no setter.
     */
    @Setter(AccessLevel.NONE)
    private String posId;
    private String deviceId;
    private String manufacturer;
    private String model;
    private String version;
    private Integer sdk;
}
