/*
 * Bundles accounts, licence and device details for authentication; Lombok generates getters,
 * equals, toString and chainable setters that return this.
 */
package no.obsavik.mobile.pos.auth;

import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Setter;
import lombok.experimental.Accessors;
import no.obsavik.mobile.pos.data.Account;

@Data
@Accessors(chain = true)
public class AuthenticationAccountRequest
{
    private List<Account> accounts;
    private String license;
    /**
     * No setter is generated for posId, so chained setters can never fill it.
     */
    @Setter(AccessLevel.NONE)
    private String posId;
    private String deviceId;
    private String manufacturer;
    private String model;
    private String version;
    private Integer sdk;
}
