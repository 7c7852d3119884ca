/*
 * Shows a full-screen dialog that divides the cart's active order into up to orderxMax split
 * orders. On start, the active order's lines are copied into mainOrderLines. That list, the list
 * of splits and the selected split's lines are each bound to a list adapter. A tap moves one unit
 * or a whole line between the original list and the selected split, and a long-press opens a
 * number picker that moves a quantity or cuts a line into equal parts. Every change ends in
 * updateAllAdaptersAndFooters so the lists and totals agree. Confirm writes the result into the
 * cart, parks it and releases the account lock taken in onStart; cancel releases the lock without
 * writing any split.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Discount;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.ParkOrdersContext;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.CartOrderLinesListDragDropAdapter;
import no.obsavik.mobile.pos.ui.adapter.SplitOrderPagerAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.LinearLayoutListView;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.ui.keyboardnumber.KeyboardNumberPicker;
import no.obsavik.mobile.pos.ui.keyboardnumber.KeyboardNumberPickerHandler;
import no.obsavik.mobile.pos.ui.utils.SwipeDetector;

/**
 * Not cancelable, so the dialog is only left through doCancel or doConfirm. Both of those release
 * the account lock.
 */
public class SplitOrderNewDialog extends DialogFragment {
    /**
     * Number of empty split orders built in onCreateDialog, and the largest part count that split
     * equally accepts.
     */
    int orderxMax = 30;
    /**
     * Split targets; entry i is shown as split order i + 1. These are plain Order objects until
     * doConfirm turns the non-empty ones into cart orders.
     */
    List<Order> orders = new ArrayList<>();
    ListView mainOrderListView;
    LinearLayout splitFooter;
    TextView splitHeader;
    TextView splitQty;
    TextView splitSum;
    LinearLayout wholeFooter;
    TextView wholeQty;
    TextView wholeSum;
    ListView ordersView;
    LinearLayout llPager;
    ListView splitOrderListView;
    Button btnConfirm;
    Button btnCancel;
    Button btnSplitEqually;
    Button btnHelp;
    SwipeDetector swipeDetectorCurrent;
    /**
     * Lines still left in the original order. doConfirm sets this list on the cart order when it
     * is not empty.
     */
    List<OrderLine> mainOrderLines = new ArrayList<>();
    /**
     * Meant to be the same list object as orders.get(selectedOrderPosition).getLines(), so adding
     * here adds to the selected split. It is reassigned in onStart and on a split tap whenever the
     * selection changes.
     */
    List<OrderLine> newOrderLines = new ArrayList<>();
    CartOrderLinesListDragDropAdapter mainAdapter;
    CartOrderLinesListDragDropAdapter newOrderAdapter;
    SplitOrderPagerAdapter ordersAdapter;
    LinearLayoutListView mainOrderArea;
    LinearLayoutListView splitOrderArea;
    /**
     * Line last tapped or long-pressed. updateFootersWithTotals sets it back to null after each
     * refresh.
     */
    OrderLine selectedLine;
    /**
     * Index into orders of the split shown on the right. It starts at 0 and is kept across
     * restarts of the dialog.
     */
    int selectedOrderPosition;
    /**
     * Receives the results of the number picker opened by a long-press on the original list.
     */
    CartOrderLinesListDragDropAdapter.CartOrderLinesListHandlerListener splitHandler;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only inflates and wraps the layout here. The views are looked up in onStart, once the
        // dialog content exists.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.split_order_new_dialog, null));
        Dialog dialog = builder.create();

        // One empty order per slot, each with its own ArrayList, so lines can be appended directly
        // through getLines().add.
        for (int i = 0; i < orderxMax; i++) {
            Order order = new Order();
            order.setLines(new ArrayList<>());
            orders.add(order);
        }

        setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart because the dialog's window is only available once the dialog is
        // started.
        setFullScreenDialog();

        // Paired with releaseLock in doCancel and in both exit paths of doConfirm.
        AccountManager.INSTANCE.lock();

        ordersView = getDialog().findViewById(R.id.lvOrders);
        mainOrderListView = getDialog().findViewById(R.id.current_order_list);
        splitOrderListView = getDialog().findViewById(R.id.new_order_list);
        wholeFooter = getDialog().findViewById(R.id.whole_cart_footer);
        splitFooter = getDialog().findViewById(R.id.split_cart_footer);
        splitHeader = getDialog().findViewById(R.id.split_order_header);
        llPager = getDialog().findViewById(R.id.llPager);
        // Both footers use the same child ids, so quantity and sum views are looked up inside each
        // footer container, not in the whole dialog.
        wholeQty = wholeFooter.findViewById(R.id.tvTotalQuantity);
        wholeSum = wholeFooter.findViewById(R.id.tvTotalSum);
        splitQty = splitFooter.findViewById(R.id.tvTotalQuantity);
        splitSum = splitFooter.findViewById(R.id.tvTotalSum);
        mainOrderArea = getDialog().findViewById(R.id.split_list1);
        splitOrderArea = getDialog().findViewById(R.id.split_list2);
        btnSplitEqually = getDialog().findViewById(R.id.button_split_equally);
        btnCancel = getDialog().findViewById(R.id.button_cancel);
        btnConfirm = getDialog().findViewById(R.id.button_confirm);
        btnHelp = getDialog().findViewById(R.id.button_help);

