/*
 * Describes one printable job: a format type and id, plus whichever payload applies, such as an
 * order, gift card, ticket, report text, supply report, event message or raw text, and flags that
 * change how it prints. Callers fill a Builder with chained with/set calls and finish with
 * build(). build() passes most values through the private constructor, then applies the barcode
 * type, customer note and queue flag through setters. The creation time is stamped when build()
 * runs. After that, the object's own fields can change only through setKeepInQueue,
 * setReceiptBarcodeType, setCustomerNote and setTaskId.
 */
package no.obsavik.posprinters.domain.model;

import java.io.Serializable;
import java.util.Date;

import no.obsavik.mobile.pos.data.CustomerNote;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.PosEventMessage;
import no.obsavik.mobile.pos.data.Prepaid;
import no.obsavik.mobile.pos.data.SalespersonReport;
import no.obsavik.mobile.pos.data.Shop;
import no.obsavik.mobile.pos.data.Ticket;

/**
 * Domain model representing information for a receipt to be printed.
 */
public class ReceiptInfo implements Serializable {

    /**
     * Builder for constructing ReceiptInfo instances.
     */
    public static class Builder {
        /**
         * Required values, fixed by the Builder constructor; every other Builder field starts as
         * null, false or 0 and stays so unless its with/set method is called.
         */
        private final long id;
        private final int formatType;
        private Order order = null;
        private Shop shop = null;
        private Prepaid giftCard = null;
        private Ticket ticket = null;
        private String reportData = null;
        private String sellerId = null;
        private String reportName = null;
        private String rawText = null;
        private SupplyReportData supplyReportData = null;
        private PosEventMessage eventMessage = null;
        private boolean isOffline = false;
        private String extraHeaderText = null;
        private String extraFooterText = null;
        private boolean isReceiptCopy = false;
        private boolean isWorkshopParkedOrder = false;
        private boolean isReceiptPrelim = false;
        private boolean isPrintDescription = false;
        private boolean keepInQueue = false;
        private String area = null;
        private boolean isCashControlEnabled = false;
        private Date loanDate = null;
        private SalespersonReport salespersonReport = null;
        private CustomerNote customerNote = null;
        /**
         * 0 is what the built receipt gets as its barcode type when withBarcodeType is never
         * called.
         */
        private int receiptBarcodeType = 0;

        /**
         * The format type comes first and the id second; an int id passed first would still
         * compile and be taken as the format type.
         */
        public Builder(int formatType, long id) {
            this.id = id;
            this.formatType = formatType;
        }

        /**
         * Each with/set method stores its argument and returns the same Builder so calls can
         * chain; a later call for the same field overwrites the earlier value.
         */
        public Builder withOrder(Order order) {
            this.order = order;
            return this;
        }

        public Builder withShop(Shop shop) {
            this.shop = shop;
            return this;
        }

        public Builder withGiftCard(Prepaid giftCard) {
            this.giftCard = giftCard;
            return this;
        }

        public Builder withTicket(Ticket ticket) {
            this.ticket = ticket;
            return this;
        }

        /**
         * Name and body are set together, so passing null for either one clears that value.
         */
        public Builder withReportData(String reportName, String reportData) {
            this.reportName = reportName;
            this.reportData = reportData;
            return this;
        }

        public Builder withSupplyReportData(SupplyReportData supplyReportData) {
            this.supplyReportData = supplyReportData;
            return this;
        }

        public Builder withEventMessage(PosEventMessage eventMessage) {
            this.eventMessage = eventMessage;
            return this;
        }

        public Builder withSellerId(String sellerId) {
            this.sellerId = sellerId;
            return this;
        }

        public Builder withText(String rawText) {
            this.rawText = rawText;
            return this;
        }

        public Builder withOfflineMode(boolean isOffline) {
            this.isOffline = isOffline;
            return this;
        }

        public Builder withExtraHeader(String extraHeaderText) {
            // Only non-blank text is kept, and it is trimmed, so "  Opening hours  " becomes
            // "Opening hours"; a null or all-whitespace argument leaves any earlier header in
            // place rather than clearing it.
            if(extraHeaderText != null && !extraHeaderText.trim().isEmpty()) {
                this.extraHeaderText = extraHeaderText.trim();
            }
            return this;
        }

        public Builder withExtraFooter(String extraFooterText) {
            // Follows the same rule as the header: non-blank text is trimmed and kept, and
            // anything else is ignored.
            if(extraFooterText != null && !extraFooterText.trim().isEmpty()) {
                this.extraFooterText = extraFooterText.trim();
            }
            return this;
        }

        public Builder setCopy(boolean isCopy) {
            this.isReceiptCopy = isCopy;
            return this;
        }

        public Builder setPreliminary(boolean isPrelim) {
            this.isReceiptPrelim = isPrelim;
            return this;
        }

        public Builder keepInQueue(boolean keepInQueue) {
            this.keepInQueue = keepInQueue;
            return this;
        }

        /**
         * This flag reaches the receipt as the constructor's isPrintDescription argument.
         */
        public Builder setPrintDescription(boolean print) {
            this.isPrintDescription = print;
            return this;
        }

        public Builder setWorkshopParkedOrder(boolean isWorkshopOrder) {
            this.isWorkshopParkedOrder = isWorkshopOrder;
            return this;
        }

        public Builder withArea(String areaName) {
            this.area = areaName;
            return this;
        }

        public Builder withCashControl(boolean isCashControlEnabled) {
            this.isCashControlEnabled = isCashControlEnabled;
            return this;
        }

