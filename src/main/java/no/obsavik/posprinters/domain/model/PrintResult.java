package no.obsavik.posprinters.domain.model;

import java.util.List;

/**
 * Domain model representing the result of a print operation.
 *
 * This is a pure domain model with no Android dependencies.
 */
public class PrintResult {

    /**
     * Result code 1 is outside the codes isSuccess accepts, and printer code 2 renders as "Printer
     * is not configured".
     */
    public static final PrintResult NO_PRINTER_CONFIGURED =
            new PrintResult(1, new PosPrinterStatus(2, 1));

    private String printerName;
    private List<ReceiptInfo> receiptBundle;
    private int result;
    private PosPrinterStatus printerStatus;

    /**
     * Starts with result 0, which isSuccess counts as success; printer status, name and bundle
     * stay null.
     */
    public PrintResult() {
        this.result = 0;
    }

    public PrintResult(int result, PosPrinterStatus printerStatus) {
        this.result = result;
        this.printerStatus = printerStatus;
    }

    /**
     * Both 0 and 2 count as success; any other code, including 1, does not.
     */
    public boolean isSuccess() {
        return result == 0 || result == 2;
    }

    public PosPrinterStatus getPrinterStatus() {
        return this.printerStatus;
    }

    public List<ReceiptInfo> getReceiptBundle() {
        return this.receiptBundle;
    }

    public String getPrinterName() {
        return this.printerName;
    }
}
