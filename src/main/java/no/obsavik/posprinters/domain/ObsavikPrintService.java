package no.obsavik.posprinters.domain;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.List;

import no.obsavik.mobile.pos.data.CustomerNote;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.SalespersonReport;
import no.obsavik.mobile.pos.data.Shop;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.posprinters.domain.model.ReceiptInfo;
import no.obsavik.posprinters.domain.model.SupplyReportData;

/**
 * The calls to the separate printers app: every job goes there as a broadcast, the receipts as
 * JSON in ARG_RECEIPT_INFO. The app answers with ACTION_PRINT_RESULT, ACTION_DRAWER_OPENED and
 * ACTION_DRAWER_STATUS (PrinterMessageReceiver, PrintService).
 */
public class ObsavikPrintService {

    public static final String PRINTERS_APP_PACKAGE = "no.obsavik.printer";

    public static final String ACTION_PRINT = "no.obsavik.printer.ACTION_PRINT";
    public static final String ACTION_OPEN_DRAWER = "no.obsavik.printer.ACTION_OPEN_DRAWER";
    public static final String ARG_RECEIPT_INFO = "ARG_RECEIPT_INFO";

    /**
     * Sent as each receipt's format; sendReportToPrinter takes its format from the caller instead.
     */
    private static final int FORMAT_KITCHEN = 2;
    private static final int FORMAT_BAR = 3;
    private static final int FORMAT_CLEANING = 4;
    private static final int FORMAT_EXCHANGE = 9;
    private static final int FORMAT_SUPPLY_REPORT = 10;
    private static final int FORMAT_SALESPERSON_REPORT = 11;
    private static final int FORMAT_CUSTOMER_NOTE = 12;
    private static final int FORMAT_LABEL = 13;

    public static boolean isPrintersAppInstalled(Context context) {
        // An installed app with no versionName counts, since it yields "" rather than null.
        return getPrintersAppVersion(context) != null;
    }

    public static String getPrintersAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(PRINTERS_APP_PACKAGE, 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void openPrintersApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(PRINTERS_APP_PACKAGE);
        if (intent != null) {
            // Needed because the context may not be an activity; without a launch intent nothing
            // happens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openCashDrawer(Context context) {
        Intent intent = new Intent(ACTION_OPEN_DRAWER);
        // Lets the broadcast reach the printers app even when it is stopped or was never launched.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    public static void sendOrder(Context context, List<ReceiptInfo> receiptInfoList) {
        sendToPrinter(context, receiptInfoList);
    }

    public static void sendToPrinter(Context context, List<ReceiptInfo> receiptInfoList) {
        // A null or empty list sends nothing; otherwise the whole list goes in one broadcast as
        // one JSON array.
        if (receiptInfoList == null || receiptInfoList.isEmpty()) return;
        Intent intent = new Intent(ACTION_PRINT);
        // Sent only to the printers app package.
        intent.setPackage(PRINTERS_APP_PACKAGE);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra(ARG_RECEIPT_INFO, Json.toJson(receiptInfoList));
        context.sendBroadcast(intent);
    }

    public static void sendToPrinter(Context context, SupplyReportData supplyReportData, int barcodeType) {
        // Reports carry the current time where order receipts carry the order id.
        send(context, new ReceiptInfo.Builder(FORMAT_SUPPLY_REPORT, System.currentTimeMillis())
                .withSupplyReportData(supplyReportData)
                .withBarcodeType(barcodeType));
    }

    public static void sendReportToPrinter(Context context, int printerType, String title, String subTitle, Shop shop, String userName) {
        send(context, new ReceiptInfo.Builder(printerType, System.currentTimeMillis())
                .withShop(shop)
                .withReportData(title, subTitle)
                .withSellerId(userName));
    }

    public static void sendSalespersonReportToPrinter(Context context, SalespersonReport report) {
        send(context, new ReceiptInfo.Builder(FORMAT_SALESPERSON_REPORT, System.currentTimeMillis())
                .setSalespersonReport(report));
    }

    public static void printLabel(Context context, String url) {
        // The url travels as the receipt's text.
        send(context, new ReceiptInfo.Builder(FORMAT_LABEL, System.currentTimeMillis())
                .withText(url));
    }

    public static void printCustomerNote(Context context, Order order, Shop shop, CustomerNote customerNote) {
        send(context, new ReceiptInfo.Builder(FORMAT_CUSTOMER_NOTE, order.getId())
                .withOrder(order)
                .withShop(shop)
                .setCustomerNote(customerNote));
    }

    public static void printKitchenReceipt(Context context, Order order, Shop shop, String area) {
        send(context, new ReceiptInfo.Builder(FORMAT_KITCHEN, order.getId()).withOrder(order).withShop(shop).withArea(area));
    }

    public static void printBarReceipt(Context context, Order order, Shop shop, String area) {
        send(context, new ReceiptInfo.Builder(FORMAT_BAR, order.getId()).withOrder(order).withShop(shop).withArea(area));
    }

    public static void printCleaningReceipt(Context context, Order order, Shop shop, String area) {
        send(context, new ReceiptInfo.Builder(FORMAT_CLEANING, order.getId()).withOrder(order).withShop(shop).withArea(area));
    }

    public static void sendExchangeToPrinter(Context context, Order order, Shop shop, String extraHeader, int barcodeType) {
        send(context, new ReceiptInfo.Builder(FORMAT_EXCHANGE, order.getId())
                .withOrder(order)
                .withShop(shop)
                .withExtraHeader(extraHeader)
                .withBarcodeType(barcodeType));
    }

    /**
     * One receipt per broadcast.
     */
    private static void send(Context context, ReceiptInfo.Builder builder) {
        sendToPrinter(context, Collections.singletonList(builder.build()));
    }
}
