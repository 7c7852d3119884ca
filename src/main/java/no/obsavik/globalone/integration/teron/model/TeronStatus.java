/*
 * Holds a device status snapshot as plain nullable fields, with Lombok's @Data generating the
 * getters, setters, equals, hashCode and toString.
 */
package no.obsavik.globalone.integration.teron.model;

import java.util.List;

import lombok.Data;

@Data
public class TeronStatus {
    /**
     * As a Boolean wrapper, Lombok names its getter getIsPinRequired, and an unset value stays
     * null, not false.
     */
    private Boolean isPinRequired;
    private Boolean auditRequired;
    private String sdcDateTime;
    private String lastInvoiceNumber;
    private String protocolVersion;
    private String secureElementVersion;
    private String hardwareVersion;
    private String softwareVersion;
    private String deviceSerialNumber;
    private String make;
    private String model;
    /**
     * Entries are untyped Objects, so readers must cast each one.
     */
    private List<Object> mssc;
    private List<String> gsc;
    private List<String> supportedLanguages;
    private String uid;
    private String taxCoreApi;
    private TeronCurrentTaxRates currentTaxRates;
    private List<TeronAllTaxRate> allTaxRates;
}
