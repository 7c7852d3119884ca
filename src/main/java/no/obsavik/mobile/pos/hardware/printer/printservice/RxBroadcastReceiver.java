/*
 * Wraps a one-time broadcast registration in an RxJava Observable. Each subscription registers its
 * own receiver with the given filter, emits the first matching Intent and then completes, and
 * unsubscribing unregisters that receiver.
 */
package no.obsavik.mobile.pos.hardware.printer.printservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import rx.Observable;
import rx.subscriptions.Subscriptions;

public class RxBroadcastReceiver {

    public static Observable<Intent> create(Context context, IntentFilter intentFilter) {
        return Observable.create(subscriber -> {
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    subscriber.onNext(intent);
                    // Completing after the first Intent makes the stream single-shot; with the
                    // usual subscribe path, completion unsubscribes and so runs the unregister
                    // action added below.
                    subscriber.onCompleted();
                }
            };

            context.registerReceiver(broadcastReceiver, intentFilter);

            // remember to unregister the receiver when done
            subscriber.add(Subscriptions.create(() -> {
                context.unregisterReceiver(broadcastReceiver);
            }));
        });
    }
}
