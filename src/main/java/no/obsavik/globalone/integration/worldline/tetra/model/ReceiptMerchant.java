/*
 * Same shape as the customer receipt: a print flag plus two receipt texts.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data public class ReceiptMerchant {
    private Boolean shouldPrint;
    private String escpos;
    private String plain;
}
