/*
 * Holds integer amounts for the base, tip and total, along with their currency and its display
 * symbol.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

@Data
public class Amounts {
    public Currency currency;
    public Integer base ;
    public Integer total ;
    public Integer tip;
    public String currencySymbol;
}
