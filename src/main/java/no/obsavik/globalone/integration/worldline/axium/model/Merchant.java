/*
 * Merchant details kept as public string fields, so callers can bypass the Lombok getters and
 * setters.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

@Data
public class Merchant {

    public String id;
    public String name;
    public String address;
    public String city;
    public String organizationNumber;
    public String phoneNumber;
}
