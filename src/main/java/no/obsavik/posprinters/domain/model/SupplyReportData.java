/*
 * Holds the products for a supply report and its period; the start and end dates are turned into
 * text once, when the object is constructed.
 */
package no.obsavik.posprinters.domain.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import no.obsavik.mobile.pos.data.Product;

/**
 * Domain model representing supply report data.
 */
public class SupplyReportData implements Serializable {

    /**
     * Gives year-month-day, a literal T, then 24-hour time with seconds and no zone offset, in the
     * JVM's default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    private final List<Product> products;
    private final String from;
    private final String to;

    /**
     * The product list is kept by reference, while both dates are formatted at once, so later
     * changes to the Date objects do not alter the stored strings.
     */
    public SupplyReportData(List<Product> products, Date from, Date to) {
        this.products = products;
        this.from = formatDate(from);
        this.to = formatDate(to);
    }

    private static String formatDate(Date date) {
        return DATE_FORMAT.format(date);
    }
}
