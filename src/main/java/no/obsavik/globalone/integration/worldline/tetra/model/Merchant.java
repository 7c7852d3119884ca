/*
 * Describes a merchant with acquirer and merchant ids plus contact details, all plain strings;
 * Lombok @Data generates accessors and equality.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data
public class Merchant {
    private String acquirerId;
    private String id;
    private String name;
    private String address;
    private String city;
    private String organizationNumber;
    private String phoneNumber;
}
