package no.obsavik.mobile.pos.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import butterknife.ButterKnife;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.BundleComponent;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.DeliveryInfo;
import no.obsavik.mobile.pos.data.LabelExtender;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.server.SendOrderWithPaymentAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.MainTopBarMenu;
import no.obsavik.mobile.pos.ui.adapter.CartOrderLinesListAdapter;
import no.obsavik.mobile.pos.ui.adapter.OrderIndexSpinnerAdapter;
import no.obsavik.mobile.pos.ui.dialog.BaseDialogFragment;
import no.obsavik.mobile.pos.ui.dialog.CustomerNotesDialog;
import no.obsavik.mobile.pos.ui.dialog.CustomerOrdersAndLoansDialog;
import no.obsavik.mobile.pos.ui.dialog.CustomerProjectsDialog;
import no.obsavik.mobile.pos.ui.dialog.CustomerReminderDialog;
import no.obsavik.mobile.pos.ui.dialog.CustomerSearchDialog;
import no.obsavik.mobile.pos.ui.dialog.GenericWarningDialog;
import no.obsavik.mobile.pos.ui.dialog.OrderDeliveryPickupDialog;
import no.obsavik.mobile.pos.ui.dialog.OrderDeliveryDialog;
import no.obsavik.mobile.pos.ui.dialog.OrderLineEditBundleDialogV2;
import no.obsavik.mobile.pos.ui.dialog.OrderLineEditMiscDialog;
import no.obsavik.mobile.pos.ui.dialog.OrderLineEditSerialDialog;
import no.obsavik.mobile.pos.ui.dialog.OrderPickupDialog;
import no.obsavik.mobile.pos.ui.dialog.PrintLabelDialog;
import no.obsavik.mobile.pos.ui.dialog.SelectDateTimeDialog;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.ui.fragment.utils.CartButtonViewBinder;
import no.obsavik.mobile.pos.ui.widget.OrderCartKeyboard;
import no.obsavik.mobile.pos.ui.widget.SlidingButtonsPanel;

/**
 * The cart: the lines of the selected order, the order tabs, the customer's shortcuts, the
 * keyboard with the total and the panel of cart actions.
 */
