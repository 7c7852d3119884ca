/*
 * Shows a full-screen dialog with a grid of pumps taken from the activity's latest pump change
 * event, a details panel for one selected pump, and a list of that pump's transactions.
 * setupAdapters builds or refreshes the grid from the event. Tapping a cell calls selectPump,
 * which stores selectedPump and has updateDetails fill the panel and filter the transaction list
 * to that pump. Each action (reserve, authorize, lock, unlock, cancel) does its work on the io
 * scheduler and then calls fullRefresh on the main thread. fullRefresh rebuilds from the current
 * event while connected and reselects the same pump by id. Paying a transaction puts its product
 * and volume into the shared Cart order.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.allenliu.badgeview.BadgeFactory;
import com.allenliu.badgeview.BadgeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.data.PosPump;
import no.obsavik.mobile.pos.data.PosPumpChangeEvent;
import no.obsavik.mobile.pos.data.PosPumpReserveState;
import no.obsavik.mobile.pos.data.PosPumpStatus;
import no.obsavik.mobile.pos.data.PosPumpTransaction;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.server.ProductLoadByIDAsync;
import no.obsavik.mobile.pos.server.ProductLoadByIDOfflineAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.ui.widget.DividerItemDecoration;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A dialog presenting fuel pumps and their transactions
 */
public class PumpViewDialog extends DialogFragment {

    /**
     * A DialogFragment subclass needs a public no-argument constructor so the framework can
     * recreate it.
     */
    public PumpViewDialog() {
    }

    /**
     * Both adapters are created on first use and afterwards only given new data, so each
     * RecyclerView keeps the same adapter instance across refreshes.
     */
    private PumpViewAdapter pumpAdapter;
    private PumpTransactionViewAdapter transactionAdapter;

    /**
     * The view fields below are package-private because the ViewInjector classes in this package
     * assign them directly from the inflated layout.
     */
    ProgressBar pumpProgress;

    RecyclerView rvPumpView;

    RecyclerView rvTransactionsView;

    /**
     * updateDetails shows this panel. setupAdapters hides it with GONE when there is no pump data,
     * and makes it INVISIBLE when the grid adapter is first created, which keeps its space in the
     * layout.
     */
    View llDetails;

    TextView tvPumpName;

    TextView tvPumpStatus;

    TextView tvPumpCurrentVolume;

    TextView tvPumpCurrentAmount;

    Button btnAuthorize;

    /**
     * Reserve-state choices. updateDetails checks the one that matches the selected pump and wires
     * each of them to reservePump.
     */
    RadioButton rbOutdoor;
    RadioButton rbIndoor;
    RadioButton rbMixed;

    Button btnCancel;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflates with the activity's inflater and no parent, because the view is handed to an
        // AlertDialog rather than added to a fragment container.
        LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();
        View content = inflater.inflate(R.layout.pump_view_dialog, null);
        // Injection has to come before setupAdapters, which reads pumpProgress, llDetails and
        // rvPumpView.
        ButterKnife.inject(this, content);

