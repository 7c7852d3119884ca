/*
 * Holds one shift's totals for a shop and salesperson: sales, order and table counts, cash
 * movements, discounts, deletions and a note, plus group, payment and cash-log breakdowns.
 * Lombok's @Data generates its getters, setters, equals, hashCode and toString.
 */
package no.obsavik.mobile.pos.data.shift;

import java.util.Date;
import java.util.List;

import lombok.Data;
import no.obsavik.mobile.pos.data.CashLog;

@Data
public class EndOfShift {
    private Long id;
    private String shopId;
    private Date date;
    private String salespersonId;
    private double totalSale;
    private int orders;
    private int tables;
    private double voucher;
    private double cashSale;
    private double cashIn;
    private double cashOut;
    private double changeCalculated;
    private double changeReal;
    private double tipsCash;

    private int discountQty;
    private double discountAmount;
    private int deletedLines;
    private double deletedLinesAmount;
    private int deletedOrders;
    private double deletedOrdersAmount;
    private String note;

    List<EndOfShiftGroup> groups;
    List<EndOfShiftPayment> payments;
    List<CashLog> cashLogs;
}
