/*
 * Lists one customer's parked orders and lets the user either open a single order or merge them
 * all into one order in the cart. newInstance packs the order pointers and the customer name into
 * the arguments, and onViewCreated reads them back, builds the list and decides whether to offer
 * the merge button. Tapping a row goes to onOrderClick, which checks the order's lock on the
 * server when online and then opens it through loadOrder. Both the merge and the lock lookup run
 * on an io thread and deliver their results on the main thread, where the views, the cart and
 * MainActivity are touched.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLock;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.activity.util.MainTopBarMenu;
import no.obsavik.mobile.pos.ui.adapter.CustomerOrdersAdapter;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CustomerParkedOrdersFragment extends Fragment implements CustomerOrdersAdapter.OnCustomerOrderClickListener {

    /**
     * Null until ButterKnife.inject runs in onViewCreated, like the other two view fields.
     */
    RecyclerView ordersList;

    Button btnMerge;

    ProgressBar mergeProgressBar;

    public static Fragment newInstance(String customerName, List<OrderPointer> orders) {
        Fragment fragment = new CustomerParkedOrdersFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        // The pointers are put into a new ArrayList so the Bundle gets a Serializable list; a null
        // orders argument throws here.
        bundle.putSerializable("ARG_ORDERS", new ArrayList<>(orders));
        bundle.putString("ARG_CUSTOMER", customerName);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_customer_parked_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before any use of ordersList, btnMerge or mergeProgressBar, which are null
        // until bound.
        ButterKnife.inject(this, view);

        // The cast is unchecked; the list is only present when the fragment was built through
        // newInstance.
        List<OrderPointer> orders = (List<OrderPointer>) getArguments().getSerializable("ARG_ORDERS");
        String customerName = getArguments().getString("ARG_CUSTOMER");

        ordersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Passing this fragment as the listener routes row taps to onOrderClick.
        ordersList.setAdapter(new CustomerOrdersAdapter(getActivity(), orders, this));

        // Merge is offered only if there is at least one order, none of them is locked, the cart
        // holds no order with lines and the customer name is not empty. Example: with three
        // pointers where the second is held by another salesperson, the loop stops at the second
        // and the button is not made visible.
        boolean toShowMerge = orders != null && !orders.isEmpty();
        if(toShowMerge) {
            for(OrderPointer pointer : orders) {
                    if(isLocked(pointer)) {
                        toShowMerge = false;
                        break;
                    }
            }
            if(toShowMerge) {
                // A successful merge deletes the cart's current order in onNext, so merging is
                // blocked while the cart has lines.
                toShowMerge = !Cart.INSTANCE.hasOrdersWithLines();
            }
        }

        if(toShowMerge && !TextUtils.isEmpty(customerName)) {
            btnMerge.setVisibility(View.VISIBLE);
            // Hiding the button while the progress bar shows keeps the merge from being started
            // twice; both are swapped back on an error or a null result.
            btnMerge.setOnClickListener(view1 -> {
                btnMerge.setVisibility(View.GONE);
                mergeProgressBar.setVisibility(View.VISIBLE);

                Observable.create(new Observable.OnSubscribe<Order>() {
                    @Override
                    public void call(Subscriber<? super Order> subscriber) {
                        try {
                            Order mergedOrder = null;
                            // Connected and parking on the server gives a server merge; parking
                            // locally gives a database merge. Offline while parking on the server
                            // matches neither branch, so mergedOrder stays null and onNext just
                            // restores the button.
                            if (MainActivity.getInstance().isConnected() && AppConfig.getState().isParkOnServer()) {
                                mergedOrder = Server.getInstance().getCartService()
                                        .mergeCustomerOrders(customerName, orders).execute().body();
                                // The local copies of the merged orders are deleted only when the
                                // server returned a merged order.
                                if(mergedOrder != null) {
                                    for (OrderPointer pointer: orders) {
                                       DbAPI.deleteOrder(pointer.shopId, pointer.uuid);
                                    }
                                }
                            } else if(!AppConfig.getState().isParkOnServer()) {
                                AccountManager accountManager = AccountManager.INSTANCE;
                                // The saved POS id falls back to an empty string when no POS is
                                // saved.
                                mergedOrder = DbAPI.mergeParkedOrders(
                                        accountManager.getAccount().getShopId(),
                                        accountManager.getSavedPos() != null ? accountManager.getSavedPos().getId() : "",
                                        customerName,
                                        orders
                                );
                            }
                            // onNext is called even with a null order, so the observer, not
                            // onError, handles the "nothing merged" case.
                            subscriber.onNext(mergedOrder);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            // Any failure, from the network call or from the database, ends up in
                            // onError on the main thread.
                            subscriber.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Order>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                L.e(e);
                                // The button comes back so the user can retry after the error
                                // toast.
                                mergeProgressBar.setVisibility(View.GONE);
                                btnMerge.setVisibility(View.VISIBLE);
                                Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onNext(Order mergedOrder) {
                                if(mergedOrder != null) {

                                    try {
                                      // The cart's existing order is removed before the merged one
                                      // is saved and loaded. A failure in this block is only
                                      // printed, and loading the merged order still goes ahead.
                                      if(Cart.INSTANCE.getOrder() != null) {
                                          Cart.INSTANCE.deleteOrder(false);
                                      }
                                      DbAPI.saveOrUpdate(mergedOrder);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Puts the merged order into the cart through the same path
                                    // used when an order is loaded by id.
                                    MainActivity.getInstance().getServerCallMethods().orderLoadByIDAsyncPostExecute(mergedOrder);

                                    // The parent fragment, when present, is expected to be a
                                    // DialogFragment; it is only dismissed while still added.
                                    DialogFragment parent = (DialogFragment) getParentFragment();
                                    if (parent != null && parent.isAdded()) {
                                        parent.dismiss();
                                    }

                                    // The cart is refreshed last, after the new order has been
                                    // loaded and the dialog closed.
                                    MainActivity.getInstance().getCartFragment().refreshCart();
                                } else {
                                    mergeProgressBar.setVisibility(View.GONE);
                                    btnMerge.setVisibility(View.VISIBLE);
                                }
                            }
                        });
            });
        }
    }


    @Override
    public void onOrderClick(OrderPointer pointer) {
        // Nothing happens for a null pointer or while the cart or numpad-scan fragment is not
        // available.
        if(pointer != null && MainActivity.getInstance().getCartFragment()!=null && MainActivity.getInstance().getNumpadScanFragment() != null) {
            // The parent dialog closes before the lock check, so any confirmation dialog or toast
            // appears over the main activity.
            DialogFragment parent = (DialogFragment) getParentFragment();
            if (parent != null && parent.isAdded()) {
                parent.dismiss();
            }

            // Online, the current lock is fetched from the server and written into the pointer
            // before isLocked is asked, replacing whatever lock the list was built with. Offline,
            // the order is opened without a lock check.
            if(MainActivity.getInstance().isConnected()) {
                Observable.create(new Observable.OnSubscribe<OrderLock>() {
                    @Override
                    public void call(Subscriber<? super OrderLock> subscriber) {
                        try {
                            subscriber.onNext(Server.getInstance().getCartService().loadOrderLock(pointer.uuid).execute().body());
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OrderLock>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // A failed lock lookup is only logged and the order is not opened.
                        L.e(e);
                    }

                    @Override
                    public void onNext(OrderLock orderLock) {
                        // No lock returned by the server is treated as unlocked.
                        if(orderLock != null) {
                            pointer.lockedSalespersonId = orderLock.getSalespersonId();
                            pointer.lockedSalespersonName = orderLock.getSalespersonName();
                            pointer.lockedDeviceId = orderLock.getDeviceId();
                            pointer.lockedDate = orderLock.getDate();

                            if (isLocked(pointer)) {
                                String employeeType = AccountManager.INSTANCE.getAccount().getEmployeeType();
                                // Managers and assistant managers may open a locked order after
                                // confirming a warning that names the lock holder; any other
                                // employee type only gets a toast naming the holder.
                                if (employeeType.equals(Account.MANAGER) || employeeType.equals(Account.ASSISTANT_MANAGER)) {

                                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
                                    builder.setTitle(R.string.are_you_sure);
                                    String message = MainActivity.getInstance().getString(R.string.order_locked_with_warning, pointer.lockedSalespersonName);
                                    builder.setMessage(message);
                                    builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                        // Repeats the steps of loadOrder, then also moves to the
                                        // previous page when this fragment is still added and the
                                        // screen layout is normal.
                                        if ((MainActivity.getInstance().isConnected() && AppConfig.getState().isParkOnServer()) || AppConfig.getState().isWorkshop()) {
                                            if (MainActivity.getInstance().isConnected()) {
                                                MainActivity.getInstance().getServerCallMethods().loadOrderByUUID(pointer.uuid);
                                            } else {
                                                Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Order order = DbAPI.getOrder(pointer.uuid);
                                            if (order != null && order.getType() != null && order.getType().equals("O")) {
                                                Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
                                            } else if (order != null) {
                                                Account account = AccountManager.INSTANCE.isOrderOpened(order.getUuid());
                                                if (account == null) {
                                                    MainActivity.getInstance().getServerCallMethods().orderLoadByIDAsyncPostExecute(order);
                                                } else {
                                                    String lockedWarning = MainActivity.getInstance().getString(R.string.order_locked_with_warning, account.getName());
                                                    Toast.makeText(ObsavikPOSApplication.getContext(), lockedWarning, Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                MainActivity.getInstance().getServerCallMethods().orderLoadByIDAsyncPostExecute(order);
                                            }
                                        }
                                        MainTopBarMenu.getInstance().toggleDefaultView();
                                        if (CustomerParkedOrdersFragment.this.isAdded() && Utilities.isScreenLayoutNormal()) {
                                            MainActivity.getInstance().onClickSwitchPagePrev();
                                        }
                                    }).setNegativeButton(android.R.string.no, (dialog, which) -> {
                                    });
                                    builder.create().show();
                                } else {
                                    Toast.makeText(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.order_locked, pointer.lockedSalespersonName), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // The lock is held by this user on this device, or has no device
                                // id, so the order opens directly.
                                loadOrder(pointer.uuid);
                            }
                        } else {
                            loadOrder(pointer.uuid);
                        }
                    }
                });
            } else {
                loadOrder(pointer.uuid);
            }
        }
    }

    /**
     * Opens an order by uuid from the server when online and parking on the server, or in workshop
     * mode; workshop mode while offline only shows a no-internet toast. Otherwise the order comes
     * from the local database. Example: offline, not in workshop mode, parking on the server, the
     * first test fails and the local database is used.
     */
    private void loadOrder(String uuid) {
        if((MainActivity.getInstance().isConnected() && AppConfig.getState().isParkOnServer()) || AppConfig.getState().isWorkshop()) {
            if(MainActivity.getInstance().isConnected()) {
                MainActivity.getInstance().getServerCallMethods().loadOrderByUUID(uuid);
            } else {
                Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        } else {
            Order order = DbAPI.getOrder(uuid);
            // A local order whose type is "O" is refused with a generic error.
            if(order != null && order.getType() != null && order.getType().equals("O")) {
                Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
            } else if(order != null) {
                // A non-null result means another account has this order open; the warning names
                // that account and the order is not loaded.
                Account account = AccountManager.INSTANCE.isOrderOpened(order.getUuid());
                if (account == null) {
                    MainActivity.getInstance().getServerCallMethods().orderLoadByIDAsyncPostExecute(order);
                } else {
                    String lockedWarning = MainActivity.getInstance().getString(R.string.order_locked_with_warning, account.getName());
                    Toast.makeText(ObsavikPOSApplication.getContext(), lockedWarning, Toast.LENGTH_LONG).show();
                }
            } else {
                MainActivity.getInstance().getServerCallMethods().orderLoadByIDAsyncPostExecute(order);
            }
        }
        // The top bar goes back to its default view whichever branch ran above.
        MainTopBarMenu.getInstance().toggleDefaultView();
    }

    // Locked when held by another salesperson or on another device
    public boolean isLocked(OrderPointer pointer) {
        // A null lockedSalespersonId means unlocked; once it is set, lockedDeviceId is read as
        // well, and a lock with no device id does not count as held on another device.
        return pointer.lockedSalespersonId != null && (!pointer.lockedSalespersonId.equals(AccountManager.INSTANCE.getAccount().getUserId()) || (pointer.lockedDeviceId != null && !pointer.lockedDeviceId.equals(Utilities.getDeviceId())));
    }
}
