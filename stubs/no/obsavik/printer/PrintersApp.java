// Stand-in for the separate Obsavik printers app (package no.obsavik.printer), which cannot be
// had here: it listens for the POS's broadcasts in the same process. ACTION_PRINT prints the
// receipts of ARG_RECEIPT_INFO on its configured printer (kept in printed()) and answers
// ACTION_PRINT_RESULT; ACTION_OPEN_DRAWER opens the cash drawer and answers ACTION_DRAWER_OPENED;
// ACTION_GET_DRAWER_STATUS answers ACTION_DRAWER_STATUS (1 closed, 2 open). Without a printer it
// answers "not configured".
package no.obsavik.printer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class PrintersApp extends BroadcastReceiver {

    private final String printerName;
    private final List<JsonObject> printed = new ArrayList<>();
    private boolean drawerOpen;

    /** printerName null = no printer configured. */
    public PrintersApp(String printerName) {
        this.printerName = printerName;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("no.obsavik.printer.ACTION_PRINT");
        filter.addAction("no.obsavik.printer.ACTION_OPEN_DRAWER");
        filter.addAction("no.obsavik.printer.ACTION_GET_DRAWER_STATUS");
        context.registerReceiver(this, filter);
    }

    public synchronized List<JsonObject> printed() {
        return new ArrayList<>(printed);
    }

    /** The drawer is shut by hand. */
    public synchronized void closeDrawer() {
        drawerOpen = false;
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "no.obsavik.printer.ACTION_PRINT":
                JsonArray receipts = JsonParser.parseString(intent.getStringExtra("ARG_RECEIPT_INFO")).getAsJsonArray();
                JsonObject result = new JsonObject();
                JsonObject status = new JsonObject();
                if (printerName == null) {
                    result.addProperty("result", 1);
                    status.addProperty("printerStatus", 2);
                } else {
                    for (JsonElement receipt : receipts) {
                        printed.add(receipt.getAsJsonObject());
                    }
                    result.addProperty("result", 0);
                    result.addProperty("printerName", printerName);
                    result.add("receiptBundle", receipts);
                    status.addProperty("printerStatus", 1);
                }
                status.addProperty("paperStatus", 1);
                result.add("printerStatus", status);
                context.sendBroadcast(new Intent("no.obsavik.printer.ACTION_PRINT_RESULT")
                        .setPackage(context.getPackageName())
                        .putExtra("ARG_PRINT_RESULT", result.toString()));
                break;
            case "no.obsavik.printer.ACTION_OPEN_DRAWER":
                if (printerName != null) {
                    drawerOpen = true;
                    context.sendBroadcast(new Intent("no.obsavik.printer.ACTION_DRAWER_OPENED")
                            .setPackage(context.getPackageName()));
                }
                break;
            case "no.obsavik.printer.ACTION_GET_DRAWER_STATUS":
                context.sendBroadcast(new Intent("no.obsavik.printer.ACTION_DRAWER_STATUS")
                        .putExtra("ARG_DRAWER_STATUS", drawerOpen ? 2 : 1));
                break;
            default:
                break;
        }
    }
}
