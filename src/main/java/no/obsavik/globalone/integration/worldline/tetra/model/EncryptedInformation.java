/*
 * Pairs an encrypted PAN with its ksn; Lombok @Data generates accessors.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data
public class EncryptedInformation {
    private String ksn;
    private String encryptedPan;
}
