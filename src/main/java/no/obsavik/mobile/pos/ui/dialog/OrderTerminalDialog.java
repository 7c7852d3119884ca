/*
 * Shows a dialog that lists orders with card terminal records and lets the user reload a selected
 * one. onCreateDialog inflates and binds the layout, wires the list and buttons, then calls
 * doSearch. doSearch reads terminal records, terminal configs and order pointers on an io thread
 * and fills the list on the main thread. The problems map, keyed by order uuid, decides which rows
 * enable loading and show a terminal message. Loading asks the server or hands the local order to
 * the main activity, then deletes the terminal record.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalConfig;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalOrder;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.adapter.TerminalOrderListAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderTerminalDialog extends DialogFragment {



    ProgressBar progressBar;
    TextView noOrdersAvailable;
    LinearLayout listHeader;
    ListView orderList;

    LinearLayout messageHolder;
    EditText terminalMessage;

    Button buttonCancel;
    Button buttonLoad;

    /**
     * Terminal records keyed by order uuid, kept in insertion order. doSearch fills it on the io
     * thread; the click listener and the adapter read it.
     */
    Map<String, CardTerminalOrder> problems = new LinkedHashMap<String, CardTerminalOrder>();
    /**
     * Replaced as a whole by the database result in doSearch, and that map is what the adapter
     * receives.
     */
    Map<String, CardTerminalConfig> configMap = new LinkedHashMap<>();
    /**
     * Set on every row click and null before the first one. While it is null, the load button only
     * dismisses.
     */
    OrderPointer selectedOrder = null;



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.order_terminal_dialog, null);

        ButterKnife.inject(this, view);

        // Any row becomes the selection, but load is enabled only when its uuid has a terminal
        // record. For example, a row whose uuid is not in problems stays selected with the button
        // greyed and the message hidden.
        orderList.setOnItemClickListener((parent, view1, position, id) -> {
            OrderPointer p = (OrderPointer) parent.getItemAtPosition(position);

            selectedOrder = p;

            if(p != null && problems.containsKey(p.uuid)) {
                messageHolder.setVisibility(View.VISIBLE);

                buttonLoad.setEnabled(true);
                buttonLoad.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.style_color_accent));

                terminalMessage.setText(problems.get(p.uuid).getMessage());
            } else {
                messageHolder.setVisibility(View.GONE);

                buttonLoad.setEnabled(false);
                buttonLoad.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.disabledViewGray));

                terminalMessage.setText("");
            }

            // The cast holds because rows exist only after doSearch has set a
            // TerminalOrderListAdapter.
            TerminalOrderListAdapter adapter = (TerminalOrderListAdapter) orderList.getAdapter();
            adapter.setSelectedItem(p);

        });

        buttonCancel.setOnClickListener(v -> dismiss());

        buttonLoad.setOnClickListener(v -> {

            if(selectedOrder != null) {
                // Loading goes through the server when parking on the server while connected, or
                // always in workshop mode. In workshop mode without a connection the toast is
                // shown and the terminal record below is kept.
                boolean loaded = true;
                if((MainActivity.getInstance().isConnected() && AppConfig.getState().isParkOnServer()) || AppConfig.getState().isWorkshop()) {
                    if (MainActivity.getInstance().isConnected()) {
                        MainActivity.getInstance().getServerCallMethods().loadOrderByUUID(selectedOrder.uuid);
                    } else {
                        loaded = false;
                        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // On the local path, an order whose type is "O" is refused with a generic
                    // error. Anything else DbAPI returns is passed on to
                    // orderLoadByIDAsyncPostExecute.
                    Order order = DbAPI.getOrder(selectedOrder.uuid);
                    if(order != null && order.getType() != null && order.getType().equals("O")) {
                        Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
                    } else {
                        MainActivity.getInstance().getServerCallMethods().orderLoadByIDAsyncPostExecute(order);
                    }
                }
                // Skipped on the offline path, so the terminal record is kept for a later load. A
                // refused order is already completed ("O"), which keeps no terminal record.
                if(loaded) {
                    DbAPI.deleteOrderTerminal(selectedOrder.uuid);
                    MainActivity.getInstance().refreshTerminalStatus();
                }
            }


            // Runs after every press, whether or not anything was loaded or selected.
            dismiss();
        });

        // Load starts disabled and greyed until a row with a terminal record is clicked.
        buttonLoad.setEnabled(false);
        buttonLoad.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.disabledViewGray));

        // The views are already bound here, so doSearch can toggle them before the dialog is
        // created.
        doSearch();

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            if (!Utilities.isScreenLayoutNormal()) {
                try {
                    // Applies only when the screen layout is not normal. For example, a 1280 px
                    // wide display gives a dialog 1024 px wide, with height wrapping the content.
                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
                    getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * Shows the progress bar and hides the load button and header until the database results
     * arrive.
     */
    private void doSearch() {
        progressBar.setVisibility(View.VISIBLE);
        buttonLoad.setVisibility(View.GONE);
        listHeader.setVisibility(View.GONE);

        Observable<List<OrderPointer>> observable = Observable.create(new Observable.OnSubscribe<List<OrderPointer>>() {
            @Override
            public void call(Subscriber<? super List<OrderPointer>> subscriber) {
                try {
                    // This local list shadows the field, which is why the loop below writes
                    // through OrderTerminalDialog.this.
                    List<CardTerminalOrder> problems = DbAPI.loadOrderTerminals();
                    configMap = DbAPI.loadCardTerminalConfigs();
                    List<OrderPointer> orders = DbAPI.getTerminalOrders();

                    for(CardTerminalOrder problem: problems) {
                        OrderTerminalDialog.this.problems.put(problem.getOrderUuid(), problem);
                    }


                    // Emits the order list once, then completes. An exception from any of the
                    // three reads goes to onError instead.
                    subscriber.onNext(orders);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });

        // The database reads run off the UI thread, and onNext touches the views only on the main
        // thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<OrderPointer>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                    }

                    @Override
                    public void onNext(List<OrderPointer> dbdata) {
                        progressBar.setVisibility(View.GONE);
                        // An empty list shows the no-orders text. A non-empty list shows the
                        // header and rows, and the load button appears only while the cart holds
                        // no orders with lines.
                        if(dbdata.size() > 0) {
                            noOrdersAvailable.setVisibility(View.GONE);
                            listHeader.setVisibility(View.VISIBLE);
                            buttonLoad.setVisibility(!Cart.INSTANCE.hasOrdersWithLines() ? View.VISIBLE : View.GONE);
                            // The adapter receives the same problems and configMap objects that
                            // the click listener uses.
                            TerminalOrderListAdapter adapter = new TerminalOrderListAdapter(MainActivity.getInstance(), 0, dbdata, problems, configMap);
                            orderList.setAdapter(adapter);
                        } else {
                            noOrdersAvailable.setVisibility(View.VISIBLE);
                            listHeader.setVisibility(View.GONE);
                            buttonLoad.setVisibility(View.GONE);
                        }
                    }
                });

    }
}
