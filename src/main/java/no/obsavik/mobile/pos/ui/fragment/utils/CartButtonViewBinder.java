/*
 * Drives the cart's action buttons. bind() draws one button from the shared Cart singleton and
 * MainActivity state: its icon, label, enabled look and any state highlight. onMenuAction() and
 * onMenuLongClickAction() route a tap to a handler, which passes the work to Cart, the cart
 * fragment or MainActivity, or opens a dialog. Handlers that would touch lines failing
 * Cart.canModify first ask for confirmation, then turn every line into an unlocked POS line before
 * going on. The open table and pump dialogs are kept in public fields, so repeated opens reuse or
 * refresh them instead of stacking new instances.
 */
package no.obsavik.mobile.pos.ui.fragment.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.ParkOrdersContext;
import no.obsavik.mobile.pos.data.ParkOrdersListener;
import no.obsavik.mobile.pos.data.PosPump;
import no.obsavik.mobile.pos.data.PosPumpStatus;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.dialog.AllergenDialog;
import no.obsavik.mobile.pos.ui.dialog.GenericWarningDialog;
import no.obsavik.mobile.pos.ui.dialog.KitchenMessageAddNoteDialog;
import no.obsavik.mobile.pos.ui.dialog.OrderAddNoteDialog;
import no.obsavik.mobile.pos.ui.dialog.OrderDiscountDialog;
import no.obsavik.mobile.pos.ui.dialog.PrelimWarningDialog;
import no.obsavik.mobile.pos.ui.dialog.PrelimWarningPriceDialog;
import no.obsavik.mobile.pos.ui.dialog.PrelimWarningQuantityDialog;
import no.obsavik.mobile.pos.ui.dialog.PrintLabelDialog;
import no.obsavik.mobile.pos.ui.dialog.PumpChangeStatusDialog;
import no.obsavik.mobile.pos.ui.dialog.PumpViewDialog;
import no.obsavik.mobile.pos.ui.dialog.SelectDateTimeDialog;
import no.obsavik.mobile.pos.ui.dialog.TableMissingWarningDialog;
import no.obsavik.mobile.pos.ui.dialog.TableViewDialog;
import no.obsavik.mobile.pos.util.BeepHelper;

