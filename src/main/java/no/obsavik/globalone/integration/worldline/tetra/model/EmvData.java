/*
 * Holds EMV values for a card transaction; Lombok @Data generates accessors, equals and toString.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data
public class EmvData {
    private String tvr;
    private String atc;
    private Ac ac;
    private String psn;
    private String aid;
}
