/*
 * Holds one turnover record: shop, POS and salesperson identifiers, many sum and count fields, and
 * lists of breakdown entries. Lombok's @Data generates its accessors, equals, hashCode and
 * toString, so the class has no logic of its own.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class Turnover implements Serializable {
    /**
     * Boxed, so it stays null until set, while the primitive fields default to zero.
     */
    private Integer number;
    private Date date;
    private String shopId;
    private String posId;
    private String salespersonId;

    private double sales;
    private double taxFree;
    private double tax;
    private double netSales;
    private double issuedPrepaid;
    private double usedPrepaid;
    private double refund;
    private int refundQty;
    private double invoiceSales;
    private int invoiceQty;
    private double salesInclusiveInvoice;
    private double cashSales;
    private double cashReal;
    private double roundedAmount;
    private double expenditure;
    private long ordersCount;
    private double salesQty;
    private int tipsQty;
    private double tipsAmount;
    private double tipsReal;

    private int deliveryQty;
    private double deliveryAmount;
    private int discountQty;
    private double discountAmount;
    private int wastageQty;
    private double wastageAmount;
    private int deletedLines;
    private double deletedLinesAmount;
    private int deletedOrders;
    private double deletedOrdersAmount;
    private int receiptsPrinted;
    private int receiptsCopyPrinted;
    private double receiptsCopyAmount;
    private int receiptsPrelimPrinted;
    private double receiptsPrelimAmount;
    private int cashdrawerOpened;
    private double depositCash;
    private double reserve;
    private double cheque;
    private double sumDeposit;
    private double startReserve;
    private double endReserve;
    /**
     * These two totals are boxed and can be null, unlike the other amounts, which start at 0.0.
     */
    private Double totalPaymentsAmount;
    private Double totalPaymentsTips;
    private double grandSales;
    private double grandReturns;
    private String note;
    /**
     * The lists start as null until a setter is called.
     */
    private List<TurnoverCategory> categories;
    private List<TurnoverType> payments;
    private List<TurnoverCash> cash;
    private List<TurnoverCard> cards;
    private List<TurnoverVat> taxes;
    private List<TurnoverSalesperson> salespersons;
}
