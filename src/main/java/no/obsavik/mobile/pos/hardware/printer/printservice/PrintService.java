/*
 * Static facade between the point-of-sale screens and a separate printers app. It checks whether
 * that app is installed, builds ReceiptInfo batches from orders and hands them to
 * ObsavikPrintService, and asks the app for the cash drawer state over broadcasts. The main order
 * path builds the customer receipt, an optional loan copy, one receipt per gift card and per
 * ticket, and a return receipt, and sends them as one batch. It then sends separate kitchen, bar
 * and cleaning receipts when lines still need producing. Most sends first read the
 * WAITING_FOR_RECEIPTS parameter and tell MainActivity how many receipts to expect, and two pieces
 * of static state are shared across calls.
 */
package no.obsavik.mobile.pos.hardware.printer.printservice;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Area;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.CustomerNote;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.PosEventMessage;
import no.obsavik.mobile.pos.data.Prepaid;
import no.obsavik.mobile.pos.data.Receipt;
import no.obsavik.mobile.pos.data.SalespersonReport;
import no.obsavik.mobile.pos.data.Shop;
import no.obsavik.mobile.pos.data.Ticket;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.util.UUIDUtil;
import no.obsavik.posprinters.domain.ObsavikPrintService;
import no.obsavik.posprinters.domain.model.ReceiptInfo;
import no.obsavik.posprinters.domain.model.SupplyReportData;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PrintService {

    /**
     * Process-wide, one-way flag: setPrinterUnconfiguredMessageShown only ever sets it to true,
     * and nothing shown clears it, so it stays true for the life of the class.
     */
    private static boolean printerUnconfiguredMessageShown = false;

    /**
     * Terminal receipts held back instead of printed. sendToPrinter(String, false) adds to it, and
     * resetReceiptFromTerminal and every full order print swap in a fresh empty list.
     */
    private static List<ReceiptInfo> receiptInfoFromTerminal = new ArrayList<>();

    public static boolean isPrinterUnconfiguredMessageShown() {
        return printerUnconfiguredMessageShown;
    }

    public static void setPrinterUnconfiguredMessageShown() {
        PrintService.printerUnconfiguredMessageShown = true;
    }

    public static void openCashDrawer(Context context) {
        ObsavikPrintService.openCashDrawer(context);
    }

    public static void sendOrder(Context context, List<ReceiptInfo> receiptInfoList) {
        ObsavikPrintService.sendOrder(context, receiptInfoList);
    }

    /**
     * Emits true when the drawer counts as closed and false when it is open. The broadcast round
     * trip is subscribed on the io scheduler and the result is observed on the main thread.
     */
    public static Observable<Boolean> isCashDrawerClosed(Context context) {

        //1. Check if PrintersApp is installed
        if (!ObsavikPrintService.isPrintersAppInstalled(context)) {
            // PrintersApp is not installed: Return true
            return Observable.just(true);
        }

        return getCashDrawerStatus(context)

                // Status 1 = closed, 2 = open; no answer in time counts as closed
                .timeout(2000, TimeUnit.MILLISECONDS, Observable.just(1))

                .map(status -> {
                    // Any other status, such as the -1 used when the reply lacks the status extra,
                    // becomes an IllegalStateException that reaches the subscriber's onError.
                    switch (status) {
                        case 1:
                            return true;
                        case 2:
                            return false;
                        default:
                            throw new IllegalStateException("Failed to get status");
                    }
                })

                .doOnNext(isCashDrawerClosed -> {
                    Log.d("CashDrawer", "Cashdrawer status: " + (isCashDrawerClosed ? "CLOSED" : "OPEN"));
                    // Only a closed reading is recorded through EventAPI; an open one is just
                    // logged. A timeout arrives here as status 1 and is recorded as closed the
                    // same way.
                    if (isCashDrawerClosed) EventAPI.closeCashDrawer();
                })

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the status request broadcast, then waits for the reply broadcast and maps its
     * ARG_DRAWER_STATUS extra to an int.
     */
    private static Observable<Integer> getCashDrawerStatus(Context context) {

        if (!ObsavikPrintService.isPrintersAppInstalled(context)) {
            // PrintersApp is not installed: report the drawer as closed
            return Observable.just(1);
        }

        //1. Send request to get status
        return Observable.<Void>create(subscriber -> {
            Intent intent = new Intent();
            // Android skips packages in the stopped state for broadcasts unless this flag is set,
            // so the request can still reach a printers app that has not been started.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setAction("no.obsavik.printer.ACTION_GET_DRAWER_STATUS");
            context.sendBroadcast(intent);
            // The null item only signals that the request went out; flatMap uses it to start
            // listening for the reply.
            subscriber.onNext(null);
            subscriber.onCompleted();

        })

                .flatMap(aVoid -> {

                    //2. Wait for broadcast with status
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("no.obsavik.printer.ACTION_DRAWER_STATUS");
                    return RxBroadcastReceiver.create(context, filter);
                })

                .map(intent -> intent.getIntExtra("ARG_DRAWER_STATUS", -1));
    }

    public static void sendReportToPrinter(Context context, int printerType, String title, String subTitle, Shop shop, String userName) {
        ObsavikPrintService.sendReportToPrinter(context, printerType, title, subTitle, shop, userName);
    }

    public static void sendToPrinter(Context context, SupplyReportData supplyReportData) {
        // When WAITING_FOR_RECEIPTS is true, the dialog is told to expect exactly one receipt; the
        // single-receipt methods below repeat this pattern.
        boolean isWaitingForReceipts = no.obsavik.mobile.pos.db.DbAPI.Parameters.getBoolean("WAITING_FOR_RECEIPTS", false);
        if (isWaitingForReceipts) {
            MainActivity.getInstance().showWaitingForReceiptsDialog(1);
        }
        ObsavikPrintService.sendToPrinter(context, supplyReportData, getBarcodeType(context));
    }

    /**
     * Ordinary receipt: no gift cards, tickets or loan date, so the full overload skips those
     * extra receipts.
     */
    public static void sendToPrinter(Context context, Order order, Shop shop, boolean offlineMode, String extraHeader, String extraFooter, boolean copyAfterPayment, boolean workshopParkedOrder, boolean receiptType) {
        sendToPrinter(context, order, shop, null, null, offlineMode, extraHeader, extraFooter, copyAfterPayment, workshopParkedOrder, receiptType, null);
    }

    public static void sendLoanOrderToPrinter(Context context, Order order, Shop shop, String extraHeader, String extraFooter, Date returnDate) {
        // Passing a return date makes the full overload add a loan copy and skip the kitchen, bar
        // and cleaning receipts. Offline, copy and preliminary are all false here, though
        // USE_EXTERNAL_REF can still turn offline mode on.
        sendToPrinter(context, order, shop, null, null, false, extraHeader, extraFooter, false, false, false, returnDate);
    }

    public static void sendSalespersonReportToPrinter(Context context, SalespersonReport report) {
        // Check if waiting for receipt
        boolean isWaitingForReceipts = no.obsavik.mobile.pos.db.DbAPI.Parameters.getBoolean("WAITING_FOR_RECEIPTS", false);
        if (isWaitingForReceipts) {
            MainActivity.getInstance().showWaitingForReceiptsDialog(1);
        }
        //Sending report
        ObsavikPrintService.sendSalespersonReportToPrinter(context, report);
    }

    public static void sendLabelToPrinter(Context context, String url) {
        // Check if waiting for receipt
        boolean isWaitingForReceipts = no.obsavik.mobile.pos.db.DbAPI.Parameters.getBoolean("WAITING_FOR_RECEIPTS", false);
        if (isWaitingForReceipts) {
            MainActivity.getInstance().showWaitingForReceiptsDialog(1);
        }

        ObsavikPrintService.printLabel(context, url);
    }

    /**
     * receiptType true marks a preliminary receipt. Every ReceiptInfo built here goes into one
     * list sent by a single sendOrder call, and production receipts follow through their own
     * calls.
     */
    public static void sendToPrinter(Context context, Order order, Shop shop, List<Prepaid> prepaids, List<Ticket> tickets, boolean offlineMode, String extraHeader, String extraFooter, boolean copyAfterPayment, boolean workshopParkedOrder, boolean receiptType, Date loanDate) {
        // Check if printer app is installed. If not: Return
        if (!ObsavikPrintService.isPrintersAppInstalled(context)) return;

        // The USE_EXTERNAL_REF parameter forces offline mode on, whatever the offlineMode argument
        // says.
        boolean isOfflineMode = no.obsavik.mobile.pos.db.DbAPI.Parameters.getBoolean("USE_EXTERNAL_REF") || offlineMode;
        List<ReceiptInfo> receiptInfo = new ArrayList<>();
        // The first Builder argument is a numeric code that differs per receipt kind in this
        // method: 1 for the main receipt, 7 for gift cards, 18 for tickets and 8 for return lines.
        ReceiptInfo.Builder receiptInfoBuilder = new ReceiptInfo.Builder(1, order.getId())
                .withOrder(order)
                .withShop(shop)
                .withOfflineMode(isOfflineMode)
                .withExtraHeader(extraHeader)
                .withExtraFooter(extraFooter)
                .setCopy(copyAfterPayment)
                .setWorkshopParkedOrder(workshopParkedOrder)
                .setPreliminary(receiptType)
                .withCashControl(AppConfig.getState().isCashControlEnabled())
                .withBarcodeType(getBarcodeType(context))
                .setLoanDate(loanDate);
        // Restaurant mode sets the print-description option, which also carries into the loan copy
        // because that copy reuses this builder.
        if (AppConfig.getState().isRestaurant()) {
            receiptInfoBuilder.setPrintDescription(true);
        }
        if (order.getReceipts() != null && !order.getReceipts().isEmpty()) {
            StringBuilder receiptText = new StringBuilder();
            boolean printTerminalText = true;
            // Joins the content of every order receipt with CRLF, so contents "A" and "B" become
            // "A\r\nB". The flag only makes the first item start the buffer without a leading
            // separator.
            for (Receipt item : order.getReceipts()) {
                if (printTerminalText) {
                    receiptText = new StringBuilder(item.getContent());
                    printTerminalText = false;
                } else {
                    receiptText.append("\r\n").append(item.getContent());
                }
            }
            receiptInfoBuilder.withText(receiptText.toString());
        }

        // Drops any terminal receipts collected earlier, so getReceiptInfoFromTerminal returns an
        // empty list after this point.
        receiptInfoFromTerminal = new ArrayList<>();
        // Footer choice: a deposit due replaces the caller's extraFooter with the saved deposit
        // text. Otherwise a preliminary receipt replaces it with the RECEIPT_PRELIMINARY
        // parameter, and in every other case extraFooter stays as given.
        if (order.getDepositDue() != null ) {
            receiptInfoBuilder.withExtraFooter(AccountManager.INSTANCE.getSavedReceiptDeposit());
        }else {
            if (receiptType) {
                receiptInfoBuilder.withExtraFooter(no.obsavik.mobile.pos.db.DbAPI.Parameters.getString("RECEIPT_PRELIMINARY"));
            }
        }
        // The main receipt is always first in the batch.
        receiptInfo.add(receiptInfoBuilder.build());

        // The loan copy reuses the main builder, so it carries the same order, flags and text,
        // with copy set and the saved loan text as its footer.
        if (loanDate != null) {
            receiptInfoBuilder.setCopy(true);
            ReceiptInfo receiptInfoProcuration = receiptInfoBuilder
                    .withExtraFooter(AccountManager.INSTANCE.getSavedReceiptLoan())
                    .build();
            receiptInfo.add(receiptInfoProcuration);
        }

        // Gift card to Printer has been added here
        if (prepaids != null) {
            // One receipt per gift card, each with the saved gift-card header and neither the
            // caller's header nor the caller's footer.
            for (Prepaid prepaid : prepaids) {
                ReceiptInfo receiptInfoPrepaid = new ReceiptInfo.Builder(7, order.getId())
                        .withOrder(order)
                        .withShop(shop)
                        .withGiftCard(prepaid)
                        .withExtraHeader(AccountManager.INSTANCE.getSavedReceiptGiftCard())
                        .build();
                receiptInfo.add(receiptInfoPrepaid);
            }
        }
        // Ticket to Printer has been added here
        if (tickets != null) {
            for (Ticket ticket : tickets) {
                ReceiptInfo receiptInfoPrepaid = new ReceiptInfo.Builder(18, order.getId())
                        .withOrder(order)
                        .withShop(shop)
                        .withTicket(ticket)
                        .withExtraHeader(AccountManager.INSTANCE.getSavedReceiptTicket())
                        .build();
                receiptInfo.add(receiptInfoPrepaid);
            }
        }
        // Return lines to Printer has been added here
        if (!receiptType && needReturnReceipt(order)) {
            ReceiptInfo receiptInfoReturnLine = new ReceiptInfo.Builder(8, order.getId())
                    .withOrder(order)
                    .withShop(shop)
                    .build();
            receiptInfo.add(receiptInfoReturnLine);
        }
        if (no.obsavik.mobile.pos.db.DbAPI.Parameters.getBoolean("WAITING_FOR_RECEIPTS", false)) {
            // The dialog count equals the batch size. For example, a main receipt plus two gift
            // cards gives 3.
            MainActivity.getInstance().showWaitingForReceiptsDialog(receiptInfo.size());
        }

        ObsavikPrintService.sendOrder(context, receiptInfo);

        // Copies and loan prints never trigger production receipts. Kitchen and bar receipts also
        // require a non-preliminary print, while a cleaning receipt can follow a preliminary one.
        if (!copyAfterPayment && loanDate == null) {
            if (!receiptType) {
                if (needKitchenReceipt(order)) {
                    printKitchenReceipt(context, order, shop);
                }
                if (needBarReceipt(order)) {
                    printBarReceipt(context, order, shop);
                }
            }
            if (needCleaningReceipt(order)) {
                printCleaningReceipt(context, order, shop);
            }
        }
    }

    public static void printCustomerNote(Context context, Shop shop, Customer customer, CustomerNote customerNote) {
        Order order = new Order();
        order.setCustomer(customer);
        ObsavikPrintService.printCustomerNote(context, order, shop, customerNote);
    }

    private static void printKitchenReceipt(Context context, Order order, Shop shop) {
        // Check if waiting for receipt
        boolean isWaitingForReceipts = no.obsavik.mobile.pos.db.DbAPI.Parameters.getBoolean("WAITING_FOR_RECEIPTS", false);
        if (isWaitingForReceipts) {
            MainActivity.getInstance().showWaitingForReceiptsDialog(1);
        }

        Area area = DbAPI.getArea(order.getArea());
        // The area name is passed when the order's area is found and null otherwise; the bar and
        // cleaning methods do the same.
        ObsavikPrintService.printKitchenReceipt(context, order, shop, area != null ? area.getName() : null);
    }

    private static void printBarReceipt(Context context, Order order, Shop shop) {
        // Check if waiting for receipt
        boolean isWaitingForReceipts = no.obsavik.mobile.pos.db.DbAPI.Parameters.getBoolean("WAITING_FOR_RECEIPTS", false);
        if (isWaitingForReceipts) {
            MainActivity.getInstance().showWaitingForReceiptsDialog(1);
        }

        Area area = DbAPI.getArea(order.getArea());
        ObsavikPrintService.printBarReceipt(context, order, shop, area != null ? area.getName() : null);
    }

    private static void printCleaningReceipt(Context context, Order order, Shop shop) {
        // Check if waiting for receipt
        boolean isWaitingForReceipts = no.obsavik.mobile.pos.db.DbAPI.Parameters.getBoolean("WAITING_FOR_RECEIPTS", false);
        if (isWaitingForReceipts) {
            MainActivity.getInstance().showWaitingForReceiptsDialog(1);
        }

        Area area = DbAPI.getArea(order.getArea());
        ObsavikPrintService.printCleaningReceipt(context, order, shop, area != null ? area.getName() : null);
    }

    private static boolean needKitchenReceipt(Order order) {
        // K, B and R are matched against the products' ABC codes; containsProductType describes
        // how lines and components are searched.
        return containsProductType(order.getLines(), "K");
    }

    private static boolean needBarReceipt(Order order) {
        return containsProductType(order.getLines(), "B");
    }

    private static boolean needCleaningReceipt(Order order) {
        return containsProductType(order.getLines(), "R");
    }

    private static boolean containsProductType(List<OrderLine> lines, String abcType) {
        return containsProductType(lines, abcType, orderLine -> {
            // A line counts only while its produced quantity differs from its ordered quantity.
            // With 1 of 3 produced it still counts; with 3 of 3 it does not.
            return !orderLine.getProducedQty().isEqual(orderLine.getQuantity());
        });
    }

    /**
     * Depth-first search over lines and their nested components. A line whose own code matches
     * settles its branch: it returns true if the condition passes or is null, and otherwise its
     * components are not searched. Only lines with a different code are searched into.
     */
    public static boolean containsProductType(List<OrderLine> lines, String abcType, Func1<OrderLine, Boolean> condition) {
        for (OrderLine line : lines) {
            if (abcType.equals(line.getProduct().getAbcCode())) {
                if (condition == null || condition.call(line)) {
                    return true;
                }
                continue;
            }

            if (line.getComponents() != null && containsProductType(line.getComponents(), abcType, condition)) {
                return true;
            }
        }

        return false;
    }

    private static boolean needReturnReceipt(Order order) {
        return order.hasReturnLines();
    }

    /**
     * Sends only the production receipts, each checked on its own, without the customer batch.
     * Unlike the order path, it ignores copy, loan and preliminary state.
     */
    public static void sendToKitchenPrinter(Context context, Order order, Shop shop) {
        // Check if printer app is installed. If not: Return
        if (!ObsavikPrintService.isPrintersAppInstalled(context)) return;

        if (needKitchenReceipt(order)) {
            printKitchenReceipt(context, order, shop);
        }

        if (needBarReceipt(order)) {
            printBarReceipt(context, order, shop);
        }

        if (needCleaningReceipt(order)) {
            printCleaningReceipt(context, order, shop);
        }
    }

    public static void sendEventMessage(Context context, PosEventMessage posEvent, Shop shop) {
        // Check if printer app is installed. If not: Return
        if (!ObsavikPrintService.isPrintersAppInstalled(context)) return;

        // Check if waiting for receipt
        boolean isWaitingForReceipts = no.obsavik.mobile.pos.db.DbAPI.Parameters.getBoolean("WAITING_FOR_RECEIPTS", false);
        if (isWaitingForReceipts) {
            MainActivity.getInstance().showWaitingForReceiptsDialog(1);
        }

        // The area is looked up only for a positive id; a null or zero id leaves the area name
        // null.
        Area area = posEvent.getAreaId() != null && posEvent.getAreaId() > 0 ? DbAPI.getArea(posEvent.getAreaId()) : null;

        // The receipt id is the hash of a fresh time-based UUID instead of an order id, and the
        // attached order is whatever the shared Cart holds at this moment.
        ReceiptInfo receiptInfo = new ReceiptInfo.Builder(19, UUIDUtil.getTimeBasedUUID().hashCode())
                .withShop(shop)
                .withOrder(Cart.INSTANCE.getOrder())
                .withArea(area != null ? area.getName() : null)
                .withEventMessage(posEvent)
                .build();
        ObsavikPrintService.sendToPrinter(context, Collections.singletonList(receiptInfo));
    }

    public static void sendExchangeToPrinter(Context context, Order order, Shop shop, String extraHeader) {
        ObsavikPrintService.sendExchangeToPrinter(context, order, shop, extraHeader, getBarcodeType(context));
    }

    /**
     * With isReceiptFromTerminal true, the text prints at once as a single code-6 receipt. With
     * false, it is only appended to receiptInfoFromTerminal and nothing is printed.
     */
    public static void sendToPrinter(Context context, String receipt, boolean isReceiptFromTerminal) {
        // Check if printer app is installed. If not: Return
        if (!ObsavikPrintService.isPrintersAppInstalled(context)) return;

        if (isReceiptFromTerminal) {
            ReceiptInfo receiptInfo = new ReceiptInfo.Builder(6, UUIDUtil.getTimeBasedUUID().hashCode())
                    .withText(receipt)
                    .build();
            ObsavikPrintService.sendOrder(context, Collections.singletonList(receiptInfo));
        } else {
            ReceiptInfo receiptInfoFromTerminalEntity = new ReceiptInfo.Builder(6, UUIDUtil.getTimeBasedUUID().hashCode())
                    .withText(receipt)
                    .build();
            receiptInfoFromTerminal.add(receiptInfoFromTerminalEntity);
        }

    }

    public static void checkPrintersAppUpdate(Context context) {
        String installedPrintersAppVersion = ObsavikPrintService.getPrintersAppVersion(context);
        // A non-null version string counts as installed. The update broadcast also reaches the app
        // when it is stopped.
        if (installedPrintersAppVersion != null) { // PrintersApp is installed
            Intent intent = new Intent("no.obsavik.printer.ACTION_UPDATE");
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
        } else { // PrintersApp is not installed
            new PrintServiceUpdateManager().installPrintersApp(context);
        }
    }

    private static int getBarcodeType(Context context) {
        // Defaults to 0 when the BARCODE_TYPE parameter is unset.
        return no.obsavik.mobile.pos.db.DbAPI.Parameters.getInt("BARCODE_TYPE", 0);
    }

    public static List<ReceiptInfo> getReceiptInfoFromTerminal() {
        // Returns the static list itself. A reset swaps in a new list, so a reference taken
        // earlier keeps the old items.
        return receiptInfoFromTerminal;
    }

    public static void resetReceiptFromTerminal() {
        receiptInfoFromTerminal = new ArrayList<>();
    }
}
