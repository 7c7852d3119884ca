/*
 * Holds four EMV chip data values as strings, plus one nested object field.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

@Data
public class EmvData {
    public String aid;
    public String tvr;
    public String atc;
    public String psn;
    public Ac ac;
}
