package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

/**
 * The application cryptogram of the EMV data, as received.
 */
@Data
public class Ac {
    /**
     * Kept as a string, unparsed. Null until set.
     */
    private String arqc;
}
