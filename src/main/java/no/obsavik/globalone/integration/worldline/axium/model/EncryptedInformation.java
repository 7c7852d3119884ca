/*
 * Pairs a ksn string with an encrypted PAN; Lombok generates accessors and equality.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

@Data
public class EncryptedInformation {

    private String ksn;
    private String encryptedPan;
}
