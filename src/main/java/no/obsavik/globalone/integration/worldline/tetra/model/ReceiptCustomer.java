/*
 * Lombok data holder for a customer receipt's print flag and two text forms.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data public class ReceiptCustomer {
    private Boolean shouldPrint;
    private String escpos;
    private String plain;
}
