/*
 * Plain data holder for a reconciliation result: response codes and outcome strings, the merchant,
 * sales location and terminal it concerns, per-card and per-cashier total lists, a receipt, and
 * batch identifiers.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import java.util.List;

import lombok.Data;

@Data public class ReconciliationResponse {
    private String spdhResponseCode;
    private TerminalResponse terminalResponse;
    private String internalKernelStatus;
    private Merchant merchant;
    private SalesLocation salesLocation;
    private Terminal terminal;
    /**
     * Nothing initializes this list or the cashier totals list, so either stays null until set.
     */
    private List<CardTotalsItem> cardTotals;
    private String transactionOutcome;
    private String isoResponseCode;
    private String transactionType;
    private BatchTimestamp batchTimestamp;
    private String targetSoftwareVersion;
    private List<CashierTotalsItem> cashierTotals;
    private Receipt receipt;
    private String receiptNumber;
    private String batchNumber;
    private String timestamp;
}
