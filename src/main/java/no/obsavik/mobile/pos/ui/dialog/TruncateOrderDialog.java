/*
 * Lists orders stored as truncated and lets the user restore one into the cart. onCreateView
 * inflates the layout, binds the four view fields through ButterKnife, hides the progress bar,
 * empty text and header, attaches a confirm-then-restore click handler and starts the load. The
 * load reads DbAPI on an IO thread and hands the list to refreshAdapter on the main thread, which
 * switches between the list views and the empty message. Restoring puts the chosen order into the
 * shared Cart, saves it with DbAPI, deletes the truncated record by uuid and closes both dialogs.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.Date;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.TruncateOrderListAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TruncateOrderDialog extends DialogFragment {

    ProgressBar progressBar;

    TextView noOrdersAvailable;

    LinearLayout listHeader;

    ListView orderList;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.truncate_order_dialog, container, false);

        // Must run before initialiseViews and the listener setup, because both read fields that
        // only the injector fills; without it they would be null.
        ButterKnife.inject(this, root);

        initialiseViews();

        orderList.setOnItemClickListener((parent, view, position, id) -> {

            new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Restore Order")
                .setContentText(getString(R.string.are_you_sure))
                .setConfirmText(getString(R.string.yes))
                .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                .setConfirmClickListener(sweetAlertDialog -> {

                    // The tapped row is selected first, then read back as an Order, so the cast
                    // relies on the adapter holding Order items.
                    parent.setSelection(position);

                    Order order = (Order) parent.getItemAtPosition(position);
                    // The restored order gets the current time as its date, not the time it was
                    // truncated.
                    order.setDate(new Date());

                    // The selected index is reset to 0 before the order is placed in the cart, and
                    // the cart's orders are moved to a new account only after that.
                    Cart.INSTANCE.setSelectedOrderIndex(0);
                    Cart.INSTANCE.setOrder(order);
                    Cart.INSTANCE.setCartOrdersToNewAccount();
                    // deleteTruncateOrder only runs when saveOrder did not throw; any failure is
                    // logged and shown as a generic toast, but the cart already holds the order
                    // and both dialogs still close below.
                    try {
                        DbAPI.saveOrder(order);
                        DbAPI.deleteTruncateOrder(order.getUuid());
                    } catch (Exception e) {
                        L.e(e);
                        Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_SHORT).show();
                    }

                    sweetAlertDialog.dismissWithAnimation();
                    // getDialog is null when the fragment is not shown as a dialog, so it is
                    // checked before dismissing.
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                })
                .setCancelText(getActivity().getString(R.string.cancel))
                .setCancelButtonBackgroundColor(getActivity().getResources().getColor(R.color.Color_LightGrey))
                .setCancelClickListener(sweetAlertDialog -> sweetAlertDialog.dismissWithAnimation()).show();
        });

        // Started last, once the views are bound, because its callback writes to them.
        loadTruncatedOrders();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any failure while setting the title or sizing is printed and swallowed, so onStart still
        // reaches the interceptor call below.
        try {
            Dialog d = getDialog();
            d.setTitle(R.string.truncated_orders);

            // On larger screens the dialog takes 80% of the screen width
            if (!Utilities.isScreenLayoutNormal())
            {
                try {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    double s = 0.8;
                    // For example, a 1200 pixel wide screen gives a dialog 960 pixels wide; height
                    // follows the content.
                    int width = (int) (metrics.widthPixels*s);
                    getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                catch(Exception e) { e.printStackTrace(); }
            }

        }
        catch(Exception e) { e.printStackTrace(); }

        // Kept outside the try block so the window is wrapped even when titling or sizing failed.
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private void initialiseViews() {
        _DialogUtils.setVisibility(View.GONE, progressBar, noOrdersAvailable, listHeader);
    }

    private void loadTruncatedOrders() {

        // The database read runs on Schedulers.io() and the result is delivered on the main
        // thread, since refreshAdapter changes views; the empty onError drops failures, leaving
        // the views as initialiseViews set them.
        Observable.<List<Order>>create(observable -> {
            try {
                List<Order> truncatedOrders = DbAPI.getTruncatedOrders();

                observable.onNext(truncatedOrders);
                observable.onCompleted();
            } catch (Exception e) {
                observable.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Order>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<Order> truncatedOrders) {
                refreshAdapter(truncatedOrders);
            }
        });

    }

    public void refreshAdapter(List<Order> truncateList) {
        // The progress bar is hidden whichever branch follows.
        progressBar.setVisibility(View.GONE);
        // With three orders the list views are shown and a new adapter is set over the list; with
        // none only the no-orders text is shown.
        if (truncateList.size() > 0) {
            showFoundOrdersViews();
            if (truncateList.size() > 0) {
                TruncateOrderListAdapter adapter = new TruncateOrderListAdapter(MainActivity.getInstance(), 0, truncateList);
                orderList.setAdapter(adapter);
            } else {
                showFoundNoOrdersViews();
                Toast.makeText(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.found_no_orders), Toast.LENGTH_SHORT).show();
            }
        } else {
            showFoundNoOrdersViews();
        }
    }

    /**
     * This and showFoundNoOrdersViews each set all four views, so either state can replace the
     * other without leftovers.
     */
    private void showFoundOrdersViews() {
        _DialogUtils.setVisibility(View.GONE, progressBar, noOrdersAvailable);
        _DialogUtils.setVisibility(View.VISIBLE, listHeader);
        orderList.setVisibility(View.VISIBLE);
    }

    private void showFoundNoOrdersViews() {
        _DialogUtils.setVisibility(View.VISIBLE, noOrdersAvailable);
        _DialogUtils.setVisibility(View.GONE, progressBar, listHeader);
        orderList.setVisibility(View.GONE);
    }
}
