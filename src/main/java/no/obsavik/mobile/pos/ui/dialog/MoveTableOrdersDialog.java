/*
 * Runs a full-screen dialog for moving orders between two tables. It loads both tables' orders,
 * lets the user shift orders between two lists by tapping, then either saves the orders with their
 * tables or unlocks both tables. show takes the account lock and adds the fragment under a fixed
 * tag. onStart takes the lock again, looks up the views and calls init, which loads both tables
 * together and builds one adapter over each of the shared lists originalOrders and targetOrders.
 * Confirm parks all orders and closes. Cancel, a load error or an empty source table go through
 * unlockOrders. Both of these endings release the lock, dismiss and call the listener with null.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.ParkOrdersContext;
import no.obsavik.mobile.pos.data.ParkOrdersListener;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.MoveOrdersAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.utils.SwipeDetector;
import no.obsavik.mobile.pos.ui.widget.DividerItemDecoration;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MoveTableOrdersDialog extends DialogFragment {

    private static final Logger log = LoggerFactory.getLogger(MoveTableOrdersDialog.class);

    TextView originalTableHeader;
    TextView targetTableHeader;
    RecyclerView originalOrderView;
    RecyclerView targetOrderView;

    Button btnMoveAll;
    Button btnCancel;
    Button btnConfirm;

    /**
     * Every move changes these lists in place and then notifies both adapters. The adapters are
     * built with these same list references in init.
     */
    List<Order> originalOrders = new ArrayList<>();
    List<Order> targetOrders = new ArrayList<>();

    MoveOrdersAdapter originalAdapter;
    MoveOrdersAdapter targetAdapter;

    /**
     * Set only by the private constructor, so all four are zero on an instance built with the
     * empty constructor.
     */
    int areaFrom;
    int tableFrom;
    int areaTo;
    int tableTo;

    SwipeDetector swipeDetectorCurrent;

    /**
     * The order most recently moved in either direction.
     */
    Order selectedOrder;

    TableViewDialog.TableDialogListener listener;

    /**
     * Used when the system recreates the fragment; the tables and listener are then unset and the
     * dialog closes itself in onStart.
     */
    public MoveTableOrdersDialog() {
    }

    private MoveTableOrdersDialog(int areaFrom, int tableFrom, int areaTo, int tableTo, TableViewDialog.TableDialogListener listener) {
        this.areaFrom = areaFrom;
        this.tableFrom = tableFrom;
        this.areaTo = areaTo;
        this.tableTo = tableTo;
        this.listener = listener;
    }

    /**
     * Works like the gift card dialog's show: it takes the account lock, returns an already added
     * instance under the same tag, or adds a new one. An exception is printed, and the reference
     * set so far is returned.
     */
    public static MoveTableOrdersDialog show(FragmentManager fragmentManager, int areaFrom, int tableFrom, int areaTo, int tableTo, TableViewDialog.TableDialogListener listener) {
        AccountManager.INSTANCE.lock();

        MoveTableOrdersDialog dialog = null;

        try {
            Fragment prev = fragmentManager.findFragmentByTag("MoveTableOrdersDialog");

            if (prev != null && prev.isAdded()) {
                return (MoveTableOrdersDialog) prev;
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            dialog = new MoveTableOrdersDialog(areaFrom, tableFrom, areaTo, tableTo, listener);
            transaction.add(dialog, "MoveTableOrdersDialog");
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * Only inflates and attaches the layout. The views are looked up in onStart, after
     * super.onStart has shown the dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.move_table_orders_dialog, null);

        b.setView(rootView);

        AlertDialog dialog = b.create();

        // Only the fragment is made non-cancelable here; the AlertDialog's own outside-touch
        // setting is left unchanged.
        this.setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A recreated dialog has no tables to move between; it frees the lock show took and closes.
        if (listener == null) {
            AccountManager.INSTANCE.releaseLock();
            dismiss();
            return;
        }

        setFullScreenDialog();

        // Taken again on each start, in addition to the lock taken in show.
        AccountManager.INSTANCE.lock();

        originalOrderView = (RecyclerView) getDialog().findViewById(R.id.current_order_list);
        targetOrderView = (RecyclerView) getDialog().findViewById(R.id.new_order_list);
        originalTableHeader = (TextView) getDialog().findViewById(R.id.original_table_header);
        targetTableHeader = (TextView) getDialog().findViewById(R.id.target_table_header);
        btnMoveAll = (Button) getDialog().findViewById(R.id.button_move_all);
        btnCancel = (Button) getDialog().findViewById(R.id.button_cancel);
        btnConfirm = (Button) getDialog().findViewById(R.id.button_confirm);

        swipeDetectorCurrent = new SwipeDetector();

        originalOrders = new ArrayList<>();
        targetOrders = new ArrayList<>();

        btnCancel.setOnClickListener(view -> doCancel());
        btnConfirm.setOnClickListener(view -> doConfirm());

        // The headers show only the table numbers, not the areas.
        originalTableHeader.setText("Table - " + tableFrom);
        targetTableHeader.setText("Table - " + tableTo);

        init();
        setListeners();

        // Wrap window callback to track user interaction
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private void init() {
        // Both table loads run on the io scheduler. zip emits one pair once both have delivered,
        // and an error from either goes to onError on the main thread.
        Observable.zip(
                MainActivity.getInstance().getServerCallMethods().loadOrdersForTable(areaFrom, tableFrom),
                MainActivity.getInstance().getServerCallMethods().loadOrdersForTable(areaTo, tableTo),
                Pair::of)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pair<List<Order>, List<Order>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logs the error, shows a generic error toast and unlocks both tables.
                        // That unlock path also hides the progress dialog and closes this dialog.
                        L.e(e);
                        Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
                        unlockOrders();
                    }

                    @Override
                    public void onNext(Pair<List<Order>, List<Order>> listListPair) {
                        MainActivity.getInstance().hideProgressDialog();

                        originalOrders = listListPair.getLeft();
                        targetOrders = listListPair.getRight();

                        // With no orders on the source table there is nothing to move, so the
                        // tables are unlocked, which closes the dialog and releases the account lock.
                        if (originalOrders == null || originalOrders.isEmpty()) {
                            Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
                            unlockOrders();
                            return;
                        }

                        // This divider drawable is shared by both lists.
                        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.list_divider);

                        originalOrderView.setLayoutManager(new LinearLayoutManager(getContext()));
                        // Clicking an order moves it to the target table
                        originalAdapter = new MoveOrdersAdapter(getActivity(), originalOrders, (position, order) -> {
                            L.d("position = " + position);
                            L.d("order = " + order);
                            L.d("originalOrders.size = " + originalOrders.size());
                            // The position is checked against the current size because the list
                            // may have shrunk since that row was bound.
                            if (originalOrders.size() > position) {
                                selectedOrder = originalOrders.get(position);
                                originalOrders.remove(selectedOrder);
                                targetOrders.add(selectedOrder);
                                updateAllAdapters();
                            }
                        });

                        originalOrderView.setAdapter(originalAdapter);
                        originalOrderView.addItemDecoration(new DividerItemDecoration(drawable, 1, 0));

                        targetOrderView.setLayoutManager(new LinearLayoutManager(getContext()));
                        // Clicking an order moves it back to the original table
                        targetAdapter = new MoveOrdersAdapter(getActivity(), targetOrders, (position, order) -> {
                            L.d("position = " + position);
                            L.d("order = " + order);
                            L.d("targetOrders.size = " + targetOrders.size());
                            if (targetOrders.size() > position) {
                                selectedOrder = targetOrders.get(position);
                                targetOrders.remove(selectedOrder);
                                originalOrders.add(selectedOrder);
                                updateAllAdapters();
                            }
                        });

                        targetOrderView.setAdapter(targetAdapter);
                        targetOrderView.addItemDecoration(new DividerItemDecoration(drawable, 1, 0));
                    }
                });
    }

    /**
     * Discards any moves made in the dialog and only unlocks both tables.
     */
    private void doCancel() {
        unlockOrders();
    }

    /**
     * Every order in both lists gets its area and table from the list it ends in, so orders that
     * were never moved are also sent. For example, with source [A, B] and target [C], moving B
     * sends A with the source table and B and C with the target table.
     */
    private void doConfirm() {
        MainActivity.getInstance().showProgressDialog("Processing..", false);

        List<Order> orders = new ArrayList<>();

        for (Order order : originalOrders) {
            order.setArea(areaFrom);
            order.setTable(tableFrom);
            orders.add(order);
        }

        for (Order order : targetOrders) {
            order.setArea(areaTo);
            order.setTable(tableTo);
            orders.add(order);
        }

        // The flags turn off cart reset, produced-quantity updates, kitchen and receipt printing,
        // and the receipt prompt, and turn on unlock.
        MainActivity.getInstance().getServerCallMethods().parkOrders(
                ParkOrdersContext.Builder()
                        .setResetCart(false)
                        .setUpdateProducedQty(false)
                        .setPrintKitchenReceipt(false)
                        .setAskForReceipt(false)
                        .setPrintReceipt(false)
                        .setUnlock(true)
                        .build(),

                orders,
                new ParkOrdersListener() {
                    // The park listener is the only place on the confirm path where the lock is
                    // released and the dialog closed.
                    @Override
                    public void onComplete() {
                        MainActivity.getInstance().hideProgressDialog();
                        AccountManager.INSTANCE.releaseLock();
                        dismiss();
                        if (listener != null) {
                            listener.onComplete(null);
                        }
                    }
                }
        );
    }

    /**
     * Unlocks both tables at once through zip. Only when both calls complete is the lock released,
     * the progress dialog hidden, the dialog dismissed and the listener told. An error from either
     * call is only logged, and the dialog stays open.
     */
    public void unlockOrders() {
        Observable.zip(
                unlockOrdersForTable(areaFrom, tableFrom),
                unlockOrdersForTable(areaTo, tableTo),
                Pair::of)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pair<Message, Message>>() {
                    @Override
                    public void onCompleted() {
                        AccountManager.INSTANCE.releaseLock();
                        MainActivity.getInstance().hideProgressDialog();
                        dismiss();
                        if (listener != null) {
                            listener.onComplete(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                    }

                    @Override
                    public void onNext(Pair<Message, Message> result) {

                    }
                });
    }

    /**
     * The unlock call runs synchronously on the subscribing thread, which is the io scheduler in
     * unlockOrders. It emits the response body and then completes, and any exception goes to
     * onError.
     */
    public Observable<Message> unlockOrdersForTable(int area, int table) {
        return Observable.create(subscriber -> {
            try {
                subscriber.onNext(Server.getInstance().getCartService().unlockOrders(area, table).execute().body());
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    /**
     * Makes the window full screen with flags and sizes it to match the parent in both directions.
     * It does nothing when there is no dialog.
     */
    private void setFullScreenDialog() {
        Dialog dialog = getDialog();

        if (dialog != null) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void setListeners() {
        // Appends every source order after the existing target orders and empties the source list.
        btnMoveAll.setOnClickListener(view -> {
            targetOrders.addAll(originalOrders);
            originalOrders.clear();
            updateAllAdapters();
        });
    }

    /**
     * The adapters exist only after a successful load, so a move-all pressed earlier changes the
     * lists without notifying either adapter.
     */
    public void updateAllAdapters() {
        if (this.originalAdapter != null) {
            this.originalAdapter.notifyDataSetChanged();
        }

        if (this.targetAdapter != null) {
            this.targetAdapter.notifyDataSetChanged();
        }
    }
}
