/*
 * Holds card details: capture method, PAN and sequence number, bank and loyalty identifiers,
 * loyalty error flag, schema and application ID.
 */
package no.obsavik.globalone.integration.garvivia.model;

import lombok.Data;

@Data
public class CardData {

    private CardCapture cardCapture;
    private String extractedPan;
    private String panSequenceNumber;
    private String bankId;
    private String loyaltyId;
    private Boolean loyaltyErrorFlag;
    private String schema;
    private String applicationId;
}
