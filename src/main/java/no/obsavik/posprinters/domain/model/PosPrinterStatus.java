/*
 * Wraps two integer status codes reported for a POS printer, one for the printer and one for its
 * paper, and turns them into readable text in toString; instances cannot change after
 * construction.
 */
package no.obsavik.posprinters.domain.model;

/**
 * Domain model representing the status of a POS printer.
 *
 * This is a pure domain model with no Android dependencies.
 */
public class PosPrinterStatus {

    /**
     * Codes 1 and 1 render as "Printer OK" and "Paper OK".
     */
    public static final PosPrinterStatus READY = new PosPrinterStatus(1, 1);

    private final int printerStatus;
    private final int paperStatus;

    public PosPrinterStatus(int printerStatus, int paperStatus) {
        this.printerStatus = printerStatus;
        this.paperStatus = paperStatus;
    }

    public int getPrinterStatus() {
        return this.printerStatus;
    }

    public int getPaperStatus() {
        return this.paperStatus;
    }

    @Override
    public String toString() {
        String printerStatusText;
        // Codes 1 to 4 map to fixed texts, and any other value, including 0 or a negative code,
        // takes the default branch.
        switch(printerStatus) {
            case 1:
                printerStatusText = "Printer OK";
                break;
            case 2:
                printerStatusText = "Printer is not configured";
                break;
            case 3:
                printerStatusText = "Printer cover is open";
                break;
            case 4:
                printerStatusText = "Error";
                break;
            default:
                printerStatusText = "PRINTER READY";
        }

        // Starts as "Paper OK" because the switch below has no default, so a paper code outside 1
        // to 3 keeps this text.
        String paperStatusText = "Paper OK";
        switch(paperStatus) {
            case 1:
                paperStatusText = "Paper OK";
                break;
            case 2:
                paperStatusText = "Paper near end";
                break;
            case 3:
                paperStatusText = "NO PAPER";
        }

        // For codes 3 and 2 this yields "Printer status: Printer cover is open Paper status: Paper
        // near end".
        return "Printer status: " + printerStatusText + " Paper status: " + paperStatusText;
    }
}
