/*
 * Mutable result of a reconciliation, holding batch identity, per-cashier and per-card totals,
 * response codes, merchant, receipt and terminal details.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@SuppressWarnings("ALL")
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class ReconciliationResponse {
    /**
     * Fields are public yet Lombok still adds getters and setters, so callers may use either; the
     * lists stay null until set.
     */
    public String batchNumber;
    public BatchTimestamp batchTimestamp;
    public List<CashierTotalsItem> cashierTotals;
    public List<CardTotalsItem> cardTotals;
    public String isoResponseCode;
    public Merchant merchant;
    public Receipt receipt;
    public String receiptNumber;
    public String actionCode;
    public Terminal terminal;
    public String timestamp;
    public String transactionOutcome;
    public String transactionType;
}
