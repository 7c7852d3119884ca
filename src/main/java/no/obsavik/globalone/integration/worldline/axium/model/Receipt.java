/*
 * Groups the merchant and customer receipt parts; @Data generates their accessors.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

@Data
public class Receipt {

    private ReceiptMerchant merchant;
    private ReceiptCustomer customer;
}
