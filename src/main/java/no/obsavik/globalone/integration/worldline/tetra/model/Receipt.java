/*
 * Groups the merchant and customer receipt parts into one Lombok data object.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data
public class Receipt {
    private ReceiptMerchant merchant;
    private ReceiptCustomer customer;
}
