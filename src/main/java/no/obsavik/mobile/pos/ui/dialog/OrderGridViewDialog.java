/*
 * Shows a non-cancelable dialog that lists orders in a grid. Open orders can be long-pressed to
 * start a drag handled by OrderGridItemOnDragListener, and locked or read-only orders are shown
 * grey. The static show method blocks a second dialog through isRunning, then either reuses an
 * already added fragment found by tag and gives it the new list, or adds a new fragment.
 * onCreateDialog inflates the layout, builds the grid and takes the account lock. The inner
 * adapter reads the dialog's orders field directly, and the drag callback writes that list to the
 * cart and rebuilds the adapter. The close button releases the lock, clears isRunning and
 * dismisses the dialog.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.OrderGridItemOnDragListener;
import no.obsavik.mobile.pos.ui.adapter.utils.OrderGridItemPassObject;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.ui.widget.DividerItemDecoration;

import org.apache.commons.lang3.StringUtils;

public class OrderGridViewDialog extends DialogFragment {

    /**
     * Set under lock by show and cleared by the close button or a failed show, so dismissing the
     * dialog any other way leaves later show calls returning null.
     */
    public static boolean isRunning = false;
    /**
     * Guards the check-and-set of isRunning in show, so two concurrent calls cannot both pass.
     */
    private static final Object lock = new Object();

    /**
     * Shared with the adapter: bindGrid and getItemCount read this field, so replacing it through
     * setOrders changes what the grid shows after the next rebind.
     */
    private List<Order> orders;
    /**
     * The cell view currently highlighted by a long press, kept so that the next long press on
     * another cell can restore its color.
     */
    private View selectedOrderHolder = null;

    @InjectView(R.id.rvOrderView)
    RecyclerView rvOrderView;
    @InjectView(R.id.button_close)
    Button btnClose;
    private OrderGridViewAdapter orderAdapter;
    private Order selectedOrder;
    private Integer selectedPosition;

    /**
     * Used when the framework recreates the fragment; orders is then null, so setupAdapters hides
     * the grid.
     */
    public OrderGridViewDialog() {
    }

    private OrderGridViewDialog(final List<Order> orders){
        this.orders = orders;
    }

    /**
     * Returns null without doing anything while isRunning is set; otherwise returns the reused or
     * newly added fragment, or null if adding failed.
     */
    public static OrderGridViewDialog show(FragmentManager fragmentManager, final List<Order> orders) {
        synchronized (lock) {
            if (isRunning) {
                return null;
            }
            isRunning = true;
        }

        OrderGridViewDialog dialogFragment = null;
        try {
            Fragment orderGridViewDialogFragment = fragmentManager.findFragmentByTag("OrderGridViewDialog");
            // A fragment already attached under this tag is reused and given the new list instead
            // of a second one being added.
            if (orderGridViewDialogFragment != null && orderGridViewDialogFragment.isAdded()) {
                dialogFragment = (OrderGridViewDialog) orderGridViewDialogFragment;
                dialogFragment.setupAdapters(orders);
            } else {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                dialogFragment = new OrderGridViewDialog(orders);
                fragmentTransaction.add(dialogFragment, "OrderGridViewDialog");
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            // isRunning is cleared after a failure here, so a later call can open the dialog.
            synchronized (lock) {
                isRunning = false;
            }
            e.printStackTrace();
        }
        return dialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflates through MainActivity's single instance rather than getActivity(), so that
        // instance must exist when the dialog is created.
        LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();
        View view = inflater.inflate(R.layout.order_grid_view_dialog, null);

        ButterKnife.inject(this, view);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getColumnCount());
        rvOrderView.setLayoutManager(layoutManager);
        Drawable verticalDivider = ContextCompat.getDrawable(getActivity(), R.drawable.grid_divider);
        // Converts the divider size from dp to pixels; for example, 4 dp at a density of 2.0 gives
        // 8 px.
        int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getDividerSize(), getResources().getDisplayMetrics());
        // Two decorations are added, one with the last argument 1 and one with 0, both using the
        // same drawable and spacing.
        rvOrderView.addItemDecoration(new DividerItemDecoration(verticalDivider, spacingInPixels, 1));
        rvOrderView.addItemDecoration(new DividerItemDecoration(verticalDivider, spacingInPixels, 0));
        setupAdapters(orders);

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
        builder.setView(view);
        builder.setCancelable(false);
        // Held for the dialog's lifetime; only the close button listener releases it.
        AccountManager.INSTANCE.lock();

        Dialog dialog = builder.create();
        // Cancelation is turned off on the builder, the dialog and the fragment, so back presses
        // and outside touches cannot dismiss it and bypass the lock release.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // On normal-size screens the dialog fills the whole screen; on others it is a centered
            // window sized to its content.
            if (Utilities.isScreenLayoutNormal()) {
                // enter full screen
                final Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            } else {
                // on larger screens the dialog takes a share of the screen width
                final double percentageWidth = 0.6;
                // For example, a screen 1080 px wide gives a dialog 648 px wide.
                final int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * percentageWidth);

                // set the calculated width and a wrap content height
                getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                // center the dialog on the screen
                getDialog().getWindow().setGravity(Gravity.CENTER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Order matters: the lock is released and isRunning cleared before dismissal, so a later
        // show call can open a new dialog.
        btnClose.setOnClickListener((view) -> {
            AccountManager.INSTANCE.releaseLock();
            isRunning = false;
            getDialog().dismiss();
        });

        // Installed on every start, after the window has been sized.
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * Synchronized on this dialog because both show and the drag callback call it. It stores the
     * list first so the new adapter binds from it, and it builds a fresh adapter on each call.
     */
    private synchronized void setupAdapters(final List<Order> orders) {
        setOrders(orders);
        // A null MainActivity instance or an empty or null list hides the grid but keeps its space
        // in the layout.
        if (MainActivity.getInstance() == null || orders == null || orders.isEmpty()) {
            rvOrderView.setVisibility(View.INVISIBLE);
        } else {
            orderAdapter = new OrderGridViewAdapter(MainActivity.getInstance());
            rvOrderView.setAdapter(orderAdapter);
            orderAdapter.notifyDataSetChanged();
            rvOrderView.setVisibility(View.VISIBLE);
        }
    }

    private int getDividerSize(){
        // Divider size in dp: 4 on normal screens, 12 otherwise.
        return Utilities.isScreenLayoutNormal() ? 4 : 12;
    }

    private int getColumnCount(){
        // Grid columns: 2 on normal screens, 3 otherwise.
        return Utilities.isScreenLayoutNormal() ? 2 : 3;
    }

    public void setOrders(List<Order> orders){
        this.orders = orders;
    }

    /**
     * An inner class so that bindGrid and getItemCount can read the dialog's current orders and
     * selection fields.
     */
    public class OrderGridViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final private Context context;

        public OrderGridViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.order_grid_view_cell, parent, false);
            return new OrderGridViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindGrid((OrderGridViewHolder) holder, position);
        }

        class OrderGridViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.llHolder)
            View llHolder;

            @InjectView(R.id.tvNumber)
            TextView tvNumber;

            @InjectView(R.id.tvAmount)
            TextView tvAmount;

            @InjectView(R.id.tvCustomerName)
            TextView tvCustomerName;

            public OrderGridViewHolder(View view) {
                super(view);
                ButterKnife.inject(this, view);
            }
        }

        /**
         * Fills one cell from orders at the given position and skips positions beyond the list,
         * which can happen if the list shrank before a rebind.
         */
        private void bindGrid(OrderGridViewHolder mainGridHolder, int position){

            if(orders == null || (orders.size() <= (position))){
                return;
            }


            final Order order = orders.get(position);
            mainGridHolder.llHolder.setBackgroundColor(Color.parseColor("#ff33b5e5"));
            // Numbers cells from 1, so position 0 shows "1".
            mainGridHolder.tvNumber.setText(String.valueOf(position + 1));
            mainGridHolder.tvAmount.setText(Utilities.formatCurrency(order.getAmount(true)));
            mainGridHolder.tvCustomerName.setText(order.getCustomer() != null ? order.getCustomer().getName():"");
            // Holders are recycled, so listeners left over from a previous order are removed
            // before this cell's own listeners are set.
            mainGridHolder.llHolder.setOnDragListener(null);
            mainGridHolder.llHolder.setOnLongClickListener(null);
            // Only orders with a blank lockedBy and not read-only get drag and long-press
            // handling; all others get the grey background and no listeners.
            if(!StringUtils.isNotBlank(order.getLockedBy()) && !order.isReadonly()){

                // The callback ignores isSuccess: it pushes the list to the cart, refreshes the
                // cart view and rebuilds this grid's adapter.
                mainGridHolder.llHolder.setOnDragListener(new OrderGridItemOnDragListener(orders, (isSuccess) -> {
                    Cart.INSTANCE.setOrders(orders);
                    MainActivity.getInstance().getCartFragment().refreshCart();
                    setupAdapters(orders);
                }));

                mainGridHolder.llHolder.setOnLongClickListener((view) -> {
                    try {

                        // The tag is the order set at the end of bindGrid for this cell.
                        Order base = (Order) view.getTag();

                        // Scans the list with equals and keeps the last match; it stays -1 if the
                        // order is not found.
                        Integer selectedPosition = -1;
                        int tmp = 0;
                        for (Order o : orders) {
                            if (o.equals(base)) {
                                selectedPosition = tmp;
                            }
                            tmp++;
                        }

                        // Restores the default color of the previously highlighted cell, unless
                        // the same cell is pressed again.
                        if (selectedOrder != null && selectedOrderHolder != null && selectedOrderHolder != view) {
                            selectedOrderHolder.setBackgroundColor(Color.parseColor("#ff33b5e5"));
                        }

                        view.setBackgroundColor(Color.parseColor("#feda5f"));

                        OrderGridViewDialog.this.selectedPosition = selectedPosition;
                        selectedOrder = base;
                        selectedOrderHolder = view;

                        // Carries the view, the order and the position captured when the cell was
                        // bound, not the index just found by the scan.
                        final OrderGridItemPassObject orderGridItemPassObject = new OrderGridItemPassObject(view, base, position);
                        // The clip data is empty; the drop target receives the order through the
                        // local state object.
                        ClipData data = ClipData.newPlainText("", "");
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                        view.startDrag(data, shadowBuilder, orderGridItemPassObject, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Returning true consumes the long click, even when starting the drag threw.
                    return true;
                });
            } else {
                mainGridHolder.llHolder.setBackgroundColor(Color.parseColor("#cccccc"));
            }

            // Set after the listeners, but before any long press can happen, so the long-press
            // handler always finds this cell's current order.
            mainGridHolder.llHolder.setTag(order);
        }

        @Override
        public int getItemCount() {
            // Only called once an adapter has been set, which setupAdapters does only for a
            // non-null, non-empty list.
            return orders.size();
        }

    }
}
