package no.obsavik.mobile.pos.data.cashcount;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A cash count for one POS. Amounts are plain doubles rather than Decimal, and the date is kept as
 * text.
 */
@Data
public class Cashcount implements Serializable {
    private long id;
    private String shopId;
    private String posId;
    private String salespersonId;
    private String date;
    private String note;
    private double startReserve;
    private double reserve;
    private double depositCash;
    private double cashReal;
    private double cashSales;
    private double tipsReal;
    private double tipsAmount;
    private double expenditure;
    private double sales;
    private double invoiceSales;
    private double salesInclusiveInvoice;
    private double issuedPrepaid;
    private double usedPrepaid;
    private double refund;
    private double roundedAmount;
    private int ordersCount;
    private List<CashcountType> payments;
    private List<CashcountCard> cards;
    private List<CashcountVat> taxes;
    private List<CashcountCategory> categories;
}