        swipeDetectorCurrent = new SwipeDetector();

        // The adapters are bound only on the first start, so a restart keeps the working lists.
        boolean firstStart = mainAdapter == null;
        if (firstStart) {
            mainOrderLines = new ArrayList<>();
        }
        // Rebinds to the selected split's own list, so edits here keep landing in that order after
        // a restart.
        newOrderLines = orders.get(selectedOrderPosition).getLines();

        Cart cart = Cart.INSTANCE;
        // Each cart line is added as OrderLine.copy of it. The cart order keeps its own list until
        // doConfirm replaces it, which is what the rollback there restores.
        if (firstStart && cart.hasActiveOrder()) {
            for (OrderLine orderLine : cart.getOrder().getLines()) {
                OrderLine copy = OrderLine.copy(orderLine);
                mainOrderLines.add(copy);
            }
        }
        btnCancel.setOnClickListener(v -> doCancel());
        btnConfirm.setOnClickListener(v -> doConfirm());
        // The picker is shown on the activity's fragment manager, so it opens as a separate
        // fragment above this dialog.
        btnSplitEqually.setOnClickListener(v -> createSplitEquallyNumberPicker().show(getActivity().getSupportFragmentManager(), "KeyboardNumberPicker"));
        btnHelp.setOnClickListener(v -> doHelp());
        ordersAdapter = new SplitOrderPagerAdapter(getActivity(), 0, orders);
        ordersView.setAdapter(ordersAdapter);
        // Scrolls to and checks the split currently being edited, so the pager matches the header
        // set next.
        ordersView.setSelection(selectedOrderPosition);
        ordersView.setItemChecked(selectedOrderPosition, true);
        // The header numbers splits from 1, so index 0 shows as split order 1.
        splitHeader.setText(getString(R.string.split_order_number, String.valueOf(selectedOrderPosition + 1)));

        splitHandler = new CartOrderLinesListDragDropAdapter.CartOrderLinesListHandlerListener() {
            @Override
            public void onSplitByQty(OrderLine orderLine, Decimal quantity) {
                // Moves part of a line. With line quantity 5 and quantity 2, a copy with quantity
                // 2 goes to the split with its parent set to the original, and the original drops
                // to 3. With quantity 5 the whole line moves. A larger quantity changes nothing.
                if (orderLine.getQuantity().isGreater(quantity)) {
                    OrderLine toMove = OrderLine.copy(orderLine);
                    toMove.setQuantity(quantity);
                    toMove.setProducedQty(quantity);
                    // The parent link lets a later tap on the original line find this split line
                    // and merge into it.
                    toMove.setParent(orderLine);
                    toMove.recalculate();
                    Decimal extracted = orderLine.getQuantity().subtract(quantity);
                    orderLine.setQuantity(extracted);
                    orderLine.setProducedQty(extracted);
                    orderLine.recalculate();

                    newOrderLines.add(toMove);
                    updateAllAdaptersAndFooters();

                } else if (orderLine.getQuantity().isEqual(quantity)) {
                    orderLine.setParent(null);
                    newOrderLines.add(orderLine);
                    mainOrderLines.remove(orderLine);
                    updateAllAdaptersAndFooters();
                }
            }

            @Override
            public void onSplitIntoParts(OrderLine orderLine, Decimal parts) {
                // Zero or negative part counts are ignored, so splitLine never divides by them.
                if (parts.toInteger() <= 0) {
                    return;
                }
                List<OrderLine> splitLines = splitLine(orderLine, parts.toInteger());
                // Replaces the line with its parts at the same index, keeping list order. A line
                // of quantity 3 split into 3 parts becomes three adjacent lines at the old
                // position.
                int index = mainOrderLines.indexOf(orderLine);
                mainOrderLines.remove(orderLine);
                mainOrderLines.addAll(index, splitLines);
                updateAllAdaptersAndFooters();
            }
        };

        // The adapters wrap the live lists, so every change mutates the list and then notifies
        // through updateAllAdaptersAndFooters.
        mainAdapter = new CartOrderLinesListDragDropAdapter(getActivity(), mainOrderLines);
        // Only the original list gets the split handler; the split list has no long-press split.
        mainAdapter.setHandler(splitHandler);
        mainOrderListView.setAdapter(mainAdapter);

        newOrderAdapter = new CartOrderLinesListDragDropAdapter(getActivity(), newOrderLines);
        splitOrderListView.setAdapter(newOrderAdapter);

        // Listeners are set after the adapters exist, because the click handlers use mainAdapter
        // and newOrderAdapter through updateAllAdaptersAndFooters.
        setListeners();
        updateFootersWithTotals();

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * Drops every split made in the dialog. mainOrderLines and orders are never written to the
     * cart on this path.
     */
    private void doCancel() {
        MainActivity.getInstance().getCartFragment().refreshCart();
        AccountManager.INSTANCE.releaseLock();
        dismiss();
    }

    private void doConfirm() {
        doConfirm(null);
    }

