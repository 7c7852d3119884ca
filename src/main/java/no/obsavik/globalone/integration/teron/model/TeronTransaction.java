/*
 * Bundles one transaction's invoice and transaction types, payments, line items and cashier, with
 * the accessors generated by Lombok.
 */
package no.obsavik.globalone.integration.teron.model;

import java.util.List;

import lombok.Data;

@Data
public class TeronTransaction {
    private TeronInvoiceType invoiceType;
    private TeronTransactionType transactionType;
    private List<TeronPayment> payment;
    private List<TeronItem> items;
    private String cashier;
}
