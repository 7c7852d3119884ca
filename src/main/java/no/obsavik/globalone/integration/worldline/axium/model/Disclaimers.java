/*
 * Holds separate disclaimer texts for the merchant and for the cardholder.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

@Data
public class Disclaimers {
    private String merchant;
    private String cardholder;
}