    /**
     * A null selectedPosition comes from the confirm button. An index into orders comes from a
     * long-press on a split; that split's resulting order is then selected and its pay view
     * opened.
     */
    private void doConfirm(Integer selectedPosition) {
        List<Order> notEmptyOrders = new ArrayList<>();

        Order selected = null;
        int i = 0;
        for (Order order : this.orders) {
            if (!order.getLines().isEmpty()) {
                notEmptyOrders.add(order);

                if (selectedPosition != null && selectedPosition == i) {
                    selected = order;
                }
            }
            i++;
        }

        // With no line moved to any split, only the lock is released and the cart is left
        // unchanged.
        if (notEmptyOrders.isEmpty()) {
            AccountManager.INSTANCE.releaseLock();
            dismiss();
            return;
        }

        Cart cart = Cart.INSTANCE;
        // Keeps the cart order's current list. setLines below swaps in another list, so the catch
        // block can put this one back.
        List<OrderLine> copyOfOriginalNonSplitedLines = cart.getOrder().getLines(); // for cancel and rollback in case of exception
        List<Order> addedOrders = new ArrayList<>();

        try {
            // If every line was moved out, the cart order keeps its list here. The first non-empty
            // split then takes over that existing order.
            if (!mainOrderLines.isEmpty()) {
                cart.getOrder().setLines(mainOrderLines);
            }

            boolean firstIteration = true;
            for (Order order : notEmptyOrders) {
                // Example: all lines moved into splits 1 and 3. Split 1 becomes the existing
                // active order, taking its id and shop id, and split 3 becomes a new order.
                if (firstIteration && mainOrderLines.isEmpty()) {
                    Order firstSplit = Cart.INSTANCE.getOrder();
                    for (OrderLine line : order.getLines()) {
                        line.setOrderId(firstSplit.getId());
                        line.setShopId(firstSplit.getShopId());
                    }
                    firstSplit.setLines(order.getLines());
                    if (selected != null && selected.equals(order)) {
                        // The selected split became the order that is already active, so there is
                        // no position to switch to.
                        selectedPosition = null;
                    }
                } else {
                    // Every other split becomes a new cart order with the active order's area and
                    // table. Its lines get order id 0 and the active order's shop id.
                    Order newOrder = Cart.INSTANCE.createNewOrderAndReturnItHere();
                    newOrder.setArea(Cart.INSTANCE.getOrder().getArea());
                    newOrder.setTable(Cart.INSTANCE.getOrder().getTable());
                    for (OrderLine line : order.getLines()) {
                        line.setOrderId(0L);
                        line.setShopId(Cart.INSTANCE.getOrder().getShopId());
                    }
                    newOrder.setLines(order.getLines());

                    cart.getOrders().add(newOrder);
                    // Recorded so the catch block can take these orders out of the cart again.
                    addedOrders.add(newOrder);
                    if (selected != null && selected.equals(order)) {
                        // Position of the new order in the cart's order list, used below to select
                        // it.
                        selectedPosition = cart.getOrders().indexOf(newOrder);
                    }
                }
                firstIteration = false;
            }

            //park splitted orders
            List<Order> removeOrdersFromCart = Cart.INSTANCE.getOrders();
            MainActivity.getInstance().getServerCallMethods().parkOrders(ParkOrdersContext.Builder().setResetCart(false).setUnlock(false).setPrintKitchenReceipt(false).setUpdateProducedQty(false).setOrderState(1).build(), removeOrdersFromCart, null);

            // Only after a long-press confirm: selects the resulting order and opens the pay view
            // if it is not already added.
            if (selectedPosition != null) {
                MainActivity.getInstance().getCartFragment().selectOrderOnPosition(selectedPosition);
                if (!MainActivity.getInstance().getNumpadPayFragment().isAdded()) {
                    MainActivity.getInstance().getCartFragment().getCartButtons().togglePayView();
                }
            }
            MainActivity.getInstance().getCartFragment().refreshCart();
            // Refreshes before selecting the last row, so the row selection applies to the updated
            // cart.
            MainActivity.getInstance().getCartFragment().selectLastRow();
            AccountManager.INSTANCE.releaseLock();
            dismiss();

        } catch (Exception e) {
            // doCancel refreshes the cart and releases the lock first. Then the original lines are
            // put back on the cart order. Any orders already added to cart.getOrders() before the
            // exception are removed again.
            Cart.INSTANCE.getOrders().removeAll(addedOrders);
            doCancel();
            Cart.INSTANCE.getOrder().setLines(copyOfOriginalNonSplitedLines);
            // String.valueOf turns a null exception message into the text null.
            Log.i("SplitOrderDebug", String.valueOf(e.getMessage()));
            Toast.makeText(MainActivity.getInstance(), R.string.error_splitting_try_again, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a three-step guide over the split pager, the original header and the split header.
     * Each target rectangle is taken from the view's on-screen bounds, then resized by scaleRect
     * and shifted with offset.
     */
    private void doHelp() {
        Rect textViewRect = new Rect();
        llPager.getGlobalVisibleRect(textViewRect);
        scaleRect(textViewRect, .3f, -4);
        // Shifts the rectangle up by a tenth of its top edge; with top 500 it moves up 50 pixels.
        textViewRect.offset(0, (textViewRect.top * 10 / 100) * -1);

        Rect targetViewRect = new Rect();
        getDialog().findViewById(R.id.original_order_header).getGlobalVisibleRect(targetViewRect);
        scaleRect(targetViewRect, -2, 2);
        // Shifts up by three times the top edge; with top 200 it moves up 600 pixels.
        targetViewRect.offset(0, (targetViewRect.top * 300 / 100) * -1);

        Rect targetViewRect2 = new Rect();
        getDialog().findViewById(R.id.split_order_header).getGlobalVisibleRect(targetViewRect2);
        scaleRect(targetViewRect2, -2, 2);
        // Also shifts left by a twentieth of the left edge; with left 400 that is 20 pixels.
        targetViewRect2.offset((targetViewRect2.left * 5 / 100) * -1, (targetViewRect2.top * 300 / 100) * -1);

        // The targets are shown in order with ids 1 to 3. The listener only logs finish, step and
        // cancel.
        new TapTargetSequence(getDialog())
                .targets(
                        TapTarget.forBounds(textViewRect, "Split parts", "Number you want to split the order with. You can scroll down.")
                                .dimColor(R.color.Color_Gray)
                                .outerCircleColor(R.color.Color_Blue)      // Specify a color for the outer circle
                                .targetCircleColor(R.color.Color_White)   // Specify a color for the target circle
                                .targetRadius(100)                  // Specify the target radius (in dp)
                                .tintTarget(false)                   // Whether to tint the target view's color
                                .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                                .drawShadow(true)                   // Whether to draw a drop shadow or not
                                .cancelable(true)                  // Whether tapping outside the outer circle dismisses the view
                                .id(1),                        // Specify a custom id for this TapTarget

                        TapTarget.forBounds(targetViewRect, "Original", "A single click moves the item line to the right, to Split order")
                                .dimColor(R.color.Color_Gray)
                                .outerCircleColor(R.color.Color_Blue)      // Specify a color for the outer circle
                                .targetCircleColor(R.color.Color_White)   // Specify a color for the target circle
                                .targetRadius(100)                  // Specify the target radius (in dp)
                                .tintTarget(false)                   // Whether to tint the target view's color
                                .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                                .drawShadow(true)                   // Whether to draw a drop shadow or not
                                .cancelable(true)                  // Whether tapping outside the outer circle dismisses the view
                                .id(2),                        // Specify a custom id for this TapTarget

                        TapTarget.forBounds(targetViewRect2, "Split order", "A click on an item line on Split order moves the item back.")
                                .dimColor(R.color.Color_Gray)
                                .outerCircleColor(R.color.Color_Blue)      // Specify a color for the outer circle
                                .targetCircleColor(R.color.Color_White)   // Specify a color for the target circle
                                .targetRadius(100)                  // Specify the target radius (in dp)
                                .tintTarget(false)                   // Whether to tint the target view's color
                                .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                                .drawShadow(true)                   // Whether to draw a drop shadow or not
                                .cancelable(true)                  // Whether tapping outside the outer circle dismisses the view
                                .id(3)                        // Specify a custom id for this TapTarget
                ).listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        L.d("Sequence finished");
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                        L.d("Clicked on " + lastTarget.id());
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                        L.d("Canceled on " + lastTarget.id());
                    }
                }).start();
    }

