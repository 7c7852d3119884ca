/*
 * Merges two orders when one order grid item is dropped onto another. On ACTION_DROP it reads the
 * dragged order from the drag's local state and the target order from the target view's tag,
 * refuses targets that are locked or read-only, and otherwise runs the merge on an io thread. The
 * merge goes through the server's cart service when the device is connected and orders are parked
 * on the server, or appends lines locally when orders are not parked on the server. A merged
 * result is written to the database and into the shared orders list, and the observer, on the main
 * thread, calls the completion listener or shows a cannot-merge toast.
 */
package no.obsavik.mobile.pos.ui.adapter.utils;

import android.graphics.Color;
import android.view.DragEvent;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderGridItemOnDragListener implements View.OnDragListener {

    /**
     * Shared with the caller: a successful merge removes the dragged order and replaces the target
     * in this list, and the same list is handed to the completion listener.
     */
    private final List<Order> orders;
    /**
     * Holds the index carried by the most recent drop.
     */
    Integer passedIndex;
    private final OrderGridDragCompleteListener listener;

    /**
     * Runs on the main thread; a null order means no merge happened, for example server parking is
     * on but the device is offline, and is reported with the same toast as an error.
     */
    Observer<Order> observer = new Observer<Order>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            Toast.makeText(MainActivity.getInstance(), R.string.cannot_merge, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onNext(Order o) {
            if (o != null) {
                if (listener != null) {
                    listener.onComplete(orders);
                }
            } else {
                Toast.makeText(MainActivity.getInstance(), R.string.cannot_merge, Toast.LENGTH_LONG).show();
            }
        }
    };

    public OrderGridItemOnDragListener(List<Order> orders, OrderGridDragCompleteListener listener) {
        this.orders = orders;
        this.listener = listener;
    }

    @Override
    public boolean onDrag(View targetView, DragEvent event) {
        final int action = event.getAction();
        Order targetOrder;
        Order draggedOrder;

        // Only the drop does work; every other drag action falls straight through to return true.
        if (action == DragEvent.ACTION_DROP) {
            try {
                OrderGridItemPassObject object = (OrderGridItemPassObject) event.getLocalState();
                passedIndex = object.index;
                draggedOrder = object.item;
                View draggedView = object.view;

                targetOrder = (Order) targetView.getTag();

                // The dragged view gets this fixed colour once the drop lands, whether or not the
                // merge is then allowed.
                draggedView.setBackgroundColor(Color.parseColor("#ff33b5e5"));
                // Reference comparison, so dropping an item onto itself does nothing.
                if (draggedOrder != targetOrder) {
                    // A non-blank lockedBy value or the read-only flag blocks the merge with a
                    // toast.
                    if (StringUtils.isNotBlank(targetOrder.getLockedBy()) || targetOrder.isReadonly())
                        Toast.makeText(MainActivity.getInstance(), R.string.cannot_merge, Toast.LENGTH_LONG).show();
                    else {
                        Observable.<Order>create(subscriber -> {
                            try {
                                Order mergedOrder = null;
                                // Three cases: connected with server parking merges on the server;
                                // no server parking merges locally; server parking while offline
                                // leaves mergedOrder null.
                                if (MainActivity.getInstance().isConnected() && AppConfig.getState().isParkOnServer()) {

                                    mergedOrder = Server.getInstance().getCartService()
                                            .mergeOrders(draggedOrder.getUuid(), targetOrder.getUuid())
                                            .execute().body();
                                } else if (!AppConfig.getState().isParkOnServer()) {
                                    // The local merge adds the dragged order's lines into the
                                    // target order's own line list, changing the target in place.
                                    targetOrder.getLines().addAll(draggedOrder.getLines());
                                    mergedOrder = targetOrder;
                                }

                                if (mergedOrder != null) {
                                    // The dragged order is deleted before the merged one is saved,
                                    // and both happen before the list is changed.
                                    DbAPI.deleteOrder(draggedOrder.getShopId(), draggedOrder.getUuid());
                                    DbAPI.saveOrUpdate(mergedOrder);
                                    orders.remove(draggedOrder);
                                    // The target keeps its slot: with orders [A, B, C], dropping C
                                    // onto A removes C and puts the merged order at A's index 0.
                                    int i = orders.indexOf(targetOrder);
                                    orders.set(i, mergedOrder);
                                }

                                // Null is still emitted so the observer can show the cannot-merge
                                // toast.
                                subscriber.onNext(mergedOrder);
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                e.printStackTrace();
                                subscriber.onError(e);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
                    }
                }
            } catch (Exception e) {
                // A failed cast or missing tag is only logged; the drop is still reported as
                // handled.
                e.printStackTrace();
            }
        }
        // Returning true for every event, including drag start, keeps this view receiving the
        // drop.
        return true;
    }

    public interface OrderGridDragCompleteListener {
        void onComplete(List<Order> orders);
    }
}
