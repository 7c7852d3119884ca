/*
 * Holds customer receipt text in escpos and plain forms, plus a nullable print flag.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

@Data
public class ReceiptCustomer {

    private Boolean shouldPrint;
    private String escpos;
    private String plain;
}
