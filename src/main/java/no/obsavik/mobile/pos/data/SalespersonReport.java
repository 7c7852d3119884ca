/*
 * Serializable data holder for one salesperson's figures over a from–to period at a shop and POS:
 * sales and payment totals, deleted lines and orders, and cash drawer use. Lombok @Data generates
 * its accessors, equals, hashCode and toString.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

import lombok.Data;

/**
 * Report for a salesperson for a period.
 */

@Data
public class SalespersonReport implements Serializable {

    private String salesPersonId;
    private String salesPersonName;

    private Shop shop;
    private Date from;
    private Date to;
    private String chainName;
    private String posNo;

    private int totalNumberOfProductsSold;
    private Decimal totalSalesAmount;
    private List<Payment> totalPaymentsReceived;

    private Decimal totalDeletedLinesAmount;
    private Decimal totalDeletedOrdersAmount;
    private int totalProductsSold;
    private int totalLinesDeleted;
    private int totalOrdersDeleted;
    private int cashDrawerOpenCounter;
    private long totalCashDrawerOpenTime;

    /**
     * A Set keeps one entry per product as judged by Product's equals and hashCode, so repeated
     * deletions of an equal product appear once.
     */
    private Set<Product> deletedProducts;

}