        //Pump View
        setupAdapters();
        // This manager replaces any that setupAdapters set just before, so the grid ends up with
        // nine columns either way.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 9);
        rvPumpView.setLayoutManager(gridLayoutManager);

        Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.grid_divider);
        // Converts 12 dp to pixels for the current screen density, e.g. 36 px at a density of 3.0.
        int dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        rvPumpView.addItemDecoration(new DividerItemDecoration(divider, dividerWidth, 1));
        rvPumpView.addItemDecoration(new DividerItemDecoration(divider, dividerWidth, 0));

        // The builder takes the activity instance, the same source as the inflater above.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
        builder.setView(content);

        return builder.create();
    }

    @Override                                                                                       //DIALOG base layout
    public void onStart() {
        // super.onStart shows the dialog, so the window flags and size set below apply to the
        // window that is already showing.
        super.onStart();

        // Cancel only dismisses the dialog and starts no pump action.
        btnCancel.setOnClickListener((v) -> getDialog().dismiss());

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The full-screen flag together with MATCH_PARENT width and height make the dialog
            // cover the whole screen instead of the builder's default size.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());

    }

    /*
     * Events and processes
     */

    private void reservePump(int state) {              //TODO: complete implementation

        // Shown here on the main thread, and hidden in onCompleted after onNext has asked for a
        // refresh.
        pumpProgress.setVisibility(View.VISIBLE);

        // The body runs on the io scheduler. Its result, error and completion are delivered on the
        // main thread, where the views can be touched.
        Observable.create((Subscriber<? super List<PosPump>> subscriber) -> {
            List<PosPump> pumps = new ArrayList<>();

            try{
                //TODO: complete Pump Reserve implementation

                subscriber.onNext(pumps);
                subscriber.onCompleted();
            } catch (Exception e) {
                // Exceptions from the body are routed to onError, which logs them through L.e.
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<List<PosPump>>() {
            @Override
            public void onCompleted() {
                // Completion is signalled after the list is emitted, so the refresh has already
                // run when the progress bar hides.
                pumpProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                L.e(e);
            }

            @Override
            public void onNext(List<PosPump> pumps) {
                // The emitted list is not used; fullRefresh rereads the activity's current pump
                // change event instead.
                fullRefresh();
            }
        });
    }


    /**
     * Called from the Authorize button, which updateDetails shows only for a pump whose status is
     * NOZZLE_LIFTED. Follows the same sequence as reservePump: show progress, do the background
     * work, then refresh.
     */
    private void authorizePump() {

        pumpProgress.setVisibility(View.VISIBLE);

        Observable.create((Subscriber<? super List<PosPump>> subscriber) -> {
            List<PosPump> pumps = new ArrayList<>();

            try{
                //TODO: complete test implementation

                subscriber.onNext(pumps);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<List<PosPump>>() {
            @Override
            public void onCompleted() {
                pumpProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                L.e(e);
            }

            @Override
            public void onNext(List<PosPump> pumps) {
                fullRefresh();
            }
        });
    }

    /**
     * Called from a row's Pay action before the fill sequence is attached to the cart order. Uses
     * the same progress, background and refresh sequence as the other actions.
     */
    private void lockTransaction(int fillSeq) {              //TODO: complete implementation

        pumpProgress.setVisibility(View.VISIBLE);

        Observable.create((Subscriber<? super List<PosPump>> subscriber) -> {
            List<PosPump> pumps = new ArrayList<>();

            try{
                //TODO: complete test implementation

                subscriber.onNext(pumps);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<List<PosPump>>() {
            @Override
            public void onCompleted() {
                pumpProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                L.e(e);
            }

            @Override
            public void onNext(List<PosPump> pumps) {
                fullRefresh();
            }
        });
    }

    /**
     * Reached only after the user confirms the unlock warning on a locked row; fillSeq identifies
     * the transaction.
     */
    private void unlockTransaction(int fillSeq) {

        pumpProgress.setVisibility(View.VISIBLE);

        Observable.create((Subscriber<? super List<PosPump>> subscriber) -> {
            List<PosPump> pumps = new ArrayList<>();

            try{
                //TODO: complete test implementation

                subscriber.onNext(pumps);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<List<PosPump>>() {
            @Override
            public void onCompleted() {
                pumpProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                L.e(e);
            }

            @Override
            public void onNext(List<PosPump> pumps) {
                fullRefresh();
            }
        });
    }

    /**
     * Reached only after the user confirms the delete warning on a row; fillSeq identifies the
     * transaction. The refresh afterwards rebuilds both lists from the current event.
     */
    private void cancelTransaction(int fillSeq) {

        pumpProgress.setVisibility(View.VISIBLE);

        Observable.create((Subscriber<? super List<PosPump>> subscriber) -> {
            List<PosPump> pumps = new ArrayList<>();

            try{
                //TODO: complete test implementation

                subscriber.onNext(pumps);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<List<PosPump>>() {
            @Override
            public void onCompleted() {
                pumpProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                L.e(e);
            }

            @Override
            public void onNext(List<PosPump> pumps) {
                fullRefresh();
            }
        });
    }

    /*
     * Layout, rendering and logic
     */

    public void setupAdapters() {

        //Loading EVENT
        PosPumpChangeEvent event = MainActivity.getInstance().getPumpChangeEvent();

        // With no connection, or no pumps in the event, this shows the progress bar, hides the
        // details and returns, leaving any existing adapter and selection as they were.
        // fullRefresh calls this only while connected, so from there the early return happens only
        // for a missing or empty event.
        if (!MainActivity.getInstance().isConnected() || event == null || event.getPumps() == null || event.getPumps().isEmpty()) {
            pumpProgress.setVisibility(View.VISIBLE);
            llDetails.setVisibility(View.GONE);
            return;
        }
        //Loading Grid
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 9);
        rvPumpView.setLayoutManager(gridLayoutManager);

        // An existing adapter is given the new event and redrawn in full. The first call creates
        // the adapter, shows the grid and sets the details to INVISIBLE until a pump is picked.
        if(pumpAdapter != null) {
            pumpAdapter.updateData(event);
            pumpAdapter.notifyDataSetChanged();

        } else {
            pumpAdapter = new PumpViewAdapter(MainActivity.getInstance(), event);
            rvPumpView.setVisibility(View.VISIBLE);
            rvPumpView.setAdapter(pumpAdapter);
            llDetails.setVisibility(View.INVISIBLE);
            pumpAdapter.notifyDataSetChanged();
        }
        rvPumpView.setVisibility(View.VISIBLE);

        //Reopen the same details
        if (selectedPump != null) {
            // Finds the previously selected pump by id in the new event and selects that new
            // object, so the details show fresh values. If the pump is absent, selectedPump keeps
            // the old object and the panel is not updated. If ids repeat, each match calls
            // selectPump and the last one wins.
            for (PosPump pump: event.getPumps()) {
                if(pump.getPumpId().equals(selectedPump.getPumpId())) {
                    selectPump(pump);
                }
            }
        }

    }

    /**
     * Reached from a grid cell tap and from setupAdapters. The pump must be stored before
     * updateDetails runs, because updateDetails reads selectedPump throughout.
     */
    public void selectPump(PosPump pump) {
        selectedPump = pump;
        updateDetails();
    }

    /**
     * Null until a pump is selected. updateDetails and PumpTransactionViewAdapter.updateData both
     * dereference it, so they run only after a selection.
     */
    private PosPump selectedPump;

    /**
     * Requires a non-null selectedPump. Fills the text fields first, then the transaction list,
     * then the Authorize button and the reserve radios, all from that pump.
     */
    public void updateDetails() {

        llDetails.setVisibility(View.VISIBLE);

        // Pump Details
        tvPumpName.setText("Pump " + selectedPump.getPumpId());
        // The status is shown as the enum constant's name, e.g. NOZZLE_LIFTED.
        tvPumpStatus.setText(selectedPump.getPumpStatus().name());
        tvPumpCurrentVolume.setText(selectedPump.getCurrentVolume().toString());
        tvPumpCurrentAmount.setText(selectedPump.getCurrentAmount().toString());

        // Transactions cells
        if (transactionAdapter != null) {

            // Later calls filter the current event again for the newly selected pump. On the first
            // call, the constructor does the same filtering.
            transactionAdapter.updateData(MainActivity.getInstance().getPumpChangeEvent());
            transactionAdapter.notifyDataSetChanged();

        } else {
            transactionAdapter = new PumpTransactionViewAdapter(MainActivity.getInstance());
            rvTransactionsView.setAdapter(transactionAdapter);

            // The divider decoration is added only when the adapter is created, so repeated
            // selections do not stack decorations.
            rvTransactionsView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

            Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.grid_divider);
            int dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            rvTransactionsView.addItemDecoration(new DividerItemDecoration(divider, dividerWidth, 1));
        }

        // Authorise
        btnAuthorize.setVisibility(View.GONE);

        // The button is hidden first and shown only for NOZZLE_LIFTED, so a button shown for one
        // pump does not stay visible after another pump is selected.
        if (selectedPump.getPumpStatus() == PosPumpStatus.NOZZLE_LIFTED) {

            btnAuthorize.setVisibility(View.VISIBLE);
            btnAuthorize.setOnClickListener(view -> authorizePump());
        }

        // Reserve state
        rbOutdoor.setChecked(selectedPump.getReserveState() == PosPumpReserveState.OUTDOOR);
        // One radio is checked when the reserve state matches OUTDOOR, INDOOR or MIXED; any other
        // value leaves all three unchecked.
        rbIndoor.setChecked( selectedPump.getReserveState() == PosPumpReserveState.INDOOR);
        rbMixed.setChecked(  selectedPump.getReserveState() == PosPumpReserveState.MIXED);
        // Each listener passes its state's getVal() value. Every updateDetails call sets the
        // listeners again, replacing those from the previous pump.
        rbOutdoor.setOnClickListener((view) -> reservePump(PosPumpReserveState.OUTDOOR.getVal()));
        rbIndoor.setOnClickListener( (view) -> reservePump(PosPumpReserveState.INDOOR.getVal()));
        rbMixed.setOnClickListener(  (view) -> reservePump(PosPumpReserveState.MIXED.getVal()));

    }

    /*
     * Cell adapters
     */

    public class PumpViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        /**
         * The event is kept for its transactions, which are counted for the badges. pumps is the
         * event's pump list, and updateData replaces both together.
         */
        private PosPumpChangeEvent event;
        private List<PosPump> pumps;

        /**
         * pumpEvent must be non-null; setupAdapters constructs this adapter only after checking
         * that the event has pumps.
         */
        public PumpViewAdapter(Context context, PosPumpChangeEvent pumpEvent) {
            this.context = context;
            this.event = pumpEvent;
            this.pumps = pumpEvent.getPumps();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.pump_view_cell, viewGroup, false);
            return new PumpViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because onCreateViewHolder creates no other holder type.
            bindGrid((PumpViewHolder) holder, position);
        }

        /**
         * Fills one cell with the pump number, a status color, a transaction-count badge and a tap
         * listener. A position outside the pump list is left unbound.
         */
        private void bindGrid(PumpViewHolder holder, final int position) {
            //Display pump
            if (pumps != null && pumps.size() > position) {
                PosPump pump = pumps.get(position);

                holder.tvNumber.setText(String.valueOf(pump.getPumpId()));


                // Holders are recycled, so a badge bound for an earlier pump is removed before
                // deciding whether this pump needs one.
                if (holder.badgeView != null) {
                    holder.badgeView.unbind();
                }
                // Each listed status gets its own background color, and any status not listed
                // falls to the default color.
                switch (pump.getPumpStatus()) {
                    case NOZZLE_LIFTED:
                        holder.rlHolder.setBackgroundColor(Color.parseColor("#EA9C51"));
                        break;
                    case AUTHORIZED:
                        holder.rlHolder.setBackgroundColor(Color.parseColor("#FF757575"));
                        break;
                    case OFFLINE: //TODO: review offline state
                        holder.rlHolder.setBackgroundColor(Color.parseColor("#CACACA"));
                        break;
                    default:
                        holder.rlHolder.setBackgroundColor(Color.parseColor("#FF33B5E5"));
                }
                // Counts this pump's transactions by pump id across the whole event. For example,
                // transactions for pumps 2, 5 and 2 give a badge of 2 on pump 2 and 1 on pump 5. A
                // count of zero draws no badge.
                if (event.getTransactions() != null) {
                    int transactions = 0;
                    for (PosPumpTransaction transaction : event.getTransactions()) {
                        if (transaction.getPumpId().equals(pump.getPumpId()))
                            transactions++;
                    }
                    if (transactions > 0) {
                        // A square badge of size 25 by 25, placed at the top right and bound to
                        // rlHolder. It is kept on the holder so the next bind can unbind it.
                        holder.badgeView = BadgeFactory.createSquare(getActivity())
                                .setBadgeGravity(Gravity.RIGHT | Gravity.TOP)
                                .setBadgeCount(transactions)
                                .setWidthAndHeight(25, 25)
                                .bind(holder.rlHolder);
                    }
                }
                // The listener captures this pump object, so a tap selects the pump as it was when
                // the cell was bound.
                holder.rlHolder.setOnClickListener((view) -> selectPump(pump));
                holder.rlHolder.setTag(pump);
            }
        }

        @Override
        public int getItemCount() {
            return pumps.size();
        }

        /**
         * Replaces both the event and its pump list. The caller must then notify the adapter, as
         * setupAdapters does.
         */
        public void updateData(PosPumpChangeEvent pumpEvent) {
            this.event = pumpEvent;
            this.pumps = pumpEvent.getPumps();
        }

        /**
         * The matching ViewInjector sets rlHolder and tvNumber during construction; badgeView
         * stays null until a badge is first bound.
         */
        class PumpViewHolder extends RecyclerView.ViewHolder {
            View rlHolder;
            TextView tvNumber;
            BadgeView badgeView;

            public PumpViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }

    }

    /**
     * Lists the selected pump's transactions from the activity's pump change event, filtered in
     * updateData. Each row offers Pay or Unlock depending on its lock flag, plus Cancel, and each
     * of these goes through the outer dialog's actions.
     */
    public class PumpTransactionViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        /**
         * The list filtered for selectedPump; each updateData call builds a new list rather than
         * editing this one.
         */
        private List<PosPumpTransaction> transactions;

        public PumpTransactionViewAdapter(Context context) {
            this.context = context;
            // Filters in the constructor, so creating this adapter needs a selected pump, which
            // updateDetails provides.
            updateData(MainActivity.getInstance().getPumpChangeEvent());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.pump_view_transaction_list_item, viewGroup, false);
            return new PumpTransactionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindGrid((PumpTransactionViewHolder) holder, position);
        }

        /**
         * Rows whose product is not found in the local database are cleared and get no actions.
         * Any failure while binding is logged and the row is skipped.
         */
        private void bindGrid(PumpTransactionViewHolder holder, final int position) {

            if (transactions != null && transactions.size() > position) {
                PosPumpTransaction transaction = transactions.get(position);

                try {
                    Product product = DbAPI.getProduct(String.valueOf(transaction.getProductId()));

                    if (product != null) {
                        holder.tvTransactionNumber.setText("Transaction " + transaction.getFillSeq()) ;
                        holder.tvTransactionProduct.setText(product.getName());
                        // The price comes from the product record. Volume and amount come from the
                        // transaction and are wrapped with Decimal.make for display.
                        holder.tvTransactionPrice.setText(product.getPrice().toString());
                        holder.tvTransactionVolume.setText(Decimal.make(transaction.getVolume()).toString());
                        holder.tvTransactionAmount.setText(Decimal.make(transaction.getAmount()).toString());
                        // Formats day, month, four-digit year, hours and minutes in the default
                        // locale, with a new SimpleDateFormat made for each row.
                        holder.tvTransactionDate.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(transaction.getDate()));

                        // Locked rows offer Unlock instead of Pay. Both visibilities are set on
                        // every bind because holders are recycled.
                        if (transaction.getLocked()) {
                            holder.btnTransactionPay.setVisibility(View.GONE);
                            holder.btnTransactionUnlock.setVisibility(View.VISIBLE);
                            holder.btnTransactionUnlock.setOnClickListener(view -> {
                                // The warning text and the confirmed unlock both read the
                                // transaction through getItem(position) at click time, not the
                                // object captured at bind.
                                new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(R.string.are_you_sure)

                                    .setContentText(getString(R.string.transaction_will_be_unlocked, String.valueOf(getItem(position).getFillSeq())))

                                    .setConfirmText(getActivity().getString(R.string.yes))
                                    .setConfirmButtonBackgroundColor(getActivity().getResources().getColor(R.color.red))
                                    .setConfirmClickListener(sDialog -> {
                                        // The unlock starts before the alert animates away, and
                                        // its refresh arrives later on the main thread.
                                        unlockTransaction(getItem(position).getFillSeq());
                                        sDialog.dismissWithAnimation();

                                    })

                                    .setCancelText(getActivity().getString(R.string.cancel))
                                    .setCancelButtonBackgroundColor(getActivity().getResources().getColor(R.color.Color_LightGrey))
                                    .setCancelClickListener(SweetAlertDialog::dismissWithAnimation)

                                    .show();});

                        } else {
                            holder.btnTransactionPay.setVisibility(View.VISIBLE);
                            holder.btnTransactionUnlock.setVisibility(View.GONE);
                            holder.btnTransactionPay.setOnClickListener(view -> {
                                // The dialog is dismissed before the cart check, so the empty-cart
                                // warning appears without the pump dialog behind it.
                                getDialog().dismiss();
                                Cart cart = Cart.INSTANCE;

                                // A transaction can join only a cart whose orders have no lines.
                                // Otherwise the user is warned and nothing is locked or added.
                                if (cart.hasOrdersWithLines()) {
                                    new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText(getString(R.string.cart_not_empty))
                                        .setContentText(getString(R.string.transaction_can_be_added_only_to_empty_cart))
                                        .setCancelText(getActivity().getString(R.string.ok))
                                        .setCancelButtonBackgroundColor(getActivity().getResources().getColor(R.color.Color_LightGrey))
                                        .setCancelClickListener(SweetAlertDialog::dismissWithAnimation)
                                        .show();
                                } else {

                                    // create a new order if necessary
                                    if (!cart.hasActiveOrder()) {
                                        // Makes sure cart.getOrder() returns an order that can
                                        // receive the fill sequence below.
                                        cart.createNewEmptyOrderInCart();
                                    }

                                    // lock transaction
                                    lockTransaction(getItem(position).getFillSeq());

                                    // attach the fill sequence to the order
                                    cart.getOrder().setFillSeq(getItem(position).getFillSeq());

                                    //Add product to cart
                                    String id = String.valueOf(getItem(position).getProductId());
                                    // The product is reloaded by id, online or from the offline
                                    // store depending on workOnline. addProductToCart then runs
                                    // from the loader callback, with the transaction volume as the
                                    // quantity.
                                    if (MainActivity.getInstance().workOnline())
                                        new ProductLoadByIDAsync((loadedProduct) -> addProductToCart(loadedProduct, Decimal.make(getItem(position).getVolume()))).execute(id);
                                    else
                                        new ProductLoadByIDOfflineAsync((loadedProduct) -> addProductToCart(loadedProduct, Decimal.make(getItem(position).getVolume()))).execute(id);
                                }
                            });
                        }

                        // Cancel is offered on both locked and unlocked rows, behind a
                        // confirmation.
                        holder.btnTransactionCancel.setOnClickListener(view -> {
                            new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(R.string.are_you_sure)

                                .setContentText(getString(R.string.transaction_will_be_deleted, String.valueOf(getItem(position).getFillSeq())))

                                .setConfirmText(getActivity().getString(R.string.yes))
                                .setConfirmButtonBackgroundColor(getActivity().getResources().getColor(R.color.red))
                                .setConfirmClickListener(sDialog -> {
                                    cancelTransaction(getItem(position).getFillSeq());
                                    sDialog.dismissWithAnimation();
                                })

                                .setCancelText(getActivity().getString(R.string.cancel))
                                .setCancelButtonBackgroundColor(getActivity().getResources().getColor(R.color.Color_LightGrey))
                                .setCancelClickListener(SweetAlertDialog::dismissWithAnimation)

                                .show();
                        });

                        holder.tvTransactionNumber.setTag(transaction);
                    } else {
                        // With no local product, only the number is shown and all three buttons
                        // lose their listeners, so a recycled row cannot act on an earlier
                        // transaction. Button visibility is left as it was.
                        holder.tvTransactionNumber.setText("Transaction " + transaction.getFillSeq());
                        holder.tvTransactionProduct.setText("");
                        holder.tvTransactionPrice.setText("");
                        holder.tvTransactionVolume.setText("");
                        holder.tvTransactionAmount.setText("");
                        holder.tvTransactionDate.setText("");
                        holder.btnTransactionPay.setOnClickListener(null);
                        holder.btnTransactionUnlock.setOnClickListener(null);
                        holder.btnTransactionCancel.setOnClickListener(null);
                        holder.tvTransactionNumber.setTag(transaction);
                    }
                } catch (Exception e) {
                    L.e(e);
                }
            }
        }

        @Override
        public int getItemCount() {
            return transactions.size();
        }

        /**
         * Returns null when the list is null or the position is not below its size. The click
         * handlers call this with the position the row was bound at.
         */
        public PosPumpTransaction getItem(int position) {
            PosPumpTransaction r = null;
            if (transactions != null && transactions.size() > position) {
                r = transactions.get(position);
            }
            return r;
        }

        /**
         * The matching ViewInjector assigns these fields when the holder is constructed.
         */
        class PumpTransactionViewHolder extends RecyclerView.ViewHolder {
            TextView tvTransactionNumber;
            TextView tvTransactionAmount;
            TextView tvTransactionProduct;
            TextView tvTransactionVolume;
            TextView tvTransactionPrice;
            TextView tvTransactionDate;
            Button btnTransactionCancel;
            Button btnTransactionPay;
            Button btnTransactionUnlock;
            public PumpTransactionViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }

        /**
         * Adds one line for the product to the current order, creating the order if there is none,
         * and sets the line's quantity to the fuel volume. For example, a fill of 25.40 gives a
         * quantity of 25.40, whatever addOrderLine set first.
         */
        private void addProductToCart(Product product, Decimal volume) {
            L.d("Qty = " + volume);
            Cart cart = Cart.INSTANCE;

            if (cart.getOrder() == null) {
                cart.createNewEmptyOrderInCart();
            }

            // The quantity that addOrderLine set is logged, then replaced by the volume.
            OrderLine line = cart.getOrder().addOrderLine(product, true);
            L.d("Line Qty = " + line.getQuantity());
            line.setQuantity(volume);
            L.d("Added Qty = " + line.getQuantity());

            // The line-added event is raised before the order is saved. A save failure is only
            // logged, and the cart is still refreshed.
            EventAPI.orderLineEvent(PosEventAction.LINE_ADDED, cart.getOrder(), line);

            try {
                DbAPI.saveOrUpdate(cart.getOrder());
            } catch (Exception e) {
                L.e(e);
            }
            MainActivity.getInstance().getCartFragment().refreshCart();
        }

        /**
         * Keeps only the transactions whose pump id equals the selected pump's. A null transaction
         * list gives no rows; selectedPump must be non-null. Example: transactions for pumps
         * 1, 2 and 1 with pump 1 selected leave two rows.
         */
        public void updateData(PosPumpChangeEvent event) {
            transactions = new ArrayList<>();
            if (event.getTransactions() == null) return;

            for (PosPumpTransaction transaction : event.getTransactions()) {
                if (transaction.getPumpId().equals(selectedPump.getPumpId())) transactions.add(transaction);
            }
        }
    }

    /**
     * Rebuilds from the activity's current pump change event only while connected; without a
     * connection nothing on screen changes. Each action calls this once its background work has
     * emitted.
     */
    public void fullRefresh() {

        if (MainActivity.getInstance().isConnected()) {
            setupAdapters();
        }
    }
}
