/*
 * Bundles a security code, shop id, licence and device details for authentication, with Lombok
 * getters and chainable setters.
 */
package no.obsavik.mobile.pos.auth;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Setter;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AuthenticationSecurityCodeRequest
{
    private String securityCode;
    private String shopId;
    private String license;
    /**
     * posId gets only a getter, because Lombok skips its setter.
     */
    @Setter(AccessLevel.NONE)
    private String posId;
    private String deviceId;
    private String manufacturer;
    private String model;
    private String version;
    private Integer sdk;
}