    private void setFullScreenDialog() {
        Dialog dialog = getDialog();
        // getDialog can return null, in which case no window flags or size are set.
        if (dialog != null) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    private void setListeners() {
        mainOrderArea.setListView(mainOrderListView);
        splitOrderArea.setListView(splitOrderListView);
        // Switching split: clears the checked state on the visible rows, then checks the tapped
        // one. The new index is stored in the field and in the pager adapter. The right list is
        // then rebound with a new adapter, because newOrderLines now refers to a different order's
        // list.
        ordersView.setOnItemClickListener((parent, view1, position1, id) -> {
            for (int i = 0; i < ordersView.getChildCount(); i++) {
                ordersView.getChildAt(i).setSelected(false);
                ordersView.setItemChecked(i, false);
            }
            view1.setSelected(true);
            ordersView.setItemChecked(position1, true);
            selectedOrderPosition = position1;
            ordersAdapter.setSelectedOrderPosition(position1);
            splitHeader.setText(getString(R.string.split_order_number, String.valueOf(selectedOrderPosition + 1)));
            newOrderLines = orders.get(selectedOrderPosition).getLines();
            newOrderAdapter = new CartOrderLinesListDragDropAdapter(getActivity(), newOrderLines);
            splitOrderListView.setAdapter(newOrderAdapter);
            updateAllAdaptersAndFooters();
        });

        // Long-press on a non-empty split asks for confirmation, then runs doConfirm with that
        // split as the order to pay. Empty splits show nothing.
        ordersView.setOnItemLongClickListener((parent, view1, position1, id) -> {
            selectedOrderPosition = position1;

            if (orders.size() > selectedOrderPosition && !orders.get(selectedOrderPosition).getLines().isEmpty()) {
                new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(R.string.are_you_sure)
                        .setContentText(getString(R.string.confirm_and_pay_split_order))
                        .setConfirmText(getActivity().getString(R.string.yes))
                        .setConfirmButtonBackgroundColor(getActivity().getResources().getColor(R.color.red))
                        .setConfirmClickListener(sweetAlertDialog -> {
                            doConfirm(selectedOrderPosition);
                            sweetAlertDialog.dismissWithAnimation();
                            dismiss();
                        })
                        .setCancelText(getActivity().getString(R.string.cancel))
                        .setCancelButtonBackgroundColor(getActivity().getResources().getColor(R.color.Color_LightGrey))
                        .setCancelClickListener(SweetAlertDialog::dismissWithAnimation).show();
            }

            // Returning true consumes the long-press, so the item click handler does not fire as
            // well.
            return true;
        });

        // Moves from the original list to the selected split. Bundle lines always move whole.
        // Other lines move one unit at a time into the split line whose parent is the tapped line.
        mainOrderListView.setOnItemClickListener((parent, swipeView, position, id) -> {
            selectedLine = mainOrderLines.get(position);
            if (!selectedLine.getProduct().isBundle()) {
                OrderLine splitLine = null;
                for (OrderLine line : newOrderLines) {
                    if (line.getParent() != null && line.getParent().equals(selectedLine)) {
                        splitLine = line;
                        break;
                    }
                }

                // Example: quantity 3 tapped once leaves 2 here and creates a linked split line of
                // 1; a second tap makes it 1 and 2. Quantity 1.5 is also above one, so a tap moves
                // 1 and leaves 0.5.
                if (selectedLine.getQuantity().isGreater(Decimal.ONE)) {
                    if (splitLine != null) {
                        Decimal newQty = splitLine.getQuantity().add(Decimal.ONE);
                        splitLine.setQuantity(newQty);
                        splitLine.setProducedQty(newQty);

                    } else {
                        splitLine = OrderLine.copy(selectedLine);
                        splitLine.setParent(selectedLine);
                        splitLine.setQuantity(Decimal.ONE);
                        splitLine.setProducedQty(Decimal.ONE);
                        newOrderLines.add(splitLine);
                    }
                    splitLine.recalculate();

                    Decimal lessQty = selectedLine.getQuantity().subtract(Decimal.ONE);
                    selectedLine.setQuantity(lessQty);
                    selectedLine.setProducedQty(lessQty);
                    selectedLine.recalculate();

                    updateAllAdaptersAndFooters();

                } else if (splitLine != null) {
                    Decimal add = splitLine.getQuantity().add(selectedLine.getQuantity());
                    splitLine.setQuantity(add);
                    splitLine.setProducedQty(add);
                    splitLine.setParent(null);
                    splitLine.recalculate();
                    mainOrderLines.remove(selectedLine);

                } else {
                    selectedLine.setParent(null);
                    newOrderLines.add(selectedLine);
                    mainOrderLines.remove(selectedLine);
                }
            } else {
                mainOrderLines.remove(selectedLine);
                newOrderLines.add(selectedLine);
            }
            updateAllAdaptersAndFooters();
        });

        // Long-press opens the quantity or parts picker, whose result arrives in splitHandler.
        mainOrderListView.setOnItemLongClickListener((parent, view, position, id) -> {
            selectedLine = mainOrderLines.get(position);
            openSplitDialog(selectedLine, splitHandler);

            return true;
        });

        // Mirror of the original list's tap: moves one unit at a time from the split back to the
        // original list. The partner line is found through the split line's parent.
        splitOrderListView.setOnItemClickListener((parent, view, position, id) -> {
            selectedLine = newOrderLines.get(position);
            // Bundle lines move back whole and are appended at the end of the original list.
            if (selectedLine.getProduct().isBundle()) {
                newOrderLines.remove(selectedLine);
                mainOrderLines.add(selectedLine);

            } else {
                OrderLine mainLine = null;
                if (selectedLine.getParent() != null) {
                    for (OrderLine line : mainOrderLines) {
                        if (selectedLine.getParent().equals(line)) {
                            mainLine = line;
                            break;
                        }
                    }
                }

                if (selectedLine.getQuantity().isGreater(Decimal.ONE)) {
                    if (mainLine != null) {
                        Decimal newQty = mainLine.getQuantity().add(Decimal.ONE);
                        mainLine.setQuantity(newQty);
                        mainLine.setProducedQty(newQty);

                    } else {
                        // When no partner exists, the new original-side line and this split line
                        // point at each other as parents. A later tap on either side then finds
                        // the other.
                        mainLine = OrderLine.copy(selectedLine);
                        mainLine.setParent(selectedLine);
                        mainLine.setQuantity(Decimal.ONE);
                        mainLine.setProducedQty(Decimal.ONE);
                        selectedLine.setParent(mainLine);
                        mainOrderLines.add(mainLine);
                    }
                    mainLine.recalculate();

                    Decimal lessQty = selectedLine.getQuantity().subtract(Decimal.ONE);
                    selectedLine.setQuantity(lessQty);
                    selectedLine.setProducedQty(lessQty);
                    selectedLine.recalculate();
                    updateAllAdaptersAndFooters();

                } else if (mainLine != null) {
                    Decimal add = mainLine.getQuantity().add(selectedLine.getQuantity());
                    mainLine.setQuantity(add);
                    mainLine.setProducedQty(add);
                    mainLine.setParent(null);
                    mainLine.recalculate();
                    newOrderLines.remove(selectedLine);

                } else {
                    selectedLine.setParent(null);
                    mainOrderLines.add(selectedLine);
                    newOrderLines.remove(selectedLine);
                }
            }
            updateAllAdaptersAndFooters();
        });
    }

    /**
     * Quantity counts top-level lines only, while sums include component line totals. A line of
     * quantity 1 and total 100 with two components of 10 shows quantity 1 and sum 120.
     */
    public void updateFootersWithTotals() {
        Decimal qty = Decimal.ZERO;
        Decimal sum = Decimal.ZERO;

        for (OrderLine line : mainOrderLines) {
            qty = qty.add(line.getQuantity());
            sum = sum.add(line.getLineTotal());
            if (line.getComponents() != null) {
                for (OrderLine comp : line.getComponents()) {
                    sum = sum.add(comp.getLineTotal());
                }
            }
        }

        Decimal qtySplit = Decimal.ZERO;
        Decimal sumSplit = Decimal.ZERO;

        for (OrderLine line : newOrderLines) {
            qtySplit = qtySplit.add(line.getQuantity());
            sumSplit = sumSplit.add(line.getLineTotal());
            if (line.getComponents() != null) {
                for (OrderLine comp : line.getComponents()) {
                    sumSplit = sumSplit.add(comp.getLineTotal());
                }
            }
        }

        wholeQty.setText(pretifyQty(qty.toBigDecimal()));
        wholeSum.setText(sum.toString());
        splitQty.setText(pretifyQty(qtySplit.toBigDecimal()));
        splitSum.setText(sumSplit.toString());
        // Clears the tapped line, so every list change ends with nothing selected.
        selectedLine = null;
    }

    public void updateAllAdaptersAndFooters() {
        // Null checks let this run before onStart has created the adapters.
        if (mainAdapter != null) {
            mainAdapter.notifyDataSetChanged();
        }
        if (newOrderAdapter != null) {
            newOrderAdapter.notifyDataSetChanged();
        }
        if (ordersAdapter != null) {
            ordersAdapter.notifyDataSetChanged();
        }

        updateFootersWithTotals();
    }

    private KeyboardNumberPicker createSplitEquallyNumberPicker() {

        // Integer picker with confirm and cancel buttons; only confirm does anything.
        return new KeyboardNumberPicker.Builder(1001)
                .setType(KeyboardNumberPicker.TYPE_INTEGER)
                .setWithConfirmButton(true)
                .setConfirmButtonName(getString(R.string.confirm))
                .setWithCancelButton(true)
                .setCancelButtonName(getString(R.string.cancel))
                .setWithNeutralButton(false)
                .setHandler(new KeyboardNumberPickerHandler() {
                    @Override
                    public void onConfirmAction(KeyboardNumberPicker picker, String input) {
                        // Accepts 1 to orderxMax parts. Other values return without changing
                        // anything.
                        int part = Decimal.make(input).toInteger();
                        if (part <= 0 || part > orderxMax) {
                            return;
                        }
                        // Each original line is cut into part pieces, and piece i goes to split
                        // order i + 1. With part 3, a line of quantity 6 puts 2 into splits 1, 2
                        // and 3. Lines already in splits stay, and the original list is emptied
                        // afterwards.
                        for (OrderLine line : mainOrderLines) {
                            List<OrderLine> split = splitLine(line, part);

                            int i = 0;
                            for (OrderLine newLine : split) {
                                // For the selected split this list is newOrderLines, so the right
                                // pane shows the new lines after the refresh below.
                                orders.get(i).getLines().add(newLine);
                                i++;
                            }
                        }

                        mainOrderLines.clear();
                        updateAllAdaptersAndFooters();
                    }

                    @Override
                    public void onCancelAction(KeyboardNumberPicker picker, String input) {
                        //not used
                    }

                    @Override
                    public void onNeutralAction(KeyboardNumberPicker picker, String input) {
                        //not used
                    }
                }).create();
    }

    /**
     * Static, and uses MainActivity for strings and the fragment manager rather than this dialog's
     * activity.
     */
    public static void openSplitDialog(OrderLine selectedLine, CartOrderLinesListDragDropAdapter.CartOrderLinesListHandlerListener handlerListener) {

        // Bundle lines can only be divided into parts.
        if (selectedLine.getProduct().isBundle()) {
            new KeyboardNumberPicker.Builder(1001)
                    .setType(KeyboardNumberPicker.TYPE_INTEGER)
                    .setWithConfirmButton(true)
                    .setConfirmButtonName(MainActivity.getInstance().getString(R.string.confirm))
                    .setWithCancelButton(true)
                    .setCancelButtonName(MainActivity.getInstance().getString(R.string.cancel))
                    .setWithNeutralButton(false)
                    .setHandler(new KeyboardNumberPickerHandler() {
                        @Override
                        public void onConfirmAction(KeyboardNumberPicker picker, String input) {
                            Decimal part = Decimal.make(input);
                            handlerListener.onSplitIntoParts(selectedLine, part);
                        }

                        @Override
                        public void onCancelAction(KeyboardNumberPicker picker, String input) {
                            //not used
                        }

                        @Override
                        public void onNeutralAction(KeyboardNumberPicker picker, String input) {
                            //not used
                        }
                    }).create().show(MainActivity.getInstance().getSupportFragmentManager(), "KeyboardNumberPicker");
        } else {
            // Other lines get two choices. Confirm, labelled share, divides the line into parts;
            // neutral, labelled move, moves the entered quantity to the split.
            new KeyboardNumberPicker.Builder(1001)
                    .setType(KeyboardNumberPicker.TYPE_INTEGER)
                    .setWithConfirmButton(true)
                    .setConfirmButtonName(MainActivity.getInstance().getString(R.string.share))
                    .setWithCancelButton(true)
                    .setCancelButtonName(MainActivity.getInstance().getString(R.string.cancel))
                    .setWithNeutralButton(true)
                    .setNeutralButtonName(MainActivity.getInstance().getString(R.string.move))
                    .setHandler(new KeyboardNumberPickerHandler() {
                        @Override
                        public void onConfirmAction(KeyboardNumberPicker picker, String input) {
                            Decimal part = Decimal.make(input);
                            handlerListener.onSplitIntoParts(selectedLine, part);
                        }

                        @Override
                        public void onCancelAction(KeyboardNumberPicker picker, String input) {
                            //not used
                        }

                        @Override
                        public void onNeutralAction(KeyboardNumberPicker picker, String input) {
                            Decimal part = Decimal.make(input);
                            handlerListener.onSplitByQty(selectedLine, part);
                        }
                    }).create().show(MainActivity.getInstance().getSupportFragmentManager(), "KeyboardNumberPicker");
        }
    }

    /**
     * Cuts one line into divideByParts lines. Total and quantity are divided with
     * Cart.splitIntoParts, and piece i of each array forms part i.
     */
    private List<OrderLine> splitLine(OrderLine orderLine, int divideByParts) {
        List<OrderLine> parts = new ArrayList<>();

        Decimal[] lineSum = Cart.splitIntoParts(orderLine.getLineTotal(), divideByParts);
        Decimal[] quantities = Cart.splitIntoParts(orderLine.getQuantity(), divideByParts);
        Decimal[] discountSums = null;
        // Only amount discounts are divided. Percent discounts stay on each copy, and
        // recalculateLine below sets their amount from the new quantity.
        if (orderLine.getDiscount() != null && orderLine.getDiscount().getType() == Discount.TYPE_AMOUNT) {
            discountSums = Cart.splitIntoParts(orderLine.getDiscountAmount(), divideByParts);
        }

        for (int i = 0; i < lineSum.length; i++) {
            Decimal sum = lineSum[i];
            Decimal qty = quantities[i];

            OrderLine dividedLine = OrderLine.copy(orderLine);
            dividedLine.setQuantity(qty);
            dividedLine.setProducedQty(qty);
            dividedLine.setLineTotal(sum);
            if (discountSums != null) {
                Decimal discSum = discountSums[i];
                // Converts the divided discount back to a percent of price times quantity. With
                // price 50, quantity 2 and a discount piece of 10, that is 10 / 100 * 100 = 10
                // percent. A zero base gives 0 instead of dividing by zero.
                double percent = !dividedLine.getPrice().multiply(qty).isZero()
                        ? (discSum.toDouble() / dividedLine.getPrice().multiply(qty).toDouble()) * 100
                        : 0.00;
                Discount discount = new Discount();
                discount.setType(Discount.TYPE_AMOUNT);
                discount.setAmount(discSum);
                discount.setPercent(Decimal.make(percent));

                dividedLine.setDiscount(discount);
            }
            // Sets VAT and rounding on the part from its new quantity, total and discount.
            recalculateLine(dividedLine);
            dividedLine.setLocked(1);

            if (dividedLine.getComponents() != null) {
                List<OrderLine> components = dividedLine.getComponents();
                // The copy's component list is replaced by a fresh one before pieces are added, so
                // each part holds only piece i of each component.
                dividedLine.setComponents(new ArrayList<>());
                for (OrderLine compOrderLine : components) {
                    // The division is recomputed for every part and only piece i is kept.
                    // Component VAT is divided directly here instead of going through
                    // recalculateLine.
                    Decimal[] lineCompSumSplit = Cart.splitIntoParts(compOrderLine.getLineTotal(), divideByParts);
                    Decimal[] qtiesComp = Cart.splitIntoParts(compOrderLine.getQuantity(), divideByParts);
                    Decimal[] vatSumsComp = Cart.splitIntoParts(compOrderLine.getVatAmount(), divideByParts);

                    Decimal[] discountSumsComp = null;
                    if (compOrderLine.getDiscount() != null && compOrderLine.getDiscount().getType() == Discount.TYPE_AMOUNT) {
                        discountSumsComp = Cart.splitIntoParts(compOrderLine.getDiscountAmount(), divideByParts);
                    }

                    Decimal sumComp = lineCompSumSplit[i];
                    Decimal qtyComp = qtiesComp[i];
                    Decimal vatSumComp = vatSumsComp[i];
                    OrderLine dividedCompLine = OrderLine.copy(compOrderLine);
                    dividedCompLine.setLineTotal(sumComp);
                    dividedCompLine.setQuantity(qtyComp);
                    dividedCompLine.setProducedQty(qtyComp);
                    dividedCompLine.setVatAmount(vatSumComp);
                    if (discountSumsComp != null) {
                        Decimal discSumComp = discountSumsComp[i];
                        double percent = !dividedCompLine.getPrice().multiply(qtyComp).isZero()
                                ? (discSumComp.toDouble() / dividedCompLine.getPrice().multiply(qtyComp).toDouble()) * 100
                                : 0.00;

                        Discount discount = new Discount();
                        discount.setType(Discount.TYPE_AMOUNT);
                        discount.setAmount(discSumComp);
                        discount.setPercent(Decimal.make(percent));
                        dividedCompLine.setDiscount(discount);
                    }
                    dividedCompLine.setLocked(1);
                    dividedLine.getComponents().add(dividedCompLine);
                }
            }
            parts.add(dividedLine);
        }
        return parts;
    }

    /**
     * Derives net price, gross price and discount for one line. Only VAT amount and rounded amount
     * are written back; a percent discount's amount is also updated on the Discount object.
     */
    private void recalculateLine(OrderLine ol) {
        Decimal netPrice = ol.getNetPrice();
        Decimal price = ol.getPrice();
        Decimal vatPercent = ol.getVatPercent();
        Decimal qty = ol.getQuantity();
        Discount discount = ol.getDiscount();
        int priceReference = ol.getPriceReference();

        // Fills whichever price is missing from the other one. With gross 125 and VAT 25, the net
        // price is 125 / 1.25 = 100.
        if (netPrice == null && price != null) {
            netPrice = price.divide(vatPercent.divide(Decimal.HUNDRED).add(Decimal.ONE));
        }

        if (price == null && netPrice != null) {
            price = netPrice.add(netPrice.multiply(vatPercent).divide(Decimal.HUNDRED));
        }

        if (netPrice == null) {
            netPrice = Decimal.ZERO;
        }

        if (price == null) {
            price = Decimal.ZERO;
        }

        // An alternative product price replaces both prices and the VAT percent unless the price
        // was set by hand.
        if (!ol.isManualPrice() && ol.isUseAlternative() && ol.getProduct() != null && ol.getProduct().isUseAlternative() && ol.getProduct().getAlternativePrice() != null) {
            vatPercent = Decimal.make(ol.getProduct().getAlternativeVat());
            netPrice = ol.getProduct().getAlternativePrice().divide(vatPercent.divide(Decimal.HUNDRED).add(Decimal.ONE));
            price = ol.getProduct().getAlternativePrice();
        } else {
            // priceReference 1 means the net price is the reference
            if (priceReference == OrderLine.REF_NETPRICE) {
                // Rebuilds the other price from the reference price, so the two always agree
                // before the discount is applied.
                price = netPrice.add(netPrice.multiply(vatPercent).divide(Decimal.HUNDRED));
            } else {
                netPrice = price.divide(vatPercent.divide(Decimal.HUNDRED).add(Decimal.ONE));
            }
        }

        if (discount != null) {
            if (discount.getType() == Discount.TYPE_PERCENT) {
                // A percent discount lowers the net price. Its amount is taken from net or gross
                // depending on the price reference.
                Decimal discountedNetPrice = netPrice.subtract(Discount.calculateDiscount(netPrice, discount.getPercent()));
                if (priceReference == OrderLine.REF_NETPRICE) {
                    discount.setAmount(Discount.calculateDiscount(netPrice, discount.getPercent(), qty));
                } else {
                    discount.setAmount(Discount.calculateDiscount(price, discount.getPercent(), qty));
                }
                netPrice = discountedNetPrice;

            } else if ((discount.getType() == Discount.TYPE_AMOUNT) && (discount.getAmount() != null)) {
                if (priceReference == OrderLine.REF_NETPRICE) {
                    if (!qty.isZero()) {
                        netPrice = netPrice.subtract(discount.getAmount().divide(qty));
                    } else {
                        netPrice = netPrice.subtract(discount.getAmount());
                    }
                } else {
                    if (!qty.isZero()) {
                        // With a gross reference, the per-unit discount comes off the gross price
                        // before VAT is removed. Gross 125, amount 25 and quantity 2 give (125 -
                        // 12.5) / 1.25 = 90 net.
                        netPrice = price.subtract(discount.getAmount().divide(qty)).divide(vatPercent.divide(Decimal.HUNDRED).add(Decimal.ONE));
                    } else {
                        netPrice = price.subtract(discount.getAmount()).divide(vatPercent.divide(Decimal.HUNDRED).add(Decimal.ONE));
                    }
                }
            }
        }

        ol.setVatAmount(netPrice.multiply(qty).multiply(vatPercent).divide(Decimal.HUNDRED));
        // Rounded amount is the line total minus net times quantity plus VAT. Net 90, quantity 2
        // and VAT 25 give 225; a total of 225 leaves 0.
        ol.setRoundedAmount(ol.getLineTotal().subtract((netPrice.multiply(qty).add(netPrice.multiply(qty).multiply(vatPercent).divide(Decimal.HUNDRED)))));
    }

    /**
     * Whole numbers lose their decimals and fractions keep their scale: 3.000 shows as 3, and 2.50
     * stays 2.50.
     */
    private String pretifyQty(BigDecimal qty) {
        if (qty.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0) {
            return qty.setScale(0, RoundingMode.HALF_UP).toPlainString();
        }
        return qty.toPlainString();
    }

    /**
     * Grows each side by half of size times scale, and negative scales move the sides inward.
     * Width 100 with scaleX 0.3 moves left and right out by 15 each, giving width 130.
     */
    private void scaleRect(Rect rect, float scaleX, float scaleY) {
        int oldH = rect.bottom - rect.top;
        int oldW = rect.right - rect.left;


        float newWGrowth = ((float)oldW * scaleX) / 2;
        float newHGrowth = ((float)oldH * scaleY) / 2;

        rect.top = (int)(rect.top - newHGrowth);
        rect.bottom = (int)(rect.bottom + newHGrowth);
        rect.left = (int)(rect.left - newWGrowth);
        rect.right = (int)(rect.right + newWGrowth);
    }
}
