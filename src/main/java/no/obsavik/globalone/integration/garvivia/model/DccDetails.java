/*
 * Records whether DCC was offered and used, with its amount and currency.
 */
package no.obsavik.globalone.integration.garvivia.model;

import lombok.Data;

@Data
public class DccDetails {

    private Boolean dccOffered;
    private Boolean dccUsed;
    private Long dccAmount;
    private Integer dccCurrency;
}