public class CartButtonViewBinder {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            LOAD, PARK, DELETE,
            ADD_ORDER, TABLE, DELETE_LINE,
            TAKEAWAY, PRELIM, SPLIT, ADDNOTE,
            DISCOUNT, DELIVERY_DATE,
            WASTAGE, PRINTLABEL, LOAN,
            DEPOSIT, X_REPORT, Z_REPORT,
            WEEKSALE, PUMP, KITCHEN_MESSAGE, ALLERGEN_LIST, TEST_ACTION
    })
    public @interface MenuAction {
    }

    /**
     * Action ids are fixed integers, not positions: declaration order differs from numeric order
     * (WEEKSALE is 22 but sits between DELETE and ADD_ORDER), and 19 is unused.
     */
    public static final int LOAD = 1;
    public static final int PARK = 2;
    public static final int DELETE = 3;
    public static final int WEEKSALE = 22;
    public static final int ADD_ORDER = 4;
    public static final int TABLE = 5;
    public static final int DELETE_LINE = 6;
    public static final int TAKEAWAY = 7;
    public static final int PRELIM = 8;
    public static final int SPLIT = 9;
    public static final int ADDNOTE = 10;
    public static final int DISCOUNT = 11;
    public static final int COUNTING = 15;
    public static final int EXCHANGECART = 16;
    public static final int WASTAGE = 13;
    public static final int PUMP = 23;
    public static final int KITCHEN_MESSAGE = 24;
    public static final int PRINTLABEL = 14;
    public static final int DELIVERY_DATE = 12;
    public static final int LOAN = 18;
    public static final int DEPOSIT = 17;
    public static final int X_REPORT = 20;
    public static final int Z_REPORT = 21;
    public static final int ALLERGEN_LIST = 25;

    /**
     * Only shows a toast when tapped; getIcon returns -1 for it, so it renders as a two-line text
     * button.
     */
    public static final int TEST_ACTION = 255;

    /**
     * Used only for the test-action toast; every other view, resource and dialog call goes through
     * MainActivity.getInstance().
     */
    private final Context context;

    /**
     * Non-null from the moment openTableDialog creates a dialog until dismissTableDialog clears
     * it; while set, non-forced opens do nothing, so only one instance is shown.
     */
    public  TableViewDialog tableViewDialog;
    /**
     * Unlike tableViewDialog, this is checked together with isAdded(), so a pump dialog that has
     * been closed is replaced by a new one on the next open.
     */
    public PumpViewDialog pumpViewDialog;

    public CartButtonViewBinder(Context context) {
        this.context = context;
    }

    /**
     * Steps must stay in this order: setItemEnabled resets the background to the plain border or a
     * flat grey, then updateSwitchedButtons lays the state highlight and toggled text on top.
     * Swapped, an enabled TAKEAWAY button in takeaway mode would lose its orange background and
     * its takeaway_in label.
     */
    public void bind(final int menuItem, final View rootView, final ImageView imageView, final TextView titleView) {
        int icon = getIcon(menuItem);
        // -1 means the action has no icon (reports, week sale, test): the image is hidden and the
        // title may use two lines to fill the freed space.
        if (icon != -1) {
            imageView.setImageResource(icon);
            imageView.setVisibility(View.VISIBLE);
            titleView.setLines(1);
        } else {
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.GONE);
            titleView.setLines(2);
        }

        int title = getText(menuItem);
        titleView.setText(title);

        // Enablement is read from the current Cart and connection state, so bind must run again
        // after those change; refreshCartButtonStates asks the cart fragment for that.
        setItemEnabled(isActionEnabled(menuItem), rootView, imageView, titleView);

        updateSwitchedButtons(menuItem, rootView, imageView, titleView);
    }

    /**
     * Disabled buttons return early and keep the grey look from disableItem. Enabled ones get the
     * light orange border when their state is active and the plain border otherwise.
     */
    private void updateSwitchedButtons(int menuItem, View rootView, ImageView imageView, TextView titleView) {
        if (!isActionEnabled(menuItem))
            return;

        if (menuItem == TAKEAWAY) {
            // In takeaway mode the button is highlighted and shows takeaway_in with the reversed
            // icon; otherwise it shows the out label and the normal icon. The label is overwritten
            // here after getText set the generic one.
            if (Cart.INSTANCE.isTakeAwayMode()) {
                rootView.setBackground(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.light_orange_edit_panel_borders));
                titleView.setText(R.string.takeaway_in);
                imageView.setImageResource(R.drawable.ic_takeaway_reversed);
            } else {
                rootView.setBackground(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.edit_panel_borders));
                titleView.setText(R.string.out);
                imageView.setImageResource(R.drawable.ic_takeaway);
            }
        } else if (menuItem == ADDNOTE) {
            // With no order nothing is set, so the border from enableItem stays.
            if (Cart.INSTANCE.getOrder() != null && Cart.INSTANCE.getOrder().hasNote()) {
                rootView.setBackground(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.light_orange_edit_panel_borders));
            } else if (Cart.INSTANCE.getOrder() != null) {
                rootView.setBackground(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.edit_panel_borders));
            }
        } else if (menuItem == PUMP) {
            // No pump change event yet gives the gray bar border. Any pump with a lifted nozzle
            // gives orange, and needPumpAttention also beeps, on every bind that finds one.
            // Otherwise the plain border is set only when an order exists.
            if (MainActivity.getInstance().getPumpChangeEvent() == null) {
                rootView.setBackground(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.gray_bar_border));
            } else if (needPumpAttention()) {
                rootView.setBackground(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.light_orange_edit_panel_borders));
            } else if (Cart.INSTANCE.getOrder() != null) {
                rootView.setBackground(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.edit_panel_borders));
            }
        } else if (menuItem == DELIVERY_DATE) {
            // The label follows the order's isUseAlternative flag, the same test onMenuAction uses
            // to choose between onClickPickup and onClickDelivery, so the text always names the
            // handler a tap will run.
            if (Cart.INSTANCE.getOrder() != null && Cart.INSTANCE.getOrder().isUseAlternative()) {
                titleView.setText(R.string.pickup);
            } else {
                titleView.setText(R.string.delivery);
            }

            if (Cart.INSTANCE.getOrder() != null) {
                // Highlighted as soon as either delivery info or a pickup date is present,
                // whichever mode the label shows.
                if (Cart.INSTANCE.getOrder().getDeliveryInfo() != null || Cart.INSTANCE.getOrder().getPickupDate() != null) {
                    rootView.setBackground(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.light_orange_edit_panel_borders));
                } else {
                    rootView.setBackground(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.edit_panel_borders));
                }
            } else {
                rootView.setBackground(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.edit_panel_borders));
            }
        } else if (menuItem == ALLERGEN_LIST) {
            // getAllergens() must return a non-null collection here; any stored allergen turns the
            // button orange.
            if (!MainActivity.getInstance().getAllergens().isEmpty()) {
                rootView.setBackground(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.light_orange_edit_panel_borders));
            } else {
                rootView.setBackground(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.edit_panel_borders));
            }
        }
    }

    /**
     * Maps an action to its drawable, or -1 for text-only actions. DEPOSIT and LOAN share the
     * refund icon. Values without a case leave the switch and reach the throw.
     */
    private int getIcon(@MenuAction int menuItem) {
        switch (menuItem) {
            case LOAD -> {
                return R.drawable.ic_download;
            }
            case PARK -> {
                return R.drawable.ic_save;
            }
            case DELETE -> {
                return R.drawable.ic_trash;
            }
            case ADD_ORDER -> {
                return R.drawable.ic_add;
            }
            case TABLE -> {
                return R.drawable.ic_table;
            }
            case DELETE_LINE -> {
                return R.drawable.ic_delete_line;
            }
            case TAKEAWAY -> {
                return R.drawable.ic_takeaway;
            }
            case DELIVERY_DATE -> {
                return R.drawable.ic_calendar_plus;
            }
            case PRELIM -> {
                return R.drawable.ic_printer;
            }
            case SPLIT -> {
                return R.drawable.ic_split;
            }
            case ADDNOTE -> {
                return R.drawable.ic_note_add;
            }
            case DISCOUNT -> {
                return R.drawable.ic_discount;
            }
            case WASTAGE -> {
                return R.drawable.ic_recycle;
            }
            case COUNTING -> {
                return R.drawable.ic_calculator;
            }
            case PRINTLABEL -> {
                return R.drawable.ic_barcode;
            }
            case EXCHANGECART -> {
                return R.drawable.ic_warranty;
            }
            case DEPOSIT, LOAN -> {
                return R.drawable.ic_refund;
            }
            case PUMP -> {
                return R.drawable.ic_gas_station;
            }
            case KITCHEN_MESSAGE -> {
                return R.drawable.ic_kitchen_light;
            }
            case ALLERGEN_LIST -> {
                return R.drawable.ic_allergens;
            }
            case X_REPORT, Z_REPORT, WEEKSALE, TEST_ACTION -> {
                return -1;
            }
        }
        // Reached for any id not listed above, e.g. 19, which the switch has no case for.
        throw new IllegalArgumentException("Invalid menu action: " + menuItem);
    }

    /**
     * Every handled action has a label. TAKEAWAY, ADDNOTE, PUMP and DELIVERY_DATE labels set here
     * may be replaced by updateSwitchedButtons in the same bind call.
     */
    private int getText(@MenuAction int menuItem) {
        switch (menuItem) {
            case LOAD -> {
                return R.string.load;
            }
            case PARK -> {
                return R.string.park;
            }
            case DELETE -> {
                return R.string.order;
            }
            case ADD_ORDER -> {
                return R.string.add;
            }
            case TABLE -> {
                return R.string.table;
            }
            case DELETE_LINE -> {
                return R.string.line;
            }
            case TAKEAWAY -> {
                return R.string.takeaway;
            }
            case PRELIM -> {
                return R.string.receipt;
            }
            case SPLIT -> {
                return R.string.split;
            }
            case ADDNOTE -> {
                return R.string.note;
            }
            case DISCOUNT -> {
                return R.string.discount;
            }
            case DELIVERY_DATE -> {
                return R.string.delivery;
            }
            case PRINTLABEL -> {
                return R.string.label;

            }
            case WASTAGE -> {
                return R.string.wastage;
            }
            case COUNTING -> {
                return R.string.counting;
            }
            case EXCHANGECART -> {
                return R.string.exchangecart;
            }
            case DEPOSIT -> {
                return R.string.deposit;
            }
            case LOAN -> {
                return R.string.loan;
            }
            case WEEKSALE -> {
                return R.string.week_sale;
            }
            case X_REPORT -> {
                return R.string.x_report;
            }
            case Z_REPORT -> {
                return R.string.z_report;
            }
            case PUMP -> {
                return R.string.pump;
            }
            case KITCHEN_MESSAGE -> {
                return R.string.kitchen;
            }
            case ALLERGEN_LIST -> {
                return R.string.allergen;
            }
            case TEST_ACTION -> {
                return R.string.test;
            }
        }
        throw new IllegalArgumentException("Invalid menu action: " + menuItem);
    }

    /**
     * Decides whether a button is clickable from Cart, account and connection state. Conditions
     * are ordered so Cart.getOrder() is only dereferenced after a check that guarantees an order.
     */
    private boolean isActionEnabled(@MenuAction int menuItem) {
        switch (menuItem) {
            case LOAD:
                // In workshop mode loading needs a connection; in every other mode it is always
                // available.
                if (AppConfig.getState().isWorkshop()) return MainActivity.getInstance().isConnected();
                else                                   return true;
            case PARK:
                // Example: workshop mode, offline, an order with lines → the first operand is true
                // but the second is false, so PARK is disabled.
                return hasActiveOrder() && (!AppConfig.getState().isWorkshop() || MainActivity.getInstance().isConnected());
            case DELETE:
                return hasEditableOrder() && AccountManager.INSTANCE.deleteAllowed() && !Cart.INSTANCE.hasPayments();
            case ADD_ORDER:
            case TABLE:
                // Enabled when there is no active order, when it has no lines, or when it is
                // editable. The leading negation short-circuits, so getOrder() is only called once
                // an active order exists.
                return !Cart.INSTANCE.hasActiveOrder() || !Cart.INSTANCE.getOrder().hasLines() || Cart.INSTANCE.canEdit();
            case DELETE_LINE:
                // By De Morgan the middle term means "no payments and delete allowed". Traces:
                // payments recorded and 3 lines → enabled through the line-count term; payments
                // and 1 line → disabled; no payments, delete allowed and 1 line → enabled.
                return hasEditableOrder() && Cart.INSTANCE.hasSelectedLine() && (!(Cart.INSTANCE.hasPayments() || !AccountManager.INSTANCE.deleteAllowed()) || !(Cart.INSTANCE.getOrder().getLines().size() == 1));
            case TAKEAWAY:
                // Enabled with no order at all, because onClickTakeaway creates an empty one
                // before toggling.
                return Cart.INSTANCE.getOrder() == null || Cart.INSTANCE.canEdit();
            case PRELIM:
            case ADDNOTE:
            case PRINTLABEL:
            case DEPOSIT:
                return hasEditableOrder();
            case SPLIT:
                return hasEditableOrder() && !Cart.INSTANCE.hasPayments();
            case DISCOUNT:
                return hasEditableOrder();
            case DELIVERY_DATE:
            case WASTAGE:
            case LOAN:
                // Requires an editable order with no payments, plus either the alternative flag or
                // a connection. Example: offline order with isUseAlternative true and no payments
                // → enabled; the same order without the flag → disabled.
                return hasEditableOrder() && (Cart.INSTANCE.getOrder().isUseAlternative() || MainActivity.getInstance().isConnected()) && !Cart.INSTANCE.hasPayments();
            case COUNTING:
                // The strictest rule: connection, editable order, delete permission and no
                // payments must all hold.
                return MainActivity.getInstance().isConnected() && hasEditableOrder() && AccountManager.INSTANCE.deleteAllowed() && !Cart.INSTANCE.hasPayments();
            case EXCHANGECART:
                return hasEditableOrder();
            // Covers PUMP, KITCHEN_MESSAGE, ALLERGEN_LIST, the reports, WEEKSALE and TEST_ACTION,
            // which are always enabled.
            default:
                return true;
        }
    }

    /**
     * Wider than Cart.hasActiveOrder: also true when only some other order in the cart has lines,
     * so parking can run with an empty current order.
     */
    private boolean hasActiveOrder() {
        return (Cart.INSTANCE.hasActiveOrder() && Cart.INSTANCE.getOrder().hasLines()) || Cart.INSTANCE.hasOrdersWithLines();
    }

    private boolean connectedAndHasEditableOrder() {
        return MainActivity.getInstance().isConnected() && Cart.INSTANCE.hasActiveOrder() && Cart.INSTANCE.getOrder().hasLines() && Cart.INSTANCE.canEdit();
    }

    /**
     * Short-circuits so getOrder() and canEdit() run only after an active order is confirmed; an
     * order without lines is never editable for these rules.
     */
    private boolean hasEditableOrder() {
        return Cart.INSTANCE.hasActiveOrder() && Cart.INSTANCE.getOrder().hasLines() && Cart.INSTANCE.canEdit();
    }

    /**
     * Routes a tap without rechecking isActionEnabled; disabled buttons are expected to be
     * unclickable through disableItem. Ids with no case are ignored rather than thrown on.
     */
    public void onMenuAction(@MenuAction int menuItem) {
        switch (menuItem) {
            case TEST_ACTION -> Toast.makeText(context, "Test action!", Toast.LENGTH_SHORT).show();
            case TABLE -> onClickTable();
            case PARK -> onClickPark();
            case LOAD -> onClickLoad();
            case DELETE -> onClickDeleteOrder();
            case ADD_ORDER -> onClickAddOrder();
            case DELETE_LINE -> onClickDeleteLine();
            case TAKEAWAY -> onClickTakeaway();
            case PRELIM -> onClickPrelim();
            case SPLIT -> onClickSplit();
            case ADDNOTE -> onClickAddNote();
            case DISCOUNT -> onClickDiscount();
            case DELIVERY_DATE -> {
                if (Cart.INSTANCE.getOrder() != null && Cart.INSTANCE.getOrder().isUseAlternative()) {
                    onClickPickup();
                } else {
                    onClickDelivery();
                }
            }
            case WASTAGE -> onClickWastage();
            case COUNTING -> onClickCounting();
            // A short tap prints in line mode; a long press on the same button prints in order
            // mode.
            case PRINTLABEL -> onClickLabel(PrintLabelDialog.MODE_LINE);
            case EXCHANGECART -> onClickExchangeCart();
            case DEPOSIT -> onClickDeposit();
            case LOAN -> onClickLoan();
            case X_REPORT -> onClickXReport();
            case Z_REPORT -> onClickZReport();
            case WEEKSALE -> onClickWeekSale();
            case PUMP -> openPumpStatusDialog();
            case KITCHEN_MESSAGE -> onClickKitchenMessage();
            case ALLERGEN_LIST -> onClickAllergens();
        }
    }

    /**
     * Only PRELIM, PRINTLABEL and PUMP react to a long press; all other ids do nothing.
     */
    public void onMenuLongClickAction(@MenuAction int menuItem) {
        switch (menuItem) {
            case PRELIM -> {
                PrelimWarningDialog.show(MainActivity.getInstance().getCartFragment());
            }
            case PRINTLABEL -> {
                onClickLabel(PrintLabelDialog.MODE_ORDER);
            }
            case PUMP -> {
                PumpChangeStatusDialog.show(MainActivity.getInstance().getCartFragment());
            }
        }
    }

    public void onClickAddNote() {
        OrderAddNoteDialog dialog = new OrderAddNoteDialog();
        // The dialog is built either way but shown only when an order exists.
        if (Cart.INSTANCE.getOrder() != null) {
            dialog.show(MainActivity.getInstance().getSupportFragmentManager(), "addordernote");
        }
    }

    public void onClickAddOrder() {
        Cart.INSTANCE.doAddOrderClick();
    }

    public void onClickDeleteLine() {
        Cart.INSTANCE.doDeleteLineClick();
    }

    public void onClickDelivery() {
        MainActivity.getInstance().getCartFragment().handleOrderDeliveryDate();
    }

    public void onClickPickup() {
        MainActivity.getInstance().getCartFragment().handleOrderPickupDate();
    }

    public void onClickDeleteOrder() {
        Cart.INSTANCE.doDeleteOrderClick();
    }

    /**
     * The picked due date goes to MainActivity, which is passed as the listener together with 1,
     * not to this binder.
     */
    public void onClickDeposit() {
        if (Cart.INSTANCE.getOrder() != null) {
            final int screenLayout = MainActivity.getInstance().getResources().getConfiguration().screenLayout;
            // The mask keeps only the size bits of screenLayout, e.g. a large screen yields
            // SCREENLAYOUT_SIZE_LARGE, not NORMAL, so the date is then shown as a spinner.
            boolean isNormalScreen = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;

            new SelectDateTimeDialog.Builder()
                    .selectDate()
                    .showDateAsSpinner(!isNormalScreen)
                    .withTitle(MainActivity.getInstance().getString(R.string.due_date))
                    .withListener(MainActivity.getInstance(), 1)
                    .show();
        }
    }

    /**
     * If any line fails Cart.canModify, the user must confirm first. onConfirm then converts every
     * line, not just the failing ones, to an unlocked POS line and recalculates it. It refreshes
     * the cart before opening the discount dialog, so the dialog sees the new totals; cancelling
     * does nothing.
     */
    public void onClickDiscount() {
        if (Cart.INSTANCE.getOrder() != null) {
            boolean hasLinesNotFromPos = false;

            for (OrderLine orderLine : Cart.INSTANCE.getOrder().getLines()) {
                if (!Cart.INSTANCE.canModify(orderLine)) {
                    hasLinesNotFromPos = true;
                    break;
                }
            }

            if (hasLinesNotFromPos) {
                GenericWarningDialog.show(MainActivity.getInstance().getCartFragment(), R.string.line_not_from_pos_or_locked, new GenericWarningDialog.GenericWarningListener() {
                    @Override
                    public void onConfirm() {
                        // The order is read again from Cart when the user confirms, so this acts
                        // on whatever order is current at that moment.
                        for (OrderLine orderLine : Cart.INSTANCE.getOrder().getLines()) {
                            orderLine.setSource(OrderLine.SOURCE_POS);
                            orderLine.setLocked(0);
                            orderLine.recalculate();
                        }

                        MainActivity.getInstance().getCartFragment().refreshCart();

                        DialogFragment dialog = new OrderDiscountDialog();
                        dialog.show(MainActivity.getInstance().getSupportFragmentManager(), "discountdialog");
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                DialogFragment dialog = new OrderDiscountDialog();
                dialog.show(MainActivity.getInstance().getSupportFragmentManager(), "discountdialog");
            }
        }
    }

    public void onClickExchangeCart() {
        // Prints an exchange receipt for the current order with the shop from AppConfig and the
        // saved exchange text from AccountManager.
        PrintService.sendExchangeToPrinter(MainActivity.getInstance(), Cart.INSTANCE.getOrder(), AppConfig.getState().getShop(), AccountManager.INSTANCE.getSavedReceiptExchange());
    }

    public void onClickLabel(int printMode) {
        if (Cart.INSTANCE.getOrder() != null) {
            MainActivity.getInstance().getCartFragment().handleLabelPrint(printMode);
        }
    }

    public void onClickLoan() {
        MainActivity.getInstance().getCartFragment().handleOrderLoan();
    }

    /**
     * Loads first, then on normal-size screens moves MainActivity to its next page; other sizes
     * stay on the current page.
     */
    public void onClickLoad() {
        Cart.INSTANCE.doLoadCartClick();

        final int screenLayout = MainActivity.getInstance().getResources().getConfiguration().screenLayout;
        boolean isNormalScreen = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;

        if (isNormalScreen) {
            MainActivity.getInstance().onClickSwitchPageNext();
        }
    }

    public void onClickPark() {
        Cart.INSTANCE.doParkClick();
    }

    /**
     * Checks in order: a required but missing table (table 0) shows a warning. Otherwise every
     * line is scanned for a zero line total or a zero quantity, and the receipt prints only if
     * neither occurs.
     */
    public void onClickPrelim() {
        if (Cart.INSTANCE.getOrder() != null) {
            if (AppConfig.getState().isTableRequired() && (Cart.INSTANCE.getOrder().getTable() == 0)) {
                TableMissingWarningDialog.show(MainActivity.getInstance().getCartFragment());
            } else {
                boolean isAllPricesNotZero = true;
                boolean isAllQuantitiesNotZero = true;

                for (OrderLine orderLine : Cart.INSTANCE.getOrder().getLines()) {
                    if (orderLine.getLineTotal().isZero())
                        isAllPricesNotZero = false;
                    if (orderLine.getQuantity().isZero())
                        isAllQuantitiesNotZero = false;
                }

                if (isAllPricesNotZero && isAllQuantitiesNotZero) {
                    // Captured in a final local so the callback prints this same order even if the
                    // cart's current order changes before parking completes.
                    final Order order = Cart.INSTANCE.getOrder();
                    // With a local server the order is marked read-only and all cart orders are
                    // parked first. Printing waits for onComplete, so it runs after the park call
                    // reports back. The fourth print argument is true when the order has no remote
                    // id yet.
                    if (Server.getInstance().useLocalServer()) {
                        order.setReadonly(true);

                        MainActivity.getInstance().getServerCallMethods().parkOrders(ParkOrdersContext.Builder().build(), Cart.INSTANCE.getOrders(), new ParkOrdersListener() {
                            @Override
                            public void onComplete() {
                                PrintService.sendToPrinter(
                                        MainActivity.getInstance(),
                                        order,
                                        AppConfig.getState().getShop(),
                                        order.getRemoteId() == 0L,
                                        AccountManager.INSTANCE.getSavedReceiptHeader(),
                                        AccountManager.INSTANCE.getSavedReceiptFooter(),
                                        false, false, true
                                );
                                MainActivity.getInstance().focusOnActiveFragmentInputField();
                            }
                        });
                    } else {
                        // Without a local server the order prints at once, with no parking, no
                        // read-only flag and no refocus of the input field.
                        PrintService.sendToPrinter(
                                MainActivity.getInstance(),
                                Cart.INSTANCE.getOrder(),
                                AppConfig.getState().getShop(),
                                Cart.INSTANCE.getOrder().getRemoteId() == 0L,
                                AccountManager.INSTANCE.getSavedReceiptHeader(),
                                AccountManager.INSTANCE.getSavedReceiptFooter(),
                                false, false, true
                        );
                    }
                } else {
                    // A zero price takes precedence: a line with both a zero total and a zero
                    // quantity shows only the price warning.
                    if (!isAllPricesNotZero) PrelimWarningPriceDialog.show(MainActivity.getInstance().getCartFragment());
                    else                     PrelimWarningQuantityDialog.show(MainActivity.getInstance().getCartFragment());
                }
            }
        }
    }

    /**
     * Same confirm-then-convert pattern as onClickDiscount; the split runs only after any
     * non-modifiable lines have been turned into unlocked POS lines.
     */
    public void onClickSplit() {
        if (Cart.INSTANCE.getOrder() != null) {
            boolean hasLinesNotFromPos = false;

            for (OrderLine orderLine : Cart.INSTANCE.getOrder().getLines()) {
                if (!Cart.INSTANCE.canModify(orderLine)) {
                    hasLinesNotFromPos = true;
                    break;
                }
            }

            if (hasLinesNotFromPos) {
                GenericWarningDialog.show(MainActivity.getInstance().getCartFragment(), R.string.line_not_from_pos_or_locked, new GenericWarningDialog.GenericWarningListener() {
                    @Override
                    public void onConfirm() {
                        for (OrderLine orderLine : Cart.INSTANCE.getOrder().getLines()) {
                            orderLine.setSource(OrderLine.SOURCE_POS);
                            orderLine.setLocked(0);
                            orderLine.recalculate();
                        }

                        MainActivity.getInstance().getCartFragment().refreshCart();

                        Cart.INSTANCE.doSplitOrderClick();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                Cart.INSTANCE.doSplitOrderClick();
            }
        }
    }

    public void onClickTakeaway() {
        // Creating an empty order first guarantees that the getOrder() calls below are non-null,
        // which is why TAKEAWAY stays enabled with no order.
        if (Cart.INSTANCE.getOrder() == null) {
            Cart.INSTANCE.createNewEmptyOrderInCart();
        }

        boolean hasLinesNotFromPos = false;
        for (OrderLine orderLine : Cart.INSTANCE.getOrder().getLines()) {
            if (!Cart.INSTANCE.canModify(orderLine)) {
                hasLinesNotFromPos = true;
                break;
            }
        }

        if (hasLinesNotFromPos) {
            GenericWarningDialog.show(MainActivity.getInstance().getCartFragment(), R.string.line_not_from_pos_or_locked, new GenericWarningDialog.GenericWarningListener() {
                @Override
                public void onConfirm() {
                    for (OrderLine orderLine : Cart.INSTANCE.getOrder().getLines()) {
                        orderLine.setSource(OrderLine.SOURCE_POS);
                        orderLine.setLocked(0);
                        orderLine.recalculate();
                    }

                    MainActivity.getInstance().getCartFragment().refreshCart();

                    // Takeaway mode is toggled only after confirmation and conversion; cancelling
                    // leaves both lines and mode unchanged.
                    Cart.INSTANCE.switchTakeAwayMode();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            Cart.INSTANCE.switchTakeAwayMode();
        }
    }

    /**
     * When the cart holds orders with lines and the current order has a table, missing dates are
     * stamped with now and every order is parked before the table dialog opens in the completion
     * callback. An exception thrown while starting this is printed and the dialog is not opened.
     */
    public void onClickTable() {
        if (Cart.INSTANCE.hasOrdersWithLines() && Cart.INSTANCE.getOrder().getTable() > 0) {
            try {
                for (Order order : Cart.INSTANCE.getOrders()) {
                    if (order.getDate() == null) order.setDate(new Date());
                }

                MainActivity.getInstance().getServerCallMethods().parkOrders(ParkOrdersContext.Builder().build(), Cart.INSTANCE.getOrders(), new ParkOrdersListener() {
                    @Override
                    public void onComplete() {
                        openTableDialog();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            openTableDialog();
        }
    }

    public void openTableDialog() {
        openTableDialog(false);
    }

    /**
     * Three cases: not forced with a dialog present does nothing; forced with a dialog present
     * refreshes it in place; no dialog creates one in dynamic or plain layout according to the
     * USE_DYNAMIC_TABLE_VIEW parameter.
     */
    public void openTableDialog(boolean force) {
        if (!force && tableViewDialog != null) {
            return;
        }

        if (force && tableViewDialog != null) {
            tableViewDialog.fullRefresh();
            return;
        }

        boolean useDynamicTableView = DbAPI.Parameters.getBoolean("USE_DYNAMIC_TABLE_VIEW");

        tableViewDialog = new TableViewDialog(useDynamicTableView);
        tableViewDialog.show(MainActivity.getInstance().getSupportFragmentManager(), "TableViewDialog");
    }

    /**
     * Opens the table dialog; in simple mode the plain table list is used instead of the dynamic
     * table plan.
     */
    public void openTableDialog(boolean force, boolean simpleMode) {
        // Simple mode ignores force: any existing dialog is dismissed and a non-dynamic one always
        // replaces it.
        if (simpleMode) {
            dismissTableDialog();
            tableViewDialog = new TableViewDialog(false);
            tableViewDialog.show(MainActivity.getInstance().getSupportFragmentManager(), "TableViewDialog");
        } else {
            openTableDialog(force);
        }
    }

    /**
     * Whether the numpad pay fragment is attached picks the direction, so repeated calls flip
     * between the two pages.
     */
    public void togglePayView() {
        if (MainActivity.getInstance().getNumpadPayFragment().isAdded()) {
            MainActivity.getInstance().onClickSwitchPagePrev();
        } else {
            MainActivity.getInstance().onClickSwitchPageNext();
        }
    }

    public void showPayView() {
        if (!MainActivity.getInstance().getNumpadPayFragment().isAdded()) {
            MainActivity.getInstance().onClickSwitchPageNext();
        }
    }

    public void refreshCartButtonStates() {
        MainActivity.getInstance().getCartFragment().refreshCartButtonStates();
    }

    /**
     * Refreshes only an attached dialog; if none is showing, nothing is created.
     */
    public void refreshPumpStatusDialog() {
        if (pumpViewDialog != null && pumpViewDialog.isAdded()) {
            pumpViewDialog.fullRefresh();
        }
    }

    public void openPumpStatusDialog() {
        if (pumpViewDialog != null && pumpViewDialog.isAdded()) {
            pumpViewDialog.fullRefresh();
        } else {
            pumpViewDialog = new PumpViewDialog();
            pumpViewDialog.show(MainActivity.getInstance().getSupportFragmentManager(), "PumpViewDialog");
        }
    }

    public void onClickWastage() {
        MainActivity.getInstance().getCartFragment().handleOrderWastage();
    }

    public void onClickSelfService() {
        MainActivity.getInstance().showSelfServiceMode();
    }

    public void onClickCounting() {
        MainActivity.getInstance().getCartFragment().handleOrderCounting();
    }

    private void setItemVisibility(boolean enabled, View rootView, ImageView imageView, TextView titleView) {
        if (enabled) {
            enableItem(rootView, imageView, titleView);
        } else {
            disableItem(rootView, imageView, titleView);
        }
    }

    private void setItemEnabled(boolean enabled, View rootView, ImageView imageView, TextView titleView) {
        if (enabled) {
            enableItem(rootView, imageView, titleView);
        } else {
            disableItem(rootView, imageView, titleView);
        }
    }

    /**
     * Replaces any border drawable with a flat colour; enableItem restores the border, which is
     * why it must run before updateSwitchedButtons adds highlights.
     */
    private void disableItem(View rootView, ImageView imageView, TextView titleView) {
        rootView.setEnabled(false);
        rootView.setClickable(false);
        rootView.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.eee));
        imageView.setAlpha(0.3f);
        titleView.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.disabledViewGray));
    }

    private void enableItem(View rootView, ImageView imageView, TextView titleView) {
        rootView.setEnabled(true);
        rootView.setClickable(true);
        rootView.setBackground(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.edit_panel_borders));
        imageView.setAlpha(1.0f);
        titleView.setTextColor(Color.BLACK);
    }

    /**
     * The field is nulled even when no dialog exists, so the next non-forced open always creates a
     * fresh dialog.
     */
    public void dismissTableDialog() {
        if (tableViewDialog != null) {
            tableViewDialog.dismiss();
        }

        tableViewDialog = null;
    }

    public void resetSelectedTable() {
        if (tableViewDialog != null) {
            tableViewDialog.resetSelectedTable();
        }
    }

    public void onClickXReport() {
        // Both report buttons go through MainActivity.cashCount and differ only in the drawer
        // option passed.
        MainActivity.getInstance().cashCount(NavigationDrawerOptions.X_REPORT);
    }

    public void onClickZReport() {
        MainActivity.getInstance().cashCount(NavigationDrawerOptions.Z_REPORT);
    }

    public void onClickWeekSale() {
        MainActivity.getInstance().openWeekSalesReport();
    }

    /**
     * Stops at the first pump whose nozzle is lifted, passes 1000 to BeepHelper.beep, and returns
     * true. No event, a null pump list, or no lifted nozzle returns false with no sound.
     */
    private boolean needPumpAttention() {
        if (MainActivity.getInstance().getPumpChangeEvent() != null && MainActivity.getInstance().getPumpChangeEvent().getPumps() != null) {
            for (PosPump pump : MainActivity.getInstance().getPumpChangeEvent().getPumps()) {
                if (pump.getPumpStatus() == PosPumpStatus.NOZZLE_LIFTED) {
                    new BeepHelper().beep(1000);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Any exception while showing the dialog is printed and swallowed, so the tap then shows
     * nothing.
     */
    public void onClickKitchenMessage() {
        try {
            KitchenMessageAddNoteDialog dialog = new KitchenMessageAddNoteDialog();
            dialog.show(MainActivity.getInstance().getSupportFragmentManager(), "kitchenmessagenote");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as the kitchen message handler: a failure to show is printed and the user sees no
     * dialog.
     */
    public void onClickAllergens() {
        try {
            AllergenDialog allergenDialog = new AllergenDialog();
            allergenDialog.show(MainActivity.getInstance().getSupportFragmentManager(), "AllergenDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
