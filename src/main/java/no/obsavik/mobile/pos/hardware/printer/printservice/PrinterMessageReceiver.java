/*
 * Turns broadcasts from the printers app into in-app events. A print result arrives as JSON, is
 * parsed into a PrintResult and is posted on the event bus. A drawer-opened notice posts an
 * OnDrawerOpenedEvent and records the opening through EventAPI. Any other action is only logged.
 */
package no.obsavik.mobile.pos.hardware.printer.printservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.bus.events.OnDrawerOpenedEvent;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.posprinters.domain.model.PrintResult;

public class PrinterMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "no.obsavik.printer.ACTION_PRINT_RESULT":
                String resultJson = intent.getStringExtra("ARG_PRINT_RESULT");
                // Any exception from parsing or posting is logged, and that broadcast then posts
                // nothing.
                try {
                    PrintResult result = Json.fromJson(resultJson, PrintResult.class);
                    EventBus.getInstance().post(result);
                } catch (Exception e) {
                    L.e(e);
                }
                break;
            case "no.obsavik.printer.ACTION_DRAWER_OPENED":
                EventBus.getInstance().post(new OnDrawerOpenedEvent());
                // The bus event is posted before the drawer opening is recorded.
                EventAPI.openCashDrawer();
                break;
            default:
                // Unknown actions are logged at debug level and otherwise ignored.
                L.d("PrinterMessageReceiver", "Invalid action: " + intent.getAction());
        }
    }
}