        public Builder withBarcodeType(int barcodeType) {
            this.receiptBarcodeType = barcodeType;
            return this;
        }

        public Builder setLoanDate(Date loanDate) {
            this.loanDate = loanDate;
            return this;
        }

        public Builder setSalespersonReport(SalespersonReport salespersonReport) {
            this.salespersonReport = salespersonReport;
            return this;
        }

        public Builder setCustomerNote(CustomerNote customerNote) {
            this.customerNote = customerNote;
            return this;
        }

        /**
         * Each call creates a new ReceiptInfo from the Builder's current values, with its own
         * timestamp. The Builder is not reset, so it can build further receipts, and objects such
         * as the order are passed by reference, not copied.
         */
        public ReceiptInfo build() {
            ReceiptInfo info = new ReceiptInfo(formatType, id, order, shop, area, giftCard, ticket,
                    reportData, sellerId, reportName, rawText, supplyReportData, eventMessage,
                    extraHeaderText, extraFooterText, isOffline, isReceiptCopy, isReceiptPrelim,
                    isWorkshopParkedOrder, isPrintDescription, isCashControlEnabled, loanDate,
                    salespersonReport);
            // These three values are not constructor parameters, so they are applied after
            // construction; leaving one out here would leave that field at its default in the
            // result.
            info.setReceiptBarcodeType(receiptBarcodeType);
            info.setCustomerNote(customerNote);
            info.setKeepInQueue(keepInQueue);
            return info;
        }
    }

    private final long id;
    private final int formatType;
    /**
     * Read from the clock in the constructor, so it records when build() ran, not when the Builder
     * was created.
     */
    private final Date receiptDateTime;
    private final Order order;
    private final Shop shop;
    private final String areaName;
    private final Prepaid giftCard;
    private final Ticket ticket;
    private final String reportData;
    private final String sellerId;
    private final String reportName;
    private final String rawText;
    private final SupplyReportData supplyReportData;
    private final PosEventMessage eventMessage;
    private final boolean isOfflineMode;
    private final String extraHeaderText;
    private final String extraFooterText;
    private final boolean isReceiptPrelim;
    private final boolean isWorkshopParkedOrder;
    private final boolean isPrintDescription;
    private final Date loanDate;
    private final SalespersonReport salespersonReport;

    /**
     * Fields from here on are not final. receiptBarcodeType, customerNote, keepInQueue and taskId
     * have public setters, while isReceiptCopy and isCashControlEnabled have their false defaults
     * overwritten by the constructor.
     */
    private int receiptBarcodeType = 0;
    /**
     * Boxed, so it stays null until setTaskId is called.
     */
    private Long taskId;
    private CustomerNote customerNote;
    private String serving = null;
    private boolean isCashControlEnabled = false;
    private boolean isReceiptCopy = false;
    private boolean keepInQueue = false;
    private boolean printDescription = false;

    private ReceiptInfo(int formatType, long id, Order order, Shop shop, String areaName,
                        Prepaid giftCard, Ticket ticket, String reportData, String sellerId,
                        String reportName, String rawText, SupplyReportData supplyReportData,
                        PosEventMessage eventMessage, String extraHeaderText, String extraFooterText,
                        boolean isOfflineMode, boolean isReceiptCopy, boolean isReceiptPrelim,
                        boolean isWorkshopParkedOrder, boolean isPrintDescription,
                        boolean isCashControlEnabled, Date loanDate,
                        SalespersonReport salespersonReport) {
        this.id = id;
        this.formatType = formatType;
        this.receiptDateTime = new Date();
        this.order = order;
        this.shop = shop;
        this.areaName = areaName;
        this.giftCard = giftCard;
        this.ticket = ticket;
        this.reportData = reportData;
        this.sellerId = sellerId;
        this.reportName = reportName;
        this.rawText = rawText;
        this.supplyReportData = supplyReportData;
        this.eventMessage = eventMessage;
        this.isOfflineMode = isOfflineMode;
        this.extraHeaderText = extraHeaderText;
        this.extraFooterText = extraFooterText;
        this.isReceiptCopy = isReceiptCopy;
        this.isReceiptPrelim = isReceiptPrelim;
        this.isWorkshopParkedOrder = isWorkshopParkedOrder;
        this.isPrintDescription = isPrintDescription;
        this.isCashControlEnabled = isCashControlEnabled;
        this.loanDate = loanDate;
        this.salespersonReport = salespersonReport;
    }

    public int getFormatType() {
        return formatType;
    }

    public Order getOrder() {
        return order;
    }

    public String getRawText() {
        return rawText;
    }

    /**
     * build() calls this with the Builder's keepInQueue value; because it is public, the flag can
     * be changed again on the built object.
     */
    public void setKeepInQueue(boolean keepInQueue) {
        this.keepInQueue = keepInQueue;
    }

    public boolean isReceiptCopy() {
        return isReceiptCopy;
    }

    public boolean isReceiptPrelim() {
        return isReceiptPrelim;
    }

    public boolean isWorkshopParkedOrder() {
        return isWorkshopParkedOrder;
    }

    public void setReceiptBarcodeType(int receiptBarcodeType) {
        this.receiptBarcodeType = receiptBarcodeType;
    }

    public void setCustomerNote(CustomerNote customerNote) {
        this.customerNote = customerNote;
    }

    /**
     * No Builder method sets this, so taskId stays null until it is called on the built object.
     */
    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }
}