public class CartFragment extends Fragment implements OrderDeliveryPickupDialog.OrderDeliveryPickupDialogListener,
        OrderDeliveryDialog.DeliveryDialogListener, OrderPickupDialog.PickupDialogListener, BaseDialogFragment.DialogResultListener {

    /**
     * This code matches the return-date result to its request in onDialogResult.
     */
    private static final int REQUEST_LOAN_RETURN_DATE = 1;

    /**
     * sendAsType stamps one of these on the order before it is sent.
     */
    public static final int ORDER_TYPE_WASTAGE = 1;
    public static final int ORDER_TYPE_COUNTING = 2;
    public static final int ORDER_TYPE_LOAN = 3;

    TextView title;
    public ListView lvOrderLines;
    OrderCartKeyboard cartFooter;
    LinearLayout cartHeader;
    View listContainer;
    View listContainerOfflineBackground;
    TextView tvTableNumber;
    Spinner orderSpinner;
    ImageView ivCustomerProject;
    ImageView ivCustomerReminder;
    ImageView ivCustomerNotes;
    ImageView ivCustomerOrderList;
    View cartToolbar;
    View cartToolbarSelfService;
    TextView titleSelfService;
    FrameLayout bonusHolder;
    TextView bonusCustomer;
    TextView bonusCustomerSelfService;
    View selfServiceInfo;
    ImageView selfServiceBackgroundImage;
    TextView selfServiceText;
    View bottomSheetHeader;
    TextView tvPay;
    FloatingActionButton fabScan;
    SlidingButtonsPanel cartButtonsPanel;
    View mainContent;

    private CartOrderLinesListAdapter lineAdapter;
    private OrderIndexSpinnerAdapter orderAdapter;
    private CartButtonViewBinder cartButtons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cart_fragment, container, false);
        ButterKnife.inject(this, view);
        cartButtons = new CartButtonViewBinder(getActivity());

        lineAdapter = new CartOrderLinesListAdapter(getActivity(), new ArrayList<>());
        lvOrderLines.setAdapter(lineAdapter);
        lvOrderLines.setOnItemClickListener((parent, v, position, id) -> {
            // The static selected line and the adapter's highlight are kept in step. The numpad
            // edit page is refreshed only while it is attached.
            Cart.selectedLine = lineAdapter.getItem(position);
            lineAdapter.setSelectedLineIndex(position);
            refreshCartButtonStates();
            if (MainActivity.getInstance().getNumpadEditFragment() != null && MainActivity.getInstance().getNumpadEditFragment().isAdded()) {
                MainActivity.getInstance().getNumpadEditFragment().refreshView();
            }
        });

        orderAdapter = new OrderIndexSpinnerAdapter(getActivity(), R.layout.order_id_spinner, new ArrayList<>());
        orderAdapter.setDropDownViewResource(R.layout.order_id_spinner_dropdown);
        orderSpinner.setAdapter(orderAdapter);
        orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // refreshCart sets the spinner to the cart's selected index, which calls this
                // listener again. This check keeps that call from re-selecting the order and
                // refreshing once more.
                if (position != Cart.INSTANCE.getSelectedOrderIndex()) {
                    selectOrderOnPosition(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ivCustomerNotes.setOnClickListener(v -> {
            Customer customer = currentCustomer();
            if (customer != null) {
                CustomerNotesDialog.show(getFragmentManager(), customer);
            }
        });
        ivCustomerOrderList.setOnClickListener(v -> {
            Customer customer = currentCustomer();
            if (customer != null) {
                CustomerOrdersAndLoansDialog.show(getFragmentManager(), customer);
            }
        });
        ivCustomerReminder.setOnClickListener(v -> new CustomerReminderDialog().show(getFragmentManager(), "CustomerReminderDialog"));
        ivCustomerProject.setOnClickListener(v -> new CustomerProjectsDialog().show(getFragmentManager(), "CustomerProjectsDialog"));
        title.setOnClickListener(v -> {
            CustomerSearchDialog dialog = new CustomerSearchDialog(null);
            MainActivity.getInstance().setCustomerSearchDialog(dialog);
            dialog.show(getFragmentManager(), "CustomerSearchDialog");
        });
        fabScan.setOnClickListener(v -> MainTopBarMenu.getInstance().toggleScanView());
        tvPay.setOnClickListener(v -> cartButtons.togglePayView());

        cartButtonsPanel.setButtons(cartButtonActions(), cartButtons);
        refreshFragmentView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * The cart actions in the order the CART_MENU parameter lists them (action ids).
     */
    private List<Integer> cartButtonActions() {
        List<Integer> actions = new ArrayList<>();
        // These are the action ids used when CART_MENU is not set, and the panel keeps their
        // order. Empty entries, as in "1,,2" or a trailing comma, are skipped. An entry that is
        // not a number makes parseInt throw.
        String menu = DbAPI.Parameters.getString("CART_MENU", "1,2,3,4,6,9,10,11,7,5,8,12,13,14,15,16,17,18,20,21,22,25");
        for (String id : menu.split(",")) {
            if (!id.trim().isEmpty()) {
                actions.add(Integer.parseInt(id.trim()));
            }
        }
        return actions;
    }

    private Customer currentCustomer() {
        Order order = Cart.INSTANCE.getOrder();
        return order != null ? order.getCustomer() : null;
    }

    public CartButtonViewBinder getCartButtons() {
        return cartButtons;
    }

    /**
     * Shows the selected order again: its lines and selection, the order tabs, the table, the
     * customer and the totals.
     */
    public void refreshCart() {
        // The adapter is made in onCreateView, so without it there is no view to fill.
        if (lineAdapter == null) {
            return;
        }
        Cart cart = Cart.INSTANCE;
        Order order = cart.getOrder();
        lineAdapter.clear();
        if (order != null) {
            lineAdapter.addAll(order.getLines());
        }
        // The index is below 0 when no line is selected; the list only scrolls to a real line.
        lineAdapter.setSelectedLineIndex(cart.getSelectedLineIndex());
        if (cart.getSelectedLineIndex() >= 0) {
            lvOrderLines.setSelection(cart.getSelectedLineIndex());
        }

        orderAdapter.clear();
        orderAdapter.addAll(cart.getOrders());
        // An index past the order tabs is not applied, and the spinner keeps its position.
        if (cart.getSelectedOrderIndex() < orderAdapter.getCount()) {
            orderSpinner.setSelection(cart.getSelectedOrderIndex());
        }

        Customer customer = currentCustomer();
        boolean hasCustomer = customer != null;
        title.setText(hasCustomer ? customer.getName() : getString(R.string.cart));
        titleSelfService.setText(title.getText());
        ivCustomerNotes.setVisibility(hasCustomer ? View.VISIBLE : View.GONE);
        ivCustomerOrderList.setVisibility(hasCustomer ? View.VISIBLE : View.GONE);
        ivCustomerReminder.setVisibility(hasCustomer ? View.VISIBLE : View.GONE);
        ivCustomerProject.setVisibility(hasCustomer ? View.VISIBLE : View.GONE);
        // The bonus box shows only for a customer whose bonus is present and not zero.
        boolean hasBonus = hasCustomer && customer.getBonus() != null && !customer.getBonus().isZero();
        bonusHolder.setVisibility(hasBonus ? View.VISIBLE : View.GONE);
        if (hasBonus) {
            bonusCustomer.setText(customer.getBonus().toString());
            bonusCustomerSelfService.setText(customer.getBonus().toString());
        }

        // Table numbers above 0 show in the header; 0 or less hides the field.
        if (order != null && order.getTable() > 0) {
            tvTableNumber.setVisibility(View.VISIBLE);
            tvTableNumber.setText(String.valueOf(order.getTable()));
        } else {
            tvTableNumber.setVisibility(View.GONE);
        }
        // This background shows only while the activity reports no connection.
        listContainerOfflineBackground.setVisibility(MainActivity.getInstance().isConnected() ? View.GONE : View.VISIBLE);

        setFooterNumbers(order);
        refreshCartButtonStates();
    }

    public void setFooterNumbers(Order order) {
        if (order != null) {
            cartFooter.updateTotalLine(order);
            cartFooter.updateShippingLine(order);
            // The pay button shows what the order still owes.
            tvPay.setText(getString(R.string.pay_amount, order.getBalance().toString()));
        } else {
            cartFooter.resetTotalLine();
            tvPay.setText(R.string.pay);
        }
    }

    public void refreshCartButtonStates() {
        if (cartButtonsPanel != null) {
            cartButtonsPanel.refresh();
        }
    }

    /**
     * The self-service mode has its own header and shows the shop's welcome text.
     */
    public void refreshFragmentView() {
        if (cartToolbar == null) {
            return;
        }
        boolean selfService = MainActivity.getInstance().isInSelfServiceMode();
        cartToolbar.setVisibility(selfService ? View.GONE : View.VISIBLE);
        cartToolbarSelfService.setVisibility(selfService ? View.VISIBLE : View.GONE);
        selfServiceInfo.setVisibility(selfService ? View.VISIBLE : View.GONE);
        cartButtonsPanel.setVisibility(selfService ? View.GONE : View.VISIBLE);
        // The parameter, when set, replaces the default welcome text.
        selfServiceText.setText(DbAPI.Parameters.getString("SELF_SERVICE_TEXT", getString(R.string.self_service_welcome)));
    }

    public void selectOrderOnPosition(int position) {
        Cart.INSTANCE.setSelectedOrderIndex(position);
        refreshCart();
        MainActivity.getInstance().getNumpadPayFragment().refreshPayments();
    }

    public void selectLastRow() {
        Order order = Cart.INSTANCE.getOrder();
        if (order != null && order.hasLines()) {
            Cart.selectedLine = order.getLines().get(order.getLines().size() - 1);
        }
        refreshCart();
    }

    /**
     * Adds the product to the cart and selects its line; a miscellaneous product with no price
     * typed, a serial-numbered or a bundle product opens its dialog next.
     */
    public OrderLine addProduct(Product product, boolean useAlternative) {
        // A null line means the cart would not take the product; it is reported as locked, and
        // nothing else happens.
        OrderLine line = Cart.INSTANCE.addOrderLine(product, true, useAlternative);
        if (line == null) {
            Toast.makeText(getActivity(), R.string.cart_locked, Toast.LENGTH_SHORT).show();
            return null;
        }
        // This is read before the footer input is cleared below, so a price typed on the mini
        // keyboard still spares the miscellaneous dialog.
        boolean priced = hasPriceOnMiniKeyboard();
        // The typed quantity, and a typed price marked as manual, go on the line. The line and
        // then the order are recalculated before saving, so the stored totals match the new
        // values.
        if (cartFooter != null && cartFooter.hasInput()) {
            line.setQuantity(cartFooter.getQuantity());
            if (cartFooter.hasPriceInput()) {
                line.setPrice(cartFooter.getPrice());
                line.setManualPrice(true);
            }
            line.recalculate();
            Cart.INSTANCE.getOrder().recalculate();
            DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
            cartFooter.clearInput();
        }
        refreshCart();
        MainActivity.getInstance().updateLastAddedProduct(line.getText(), null);
        // At most one dialog opens. An unpriced miscellaneous product comes first, then serial,
        // then bundle.
        if (product.isMiscellaneous() && !priced) {
            showMiscDialog(line);
        } else if (product.isSerial()) {
            showSerialDialog(line);
        } else if (product.isBundle()) {
            showBundleDialog(line, DbAPI.getBundleComponents(product.getId()));
        }
        return line;
    }

    public void showMiscDialog(OrderLine line) {
        OrderLineEditMiscDialog miscDialog = new OrderLineEditMiscDialog();
        miscDialog.setOrderLine(line);
        miscDialog.show(getFragmentManager(), "misc");
    }

    public void showSerialDialog(OrderLine line) {
        OrderLineEditSerialDialog.show(getFragmentManager(), line);
    }

    public void showBundleDialog(OrderLine line, List<BundleComponent> components) {
        OrderLineEditBundleDialogV2.show(getFragmentManager(), line, components);
    }

    public boolean isKeyboardOpen() {
        return cartFooter != null && cartFooter.isOpened();
    }

    public boolean hasPriceOnMiniKeyboard() {
        return cartFooter != null && cartFooter.hasPriceInput();
    }

    /**
     * One label in the printer's EPL: the reference point, then the template with the line's
     * values in place of {NAME}, {PRICE}, {BARCODE}, {QTY}, {TOTAL}, {PACKAGE_DATE} and
     * {EXPIRE_DATE}.
     */
    public String parseTemplateLabel(String template, String refTop, String refLeft, OrderLine line, LabelExtender extender) {
        // Without a template or a line there is no label, only an empty string.
        if (template == null || line == null) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        Product product = line.getProduct();
        // A value that is missing becomes empty text. Placeholders not listed here stay as
        // written. The quantity and the line total are expected to be non-null.
        String label = template
                .replace("{NAME}", nullToEmpty(line.getText()))
                .replace("{PRICE}", line.getPrice() != null ? line.getPrice().toString() : "")
                .replace("{BARCODE}", product != null ? nullToEmpty(product.getBarcode()) : "")
                .replace("{QTY}", line.getQuantity().toString())
                .replace("{TOTAL}", line.getLineTotal().toString())
                .replace("{PACKAGE_DATE}", extender != null && extender.getPackageDate() != null ? dateFormat.format(extender.getPackageDate()) : "")
                .replace("{EXPIRE_DATE}", extender != null && extender.getExpireDate() != null ? dateFormat.format(extender.getExpireDate()) : "");
        // EPL's R takes the left offset first and then the top one, the reverse of the parameter
        // order; an empty offset becomes 0. For example, refLeft "20" and an empty refTop give
        // "N\nR20,0\n" followed by the label.
        return "N\nR" + (TextUtils.isEmpty(refLeft) ? "0" : refLeft) + "," + (TextUtils.isEmpty(refTop) ? "0" : refTop) + "\n" + label + "\n";
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public void handleLabelPrint(int printMode) {
        PrintLabelDialog.show(getFragmentManager(), Cart.INSTANCE.getOrder(), printMode);
    }

    public void handleOrderDeliveryDate() {
        OrderDeliveryPickupDialog.show(getFragmentManager(), Cart.INSTANCE.getOrder(), this);
    }

    public void handleOrderPickupDate() {
        OrderPickupDialog.show(getFragmentManager(), Cart.INSTANCE.getOrder(), this);
    }

    /**
     * Sends the order as wastage: the goods leave the stock without a sale.
     */
    public void handleOrderWastage() {
        // The wastage event is logged before the order is sent and leaves the cart.
        GenericWarningDialog.show(this, R.string.confirm_wastage, new GenericWarningDialog.GenericWarningListener() {
            @Override
            public void onConfirm() {
                Order order = Cart.INSTANCE.getOrder();
                EventAPI.orderEvent(PosEventAction.WASTAGE_CREATED, order);
                sendAsType(order, ORDER_TYPE_WASTAGE);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Sends the order as a stock count.
     */
    public void handleOrderCounting() {
        GenericWarningDialog.show(this, R.string.confirm_counting, new GenericWarningDialog.GenericWarningListener() {
            @Override
            public void onConfirm() {
                sendAsType(Cart.INSTANCE.getOrder(), ORDER_TYPE_COUNTING);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Lends the goods of the order: the return date is picked, then the order goes to the server
     * as a loan.
     */
    public void handleOrderLoan() {
        new SelectDateTimeDialog.Builder()
                .selectDate()
                .withDate(new Date())
                .withActionTitle(getString(R.string.return_date))
                .withListener(this, REQUEST_LOAN_RETURN_DATE)
                .show();
    }

    @Override
    public void onDialogResult(int resultCode, int requestCode, Bundle data) {
        // Only a confirmed return date for the loan goes on. Anything else leaves the order in the
        // cart unchanged.
        if (requestCode != REQUEST_LOAN_RETURN_DATE || resultCode != android.app.Activity.RESULT_OK || data == null) {
            return;
        }
        Date returnDate = (Date) data.getSerializable("ARG_DATE");
        Order order = Cart.INSTANCE.getOrder();
        order.setDueDate(returnDate);
        EventAPI.orderEvent(PosEventAction.LOAN_CREATED, order);
        sendAsType(order, ORDER_TYPE_LOAN);
    }

    /**
     * The type and completed state are saved locally before the asynchronous send. The order then
     * leaves the cart, and a new empty order takes its place if none is left.
     */
    private void sendAsType(Order order, int orderType) {
        if (order == null) {
            return;
        }
        order.setOrderType(orderType);
        order.setState(Order.STATE_COMPLETED);
        DbAPI.saveOrUpdate(order);
        new SendOrderWithPaymentAsync().execute(order);
        Cart.INSTANCE.deleteOrder(false);
        if (!Cart.INSTANCE.hasActiveOrder()) {
            Cart.INSTANCE.createNewEmptyOrderInCart();
        }
        refreshCart();
    }

    @Override
    public void onDeliverySet(DeliveryInfo deliveryInfo) {
        Order order = Cart.INSTANCE.getOrder();
        if (order != null) {
            order.setDeliveryInfo(deliveryInfo);
            DbAPI.saveOrUpdate(order);
        }
        // The cart is refreshed even when there was no order to update.
        refreshCart();
    }

    @Override
    public void onDeliveryCancelled() {
    }

    @Override
    public void onPickupSet(Date pickupDate, String firstName, String lastName, String email, String mobile) {
        Order order = Cart.INSTANCE.getOrder();
        if (order != null) {
            order.setPickupDate(pickupDate);
            order.setCustomerFirstName(firstName);
            order.setCustomerLastName(lastName);
            order.setCustomerEmail(email);
            order.setCustomerMobile(mobile);
            DbAPI.saveOrUpdate(order);
        }
        refreshCart();
    }

    @Override
    public void onPickupCancelled() {
    }
}
