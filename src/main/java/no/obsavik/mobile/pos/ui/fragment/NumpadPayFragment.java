package no.obsavik.mobile.pos.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.PaymentTypeWrapper;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.data.Prepaid;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminal;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalFactory;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalOrder;
import no.obsavik.mobile.pos.hardware.terminal.TerminalRequest;
import no.obsavik.mobile.pos.hardware.terminal.TerminalResponse;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalDisplayTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalPrintTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionCompleteEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionFailedEvent;
import no.obsavik.mobile.pos.network.GenericTaskListener;
import no.obsavik.mobile.pos.server.GiftCardLoadAsync;
import no.obsavik.mobile.pos.server.PayOrderWithSwishAsync;
import no.obsavik.mobile.pos.server.PayOrderWithVippsAsync;
import no.obsavik.mobile.pos.server.SKGiftCardLoadAsync;
import no.obsavik.mobile.pos.server.SendOrderWithPaymentAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.adapter.PaymentListAdapter;
import no.obsavik.mobile.pos.ui.dialog.AddTipsDialog;
import no.obsavik.mobile.pos.ui.dialog.CardTerminalChooseDialog;
import no.obsavik.mobile.pos.ui.dialog.CashDrawerDialog;
import no.obsavik.mobile.pos.ui.dialog.GiftcardNumberDialog;
import no.obsavik.mobile.pos.ui.dialog.PayHotelDialog;
import no.obsavik.mobile.pos.ui.dialog.PayInvoiceDialog;
import no.obsavik.mobile.pos.ui.dialog.PaySwishDialog;
import no.obsavik.mobile.pos.ui.dialog.PayVippsDialog;
import no.obsavik.mobile.pos.ui.dialog.PaymentWarningDialog;
import no.obsavik.mobile.pos.ui.dialog.PosProgressDialog;
import no.obsavik.mobile.pos.ui.dialog.SafepayCashboxDialog;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The payment page: the numpad (digits, or banknotes when toggled), the shop's payment types, the
 * payments made on the order and what is left or given back. When the order is paid in full it
 * is completed: saved, printed, sent and taken out of the cart.
 */
public class NumpadPayFragment extends Fragment implements PaymentWarningDialog.PaymentWarningDialogListener,
        CashDrawerDialog.OpenedCashDrawerDialogListener {

    private static final int REQUEST_CHANGE = 1;
    /**
     * In banknote mode, key i adds BANKNOTES[i] to the amount. For example, key 6 adds 100, so 20
     * becomes 120; key 0 adds nothing.
     */
    private static final int[] BANKNOTES = {0, 1, 5, 10, 20, 50, 100, 200, 500, 1000};

    /**
     * Runs once the payment page is ready, e.g. to pay at once with a type picked on the sale page.
     */
    public interface OnPayViewReadyListener {
        void onReady();
    }

    Button btn0;
    Button btn1;
    Button btn2;
    Button btn3;
    Button btn4;
    Button btn5;
    Button btn6;
    Button btn7;
    Button btn8;
    Button btn9;
    Button btnBack;
    Button btnEnter;
    Button btnC;
    Button btnDot;
    ToggleButton btnNumValToggle;
    EditText inputField;
    TextView changeText;
    TextView toPayOrChange;
    ListView paymentListview;
    TextView cashRoundAmountText;
    TextView cashInCurrencyRoundAmountText;
    TextView selectedCurrencyText;
    List<ToggleButton> paymentTypeButtons;

    private final List<CompoundButton> paymentOptions = new ArrayList<>();
    private List<PaymentTypeWrapper> paymentTypes = new ArrayList<>();
    private PaymentTypeWrapper toggledPaymentType;
    private PaymentListAdapter paymentAdapter;
    private OnPayViewReadyListener listener;
    private DialogFragment loadingDialog;
    private Subscription terminalEvents;
    /**
     * While this is set, handlePaymentOnEnter and doCardPayment do nothing. It is set when a cash
     * box or terminal payment starts and released when that payment ends or is dismissed.
     */
    private boolean paymentLock;
    /**
     * This is the order the running terminal transaction belongs to. Receipt text is saved under
     * it even if the cart has moved on to another order.
     */
    private String terminalOrderUuid;
    /** True when the terminal transaction under way is a refund. */
    private boolean terminalRefund;
    /** Cash paid out with the next terminal card payment, taken by chooseTerminalAndPayInBackground. */
    private Decimal terminalCashback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.numpad_pay_fragment, container, false);
        ButterKnife.inject(this, view);

        // Each digit key's index in this array is its digit, and also its index into BANKNOTES.
        Button[] keys = {btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9};
        for (int i = 0; i < keys.length; i++) {
            final int index = i;
            keys[i].setOnClickListener(v -> onClickKey(index));
        }
        btnNumValToggle.setOnCheckedChangeListener((b, banknotes) -> updateKeyLabels());
        btnDot.setOnClickListener(v -> inputField.append("."));
        btnC.setOnClickListener(v -> clearInputField());
        btnBack.setOnClickListener(v -> {
            String text = inputField.getText().toString();
            if (!text.isEmpty()) {
                inputField.setText(text.substring(0, text.length() - 1));
            }
        });
        btnEnter.setOnClickListener(v -> handlePaymentOnEnter(false));
        updateKeyLabels();

        paymentOptions.clear();
        // Only the first three buttons carry payment types; the other types are reached through
        // onClickMorePayments. The layout must bind at least three buttons.
        paymentOptions.addAll(paymentTypeButtons.subList(0, 3));
        paymentTypes = MainActivity.getInstance().getMainShell().getPaymentTypes();
        for (int i = 0; i < paymentOptions.size(); i++) {
            CompoundButton option = paymentOptions.get(i);
            // Buttons without a type are made invisible rather than gone, so the row keeps its
            // layout.
            if (i < paymentTypes.size()) {
                String label = paymentLabel(paymentTypes.get(i));
                option.setText(label);
                if (option instanceof ToggleButton) {
                    ((ToggleButton) option).setTextOn(label);
                    ((ToggleButton) option).setTextOff(label);
                }
                // The wrapper in the tag is what the click handlers read, and what
                // setToggledPaymentType compares with equals.
                option.setTag(paymentTypes.get(i));
                option.setVisibility(View.VISIBLE);
            } else {
                option.setVisibility(View.INVISIBLE);
            }
        }

        paymentAdapter = new PaymentListAdapter(getActivity(), R.layout.payments_list, new ArrayList<>(), CardTerminalFactory.getInstance().getCardTerminals());
        paymentListview.setAdapter(paymentAdapter);
        setToggledPaymentType();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPayments();
        focusOnInputField();
        // The listener is cleared before it runs, so it fires once, even if onReady sets a new one
        // or causes another resume.
        if (listener != null) {
            OnPayViewReadyListener ready = listener;
            listener = null;
            ready.onReady();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // A null adapter tells refreshPaymentsOnly that there is no view.
        paymentAdapter = null;
    }

    public void setListener(OnPayViewReadyListener listener) {
        this.listener = listener;
    }

    private void onClickKey(int index) {
        if (btnNumValToggle.isChecked()) {
            Decimal current = inputAmount();
            // Banknotes add to the amount already typed; text that cannot be read counts as 0.
            inputField.setText(current.add(Decimal.make(BANKNOTES[index])).toString());
        } else {
            inputField.append(String.valueOf(index));
        }
    }

    private void updateKeyLabels() {
        Button[] keys = {btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9};
        boolean banknotes = btnNumValToggle.isChecked();
        for (int i = 0; i < keys.length; i++) {
            keys[i].setText(String.valueOf(banknotes ? BANKNOTES[i] : i));
        }
    }

    private Decimal inputAmount() {
        String text = inputField != null ? inputField.getText().toString().trim() : "";
        if (text.isEmpty()) {
            return Decimal.ZERO;
        }
        try {
            // A comma is taken as the decimal point, so "12,50" reads as 12.50. Text that still
            // cannot be read counts as 0.
            return Decimal.make(text.replace(',', '.'));
        } catch (NumberFormatException e) {
            return Decimal.ZERO;
        }
    }

    private String paymentLabel(PaymentTypeWrapper wrapper) {
        if (wrapper.getType() == Payment.PaymentType.CUSTOM) {
            no.obsavik.mobile.pos.data.CustomPaymentType custom = DbAPI.getCustomPaymentType(wrapper.getCustomTypeId());
            return custom != null ? custom.getName() : "-";
        }
        // For example, GIFT_CARD looks up the string "payment_gift_card". Without that resource,
        // the enum name is shown; a custom type that is not found shows "-".
        String name = "payment_" + wrapper.getType().name().toLowerCase();
        int id = getResources().getIdentifier(name, "string", getActivity().getPackageName());
        return id != 0 ? getString(id) : wrapper.getType().name();
    }

    public void focusOnInputField() {
        if (inputField != null) {
            inputField.requestFocus();
        }
    }

    public void clearInputField() {
        if (inputField != null) {
            inputField.setText("");
        }
    }

    public DialogFragment getLoadingDialog() {
        return loadingDialog;
    }

    public void releasePaymentLock() {
        paymentLock = false;
    }

    // ------------------------------------------------------------------ payment type selection

    public void onPaymentSelected(CompoundButton button, boolean checked) {
        if (checked && button.getTag() instanceof PaymentTypeWrapper) {
            setToggledPaymentType((PaymentTypeWrapper) button.getTag(), false);
        }
    }

    public void onPaymentTypeClick(View view) {
        if (view.getTag() instanceof PaymentTypeWrapper) {
            setToggledPaymentType((PaymentTypeWrapper) view.getTag(), false);
        }
    }

    /**
     * A long press pays what is left with that payment type.
     */
    public boolean onPaymentTypeLongClick(View view) {
        if (!(view.getTag() instanceof PaymentTypeWrapper)) {
            return false;
        }
        setToggledPaymentType((PaymentTypeWrapper) view.getTag(), false);
        clearInputField();
        // Types with their own dialog open it. Any other type pays what is left, since the field
        // was just cleared.
        if (!processSelectedPaymentType()) {
            handlePaymentOnEnter(true);
        }
        return true;
    }

    /**
     * The payment types that have no button of their own.
     */
    public void onClickMorePayments() {
        // The extra list starts after the types that have buttons; when every type has a button,
        // nothing opens.
        if (paymentTypes.size() <= paymentOptions.size()) {
            return;
        }
        final List<PaymentTypeWrapper> more = paymentTypes.subList(paymentOptions.size(), paymentTypes.size());
        String[] labels = new String[more.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = paymentLabel(more.get(i));
        }
        new AlertDialog.Builder(getActivity())
                .setItems(labels, (dialog, which) -> setToggledPaymentType(more.get(which), false))
                .show();
    }

    /**
     * Back to the shop's first payment type.
     */
    public void setToggledPaymentType() {
        if (!paymentTypes.isEmpty()) {
            setToggledPaymentType(paymentTypes.get(0), false);
        } else {
            // With no payment types configured, cash with custom id 0 is selected.
            setToggledPaymentType(new PaymentTypeWrapper(Payment.PaymentType.CASH, 0), false);
        }
    }

    public void setToggledPaymentType(PaymentTypeWrapper type) {
        setToggledPaymentType(type, false);
    }

    /**
     * Selects the type and checks its button; with process the type's own dialog opens at once.
     */
    public void setToggledPaymentType(PaymentTypeWrapper type, boolean process) {
        toggledPaymentType = type;
        // The type is also kept on Cart, outside this fragment.
        Cart.selectedPaymentType = type.getType();
        for (CompoundButton option : paymentOptions) {
            // A type chosen from the extra list matches no button, so all buttons end up
            // unchecked.
            option.setChecked(type.equals(option.getTag()));
        }
        if (process) {
            processSelectedPaymentType();
        }
    }

    public void resetPaymentMethods() {
        setToggledPaymentType();
        releasePaymentLock();
        clearInputField();
    }

    /**
     * The payment types that need more than an amount open their dialog; true when one did.
     */
    public boolean processSelectedPaymentType() {
        if (toggledPaymentType == null) {
            return false;
        }
        switch (toggledPaymentType.getType()) {
            case GIFT_CARD:
                GiftcardNumberDialog.show(getFragmentManager());
                return true;
            case INVOICE:
                new PayInvoiceDialog().show(getFragmentManager(), "PayInvoiceDialog");
                return true;
            case VIPPS:
                payWithVipps();
                return true;
            case SWISH:
                payWithSwish();
                return true;
            case HOTEL:
                new PayHotelDialog().show(getFragmentManager(), "PayHotelDialog");
                return true;
            default:
                return false;
        }
    }

    /**
     * Pays the amount typed, or with wholeAmount what is left when nothing is typed, with the
     * selected payment type.
     */
    public void handlePaymentOnEnter(boolean wholeAmount) {
        // Nothing happens without an order, or while a cash box or terminal payment is under way.
        if (!Cart.INSTANCE.hasActiveOrder() || paymentLock) {
            return;
        }
        String input = inputField != null ? inputField.getText().toString().trim() : "";
        // Either way, an empty field ends up as what is left to pay; that is 0 when nothing is
        // owed, and a zero amount adds no payment.
        if (input.isEmpty() && !wholeAmount) {
            input = getRemainingPositiveAmountToPay().toString();
        }
        if (input.isEmpty()) {
            input = getRemainingPositiveAmountToPay().toString();
        }
        try {
            // Text that Decimal.make cannot read clears the field and pays nothing.
            Decimal.make(input);
        } catch (NumberFormatException e) {
            clearInputField();
            return;
        }
        Payment.PaymentType type = toggledPaymentType != null ? toggledPaymentType.getType() : Payment.PaymentType.CASH;
        switch (type) {
            case CASH:
                // Cash goes through the cash box only when CASHBOX_IP is set.
                if (TextUtils.isEmpty(DbAPI.Parameters.getString("CASHBOX_IP"))) {
                    addCashPayment(input);
                } else {
                    payWithCashBox(input);
                }
                break;
            case CARD:
            case MANUAL_CARD:
                // A card amount over what is left opens the warning dialog. Its choice, cashback
                // or a tip, comes back in onHandleOutstandingBalance.
                if (Decimal.make(input).isGreater(getRemainingPositiveAmountToPay())) {
                    PaymentWarningDialog.show(this, toggledPaymentType, Decimal.make(input), getRemainingPositiveAmountToPay(), 0, null, 0);
                } else {
                    payByCard(type, input);
                }
                break;
            case BONUS:
                addBonusPayment(Decimal.make(input));
                break;
            case GIFT_CARD:
            case INVOICE:
            case VIPPS:
            case SWISH:
            case HOTEL:
                // These types do not use the typed amount here; their own dialogs take over.
                processSelectedPaymentType();
                break;
            default:
                // toggledPaymentType is not null here, because a null type was taken as CASH
                // above.
                Decimal amount = Decimal.make(input);
                Decimal balance = getRemainingPositiveAmountToPay();
                if (amount.isGreater(balance)) {
                    PaymentWarningDialog.show(this, toggledPaymentType, amount, balance, 0, null, 0);
                } else {
                    addPayment(type, amount, null, toggledPaymentType.getCustomTypeId());
                }
                break;
        }
    }

    // ------------------------------------------------------------------ adding payments

    public void addCashPayment(String input) {
        addPayment(Payment.PaymentType.CASH, Decimal.make(input));
    }

    /**
     * A Safepay cash box (CASHBOX_IP) takes the cash; the payment is added once it has.
     */
    private void payWithCashBox(String input) {
        // The lock is held until the cash box reports the cash taken. The payment is added only
        // then.
        paymentLock = true;
        new SafepayCashboxDialog(Decimal.make(input), () -> {
            releasePaymentLock();
            addCashPayment(input);
        }).show(getFragmentManager(), "SafepayCashboxDialog");
    }

    private void payByCard(Payment.PaymentType type, String input) {
        if (type == Payment.PaymentType.MANUAL_CARD) {
            addManualCardPayment(input);
        } else {
            // The amount is put back in the field because chooseTerminalAndPayInBackground reads
            // it from there.
            inputField.setText(input);
            chooseTerminalAndPayInBackground();
        }
    }

    public void addManualCardPayment(String input) {
        addPayment(Payment.PaymentType.MANUAL_CARD, Decimal.make(input));
    }

    public void addBonusPayment(Decimal amount) {
        Order order = Cart.INSTANCE.getOrder();
        if (order == null || order.getCustomer() == null) {
            Toast.makeText(getActivity(), R.string.select_customer_first, Toast.LENGTH_SHORT).show();
            return;
        }
        // The customer's id goes in the payment's number.
        addPayment(Payment.PaymentType.BONUS, amount, order.getCustomer().getId(), 0);
    }

    public void addHotelPayment(String room, Decimal amount) {
        addPayment(Payment.PaymentType.HOTEL, amount, room, 0);
    }

    public void addNumberToPayment(Decimal amount, String number) {
        // With no type selected, the number is paid as an invoice.
        Payment.PaymentType type = toggledPaymentType != null ? toggledPaymentType.getType() : Payment.PaymentType.INVOICE;
        addPayment(type, amount, number, 0);
    }

    public void addGiftcardPayment(String number) {
        new GiftCardLoadAsync().execute(AccountManager.INSTANCE.getSavedShopId(), number);
    }

    /**
     * A gift card pays at most what is left; its type, issuing shop and number go with the payment.
     */
    public void addGiftCardPayment(String type, String shopId, String number, Decimal amount) {
        Decimal remaining = getRemainingPositiveAmountToPay();
        // The card pays at most what is left. For example, a card holding 500 on an order owing
        // 320 pays 320.
        Payment payment = newPayment(Payment.PaymentType.GIFT_CARD, amount.isGreater(remaining) ? remaining : amount);
        payment.setTypeName(type);
        payment.setIssuedShop(shopId);
        payment.setNumber(number);
        addPayment(payment);
    }

    public void addPayment(Payment.PaymentType type, Decimal amount) {
        addPayment(type, amount, null, 0);
    }

    private void addPayment(Payment.PaymentType type, Decimal amount, String number, int customTypeId) {
        Payment payment = newPayment(type, amount);
        payment.setNumber(number);
        payment.setCustomTypeId(customTypeId);
        addPayment(payment);
    }

    private Payment newPayment(Payment.PaymentType type, Decimal amount) {
        Order order = Cart.INSTANCE.getOrder();
        Payment payment = new Payment();
        payment.setType(type);
        payment.setAmount(amount);
        // Shop and order come from the cart's current order; they are null without one, and
        // addPayment then drops the payment.
        payment.setShopId(order != null ? order.getShopId() : null);
        payment.setOrderId(order != null ? order.getUuid() : null);
        return payment;
    }

    private void addPayment(Payment payment) {
        Order order = Cart.INSTANCE.getOrder();
        // A missing order, or a missing or zero amount, adds nothing. Negative amounts, such as
        // refunds and cashback, do pass.
        if (order == null || payment.getAmount() == null || payment.getAmount().isZero()) {
            return;
        }
        order.getPayments().add(payment);
        EventAPI.orderPaymentEvent(PosEventAction.PAYMENT_ADDED, order.getUuid(), payment);
        DbAPI.saveOrUpdate(order);
        clearInputField();
        refreshPayments();
        // A balance of 0 or less completes the order; below 0 means change is due.
        if (!order.getBalance().isPositive()) {
            completeOrder(order);
        }
    }

    public void deletePayment(Payment payment) {
        Order order = Cart.INSTANCE.getOrder();
        if (order == null) {
            return;
        }
        order.getPayments().remove(payment);
        EventAPI.orderPaymentEvent(PosEventAction.PAYMENT_DELETED, order.getUuid(), payment);
        DbAPI.saveOrUpdate(order);
        refreshPayments();
    }

    /**
     * Paid in full: the order is completed and saved, its receipt printed, the drawer opened for
     * cash, the order sent to the back office and a new empty order put in the cart.
     */
    private void completeOrder(Order order) {
        // For example, a balance of -30 gives change of 30.
        Decimal change = order.getBalance().negate();
        order.setChange(change);
        order.setState(Order.STATE_COMPLETED);
        EventAPI.orderEvent(PosEventAction.ORDER_COMPLETED, order);
        DbAPI.saveOrUpdate(order);
        boolean cash = false;
        for (Payment payment : order.getPayments()) {
            // Any cash or cashback payment opens the drawer and can bring up the change dialog.
            cash |= payment.getType() == Payment.PaymentType.CASH || payment.getType() == Payment.PaymentType.CASHBACK;
        }
        // A printer failure is only logged. The order is still sent and leaves the cart.
        try {
            PrintService.sendToPrinter(getActivity(), order, AppConfig.getState().getShop(), !MainActivity.getInstance().workOnline(),
                    null, null, false, false, false);
            if (cash) {
                PrintService.openCashDrawer(getActivity());
            }
        } catch (Exception e) {
            L.e(e);
        }
        // Orders made offline are not sent from here.
        if (MainActivity.getInstance().workOnline()) {
            new SendOrderWithPaymentAsync().execute(order);
        }
        // The order is kept as the previous one before the cart drops it.
        Cart.persistingOrders.setPreviousOrder(order);
        Cart.INSTANCE.deleteOrder(false);
        if (!Cart.INSTANCE.hasActiveOrder()) {
            Cart.INSTANCE.createNewEmptyOrderInCart();
        }
        MainActivity.getInstance().readonlyMode(false);
        MainActivity.getInstance().getCartFragment().refreshCart();
        // The change dialog needs cash, positive change and an attached fragment. Closing the
        // drawer then switches the page in onCashDrawerClosed.
        if (cash && change.isPositive() && isAdded()) {
            CashDrawerDialog.showChange(this, REQUEST_CHANGE, change);
        } else {
            // a dialog that paid (PaymentWarningDialog) still reaches this fragment before the switch
            new Handler(Looper.getMainLooper()).post(MainActivity.getInstance()::onClickSwitchPagePrev);
        }
    }

    @Override
    public void onCashDrawerClosed(int requestCode) {
        MainActivity.getInstance().onClickSwitchPagePrev();
    }

    @Override
    public void onHandleOutstandingBalance(Payment.PaymentType paymentType, int customTypeId, Decimal amount, Decimal balance, int cardId, String cardName, int terminalType) {
        // the card pays the amount: over the balance it is paid out in cash, or a tip chosen here
        Payment.PaymentType cardType = toggledPaymentType.getType();
        if (paymentType == Payment.PaymentType.CASHBACK) {
            // with a terminal the cash is paid out only with the approved card payment
            if (cardType == Payment.PaymentType.MANUAL_CARD) {
                // The cashback is added first as a negative payment. For example, on an order
                // owing 80, a manual card of 100 adds cashback -20, which raises the balance to
                // 100. The card payment of 100 then brings it to 0 and completes the order.
                addPayment(newPayment(Payment.PaymentType.CASHBACK, balance.subtract(amount)));
            } else {
                // For example, 100 against 80 stores 20, which chooseTerminalAndPayInBackground
                // takes for the next terminal request.
                terminalCashback = amount.subtract(balance);
            }
            payByCard(cardType, amount.toString());
            return;
        }
        if (paymentType == Payment.PaymentType.TIP) {
            new AddTipsDialog(balance, total -> {
                // The tip line is priced at the total minus the balance. For example, a balance of
                // 80 and a total of 100 add a 20 tip line, and the card then pays the full 100.
                Product tips = Product.copy(DbAPI.getProduct("TIPS"));
                tips.setPrice(total.subtract(balance));
                Cart.INSTANCE.addOrderLine(tips, false, false);
                MainActivity.getInstance().getCartFragment().refreshCart();
                payByCard(cardType, total.toString());
            }).show(getFragmentManager(), "AddTipsDialog");
            return;
        }
        // Any other answer from the dialog adds the amount as it is, with the card details.
        Payment payment = newPayment(paymentType, amount);
        payment.setCustomTypeId(customTypeId);
        payment.setCardId(cardId);
        payment.setCardName(cardName);
        payment.setTerminalType(terminalType);
        addPayment(payment);
    }

    @Override
    public void onDismissPayment() {
        releasePaymentLock();
        if (loadingDialog != null) {
            // dismissAllowingStateLoss still dismisses after the activity's state has been saved.
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
        MainActivity.getInstance().hideBankTerminalDialog();
        refreshPayments();
    }

    // ------------------------------------------------------------------ totals

    public Decimal getTendered() {
        Order order = Cart.INSTANCE.getOrder();
        return order != null ? order.getPaidAmount() : Decimal.ZERO;
    }

    public Decimal getRemainingPositiveAmountToPay() {
        Order order = Cart.INSTANCE.getOrder();
        // This is 0 without an order, or when nothing is owed (a balance of 0 or less).
        if (order == null || !order.getBalance().isPositive()) {
            return Decimal.ZERO;
        }
        return order.getBalance();
    }

    public void refreshPaymentsOnly() {
        if (paymentAdapter == null) {
            return;
        }
        paymentAdapter.clear();
        Order order = Cart.INSTANCE.getOrder();
        if (order != null) {
            paymentAdapter.addAll(order.getPayments());
        }
    }

    public void refreshPayments() {
        refreshPaymentsOnly();
        if (toPayOrChange == null) {
            return;
        }
        Order order = Cart.INSTANCE.getOrder();
        Decimal balance = order != null ? order.getBalance() : Decimal.ZERO;
        // A negative balance is shown as change, with the sign dropped.
        if (balance.isNegative()) {
            changeText.setText(R.string.change);
            toPayOrChange.setText(balance.negate().toString());
        } else {
            changeText.setText(R.string.to_pay);
            toPayOrChange.setText(balance.toString());
        }
        cashRoundAmountText.setText(order != null && order.getRoundedAmount() != null ? order.getRoundedAmount().toString() : "");
    }

    public void clearPayments() {
        if (paymentAdapter != null) {
            paymentAdapter.clear();
        }
        clearInputField();
        releasePaymentLock();
        refreshPayments();
    }

    // ------------------------------------------------------------------ card terminals

    /**
     * One terminal pays at once; with several the user picks one.
     */
    public void chooseTerminalAndPayInBackground() {
        final String input = inputField != null && !inputField.getText().toString().trim().isEmpty()
                ? inputField.getText().toString().trim() : getRemainingPositiveAmountToPay().toString();
        // The cashback is taken once and cleared, so a later card payment does not carry it.
        final Decimal cashback = terminalCashback;
        terminalCashback = null;
        List<CardTerminal> terminals = CardTerminalFactory.getInstance().getCardTerminals();
        if (terminals.isEmpty()) {
            Toast.makeText(getActivity(), R.string.terminal_not_connected, Toast.LENGTH_SHORT).show();
        } else if (terminals.size() == 1) {
            doCardPayment(terminals.get(0), input, cashback);
        } else {
            new CardTerminalChooseDialog(new CardTerminalChooseDialog.CardTerminalChooseDialogListener() {
                @Override
                public void onCardTerminalSelected(CardTerminal terminal) {
                    doCardPayment(terminal, input, cashback);
                }

                @Override
                public void onCardTerminalCanceled() {
                    // Cancelling releases the lock and closes the progress dialogs.
                    onDismissPayment();
                }
            }).show(getFragmentManager(), "CardTerminalChooseDialog");
        }
    }

    /**
     * Sends a purchase (a refund for a negative amount) to the terminal and waits for its events:
     * the display text is shown, the receipt kept with the order, and an approved transaction
     * becomes a card payment.
     */
    public void doCardPayment(final CardTerminal terminal, String input) {
        doCardPayment(terminal, input, null);
    }

    /**
     * With cashback the terminal is asked for a purchase with cashback (transfer type 51): the
     * purchase is what the order owes, the total adds the cash paid out.
     */
    private void doCardPayment(final CardTerminal terminal, String input, Decimal cashback) {
        final Order order = Cart.INSTANCE.getOrder();
        if (order == null || paymentLock) {
            return;
        }
        Decimal amount = Decimal.make(input);
        // A zero amount returns before the lock is taken.
        if (amount.isZero()) {
            return;
        }
        // The lock is held until the terminal's transaction event arrives or the request fails
        // below.
        paymentLock = true;
        terminalOrderUuid = order.getUuid();
        // The terminal gets the amount without its sign, so this flag restores the sign of the
        // amount it reports.
        terminalRefund = amount.isNegative();
        TerminalRequest request = new TerminalRequest();
        request.setUuid(no.obsavik.mobile.pos.util.UUIDUtil.getTimeBasedUUID().toString());
        // "0000" is sent as the operator when no account is signed in.
        request.setOperID(AccountManager.INSTANCE.getAccount() != null ? AccountManager.INSTANCE.getAccount().getUserId() : "0000");
        // The amount goes in hundredths. For example, 123.45 is sent as 12345.
        request.setTotalAmount(amount.abs().multiply(Decimal.HUNDRED).toInteger());
        request.setTotalPurchaseAmount(request.getTotalAmount());
        if (cashback != null) {
            request.setTransferType(51);
            // For example, an amount of 100 with cashback 20 gives a total of 10000 and a purchase
            // of 8000.
            request.setTotalPurchaseAmount(amount.subtract(cashback).multiply(Decimal.HUNDRED).toInteger());
        }

        CardTerminalOrder terminalOrder = new CardTerminalOrder();
        terminalOrder.setRequestUuid(request.getUuid());
        terminalOrder.setOrderUuid(order.getUuid());
        terminalOrder.setTerminalUuid(terminal.getConfig().getUuid());
        // The link between request, order and terminal is stored before the terminal is reached.
        DbAPI.updateOrderTerminal(terminalOrder);

        // Subscribing before open and purchase means no event sent during those calls is missed.
        subscribeTerminalEvents(terminal, terminalOrder, cashback);
        MainActivity.getInstance().showBankTerminalDialog(getString(R.string.terminal_processing));
        try {
            // An open() result of 0 is treated as a terminal that is not connected.
            if (terminal.open() == 0) {
                throw new no.obsavik.mobile.pos.hardware.terminal.exception.CardTerminalException(getString(R.string.terminal_not_connected));
            }
            if (amount.isNegative()) {
                terminal.refund(order.getUuid(), request);
            } else {
                terminal.purchase(order.getUuid(), request);
            }
        } catch (Exception e) {
            L.e(e);
            // On failure the subscription is dropped, and onDismissPayment releases the lock.
            unsubscribeTerminalEvents();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            onDismissPayment();
        }
    }

    private void subscribeTerminalEvents(final CardTerminal terminal, final CardTerminalOrder terminalOrder, final Decimal cashback) {
        // Only one subscription exists at a time; a new one replaces the last.
        unsubscribeTerminalEvents();
        final String terminalUuid = terminal.getConfig().getUuid();
        rx.Observable<Object> events = rx.Observable.merge(
                EventBus.getInstance().register(CardTerminalDisplayTextEvent.class),
                EventBus.getInstance().register(CardTerminalPrintTextEvent.class),
                EventBus.getInstance().register(CardTerminalTransactionCompleteEvent.class),
                EventBus.getInstance().register(CardTerminalTransactionFailedEvent.class));
        terminalEvents = events
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Events from other terminals are ignored by their uuid.
                    if (event instanceof CardTerminalDisplayTextEvent && terminalUuid.equals(((CardTerminalDisplayTextEvent) event).getTerminalUuid())) {
                        String text = ((CardTerminalDisplayTextEvent) event).getDisplayText();
                        if (!TextUtils.isEmpty(text)) {
                            MainActivity.getInstance().showBankTerminalDialog(text);
                        }
                    } else if (event instanceof CardTerminalPrintTextEvent && terminalUuid.equals(((CardTerminalPrintTextEvent) event).getTerminalUuid())) {
                        String text = ((CardTerminalPrintTextEvent) event).getPrintText();
                        if (!TextUtils.isEmpty(text) && terminalOrderUuid != null) {
                            DbAPI.saveReceipt(terminalOrderUuid, text);
                        }
                    } else if (event instanceof CardTerminalTransactionEvent && terminalUuid.equals(((CardTerminalTransactionEvent) event).getTerminalUuid())) {
                        // The first transaction event from this terminal ends the subscription
                        // before it is handled, so it is handled once.
                        unsubscribeTerminalEvents();
                        onTerminalTransaction(terminal, terminalOrder, cashback, (CardTerminalTransactionEvent) event);
                    }
                }, L::e);
    }

    private void unsubscribeTerminalEvents() {
        if (terminalEvents != null) {
            terminalEvents.unsubscribe();
            terminalEvents = null;
        }
    }

    private void onTerminalTransaction(CardTerminal terminal, CardTerminalOrder terminalOrder, Decimal cashback, CardTerminalTransactionEvent event) {
        MainActivity.getInstance().hideBankTerminalDialog();
        releasePaymentLock();
        TerminalResponse response = event.getTerminalResponse();
        terminalOrder.setStatus(event.isSuccessful() ? 1 : 2);
        terminalOrder.setMessage(response != null ? response.getResultData() : null);
        DbAPI.updateOrderTerminal(terminalOrder);
        if (!event.isSuccessful()) {
            Toast.makeText(getActivity(), R.string.terminal_payment_failed, Toast.LENGTH_LONG).show();
            onDismissPayment();
            return;
        }
        // A payment is added only while the cart still holds the order that started the
        // transaction. Otherwise only the stored record is updated and removed.
        if (response != null && Cart.INSTANCE.hasActiveOrder() && Cart.INSTANCE.getOrder().getUuid().equals(terminalOrder.getOrderUuid())) {
            // The amount comes back from hundredths, so 12345 becomes 123.45, and it is negated
            // for a refund.
            Decimal amount = Decimal.make(response.getTotalAmount()).divide(Decimal.HUNDRED);
            if (terminalRefund) {
                amount = amount.negate();
            }
            if (cashback != null) {
                // The cashback must come before the card payment. For example, on an order owing
                // 80, cashback -20 raises the balance to 100, and the card's 100 brings it to 0.
                // With the card first, the order would complete with 20 of change before the
                // cashback was recorded.
                addPayment(newPayment(Payment.PaymentType.CASHBACK, cashback.negate()));
            }
            Payment payment = newPayment(Payment.PaymentType.CARD, amount);
            payment.setCardId(response.getIssuerId());
            payment.setCardName(response.getCardIssuerName());
            payment.setNumber(response.getSessionNumber());
            payment.setTerminalType(terminal.getTerminalType());
            addPayment(payment);
        }
        // This runs only on success; a failed transaction keeps its record with status 2.
        DbAPI.deleteOrderTerminal(terminalOrder.getOrderUuid());
    }

    public void doSelfServiceCardPayment(Decimal amount) {
        clearInputField();
        // Self service always uses the first terminal, without asking.
        setToggledPaymentType(new PaymentTypeWrapper(Payment.PaymentType.CARD, 0), false);
        List<CardTerminal> terminals = CardTerminalFactory.getInstance().getCardTerminals();
        if (!terminals.isEmpty()) {
            doCardPayment(terminals.get(0), amount.toString());
        } else {
            Toast.makeText(getActivity(), R.string.terminal_not_connected, Toast.LENGTH_SHORT).show();
        }
    }

    public void doSelfServiceInvoicePayment(Decimal amount) {
        setToggledPaymentType(new PaymentTypeWrapper(Payment.PaymentType.INVOICE, 0), false);
        // An invoice needs a customer on the order.
        if (Cart.INSTANCE.getOrder() == null || Cart.INSTANCE.getOrder().getCustomer() == null) {
            Toast.makeText(getActivity(), R.string.select_customer_first, Toast.LENGTH_SHORT).show();
            return;
        }
        addNumberToPayment(amount, null);
    }

    // ------------------------------------------------------------------ gift cards and mobile

    public void payWithGiftCard(String[] giftCard) {
        new GiftCardLoadAsync().execute(giftCard[1], giftCard[2]);
    }

    public void payWithSKGiftCard(String[] giftCard) {
        new SKGiftCardLoadAsync().execute(giftCard[0], giftCard[2], giftCard[3]);
    }

    public void showPayWithGiftCardDialog(Prepaid prepaid) {
        // An unknown card, or one with no positive amount, is reported as not found, and the
        // payment page is reset.
        if (prepaid == null || prepaid.getAmount() == null || !prepaid.getAmount().isPositive()) {
            Toast.makeText(MainActivity.getInstance(), R.string.giftcard_not_found, Toast.LENGTH_LONG).show();
            onDismissPayment();
            return;
        }
        addGiftCardPayment(prepaid.getType(), prepaid.getShopId(), prepaid.getNumber(), prepaid.getAmount());
    }

    public void payWithVipps() {
        PayVippsDialog dialog = new PayVippsDialog();
        // This uses the typed amount, or what is left when the field is empty or reads as 0.
        dialog.setAmountToPay(inputAmount().isZero() ? getRemainingPositiveAmountToPay() : inputAmount());
        dialog.show(getFragmentManager(), "PayVippsDialog");
    }

    public void payWithSwish() {
        PaySwishDialog dialog = new PaySwishDialog();
        dialog.setAmountToPay(inputAmount().isZero() ? getRemainingPositiveAmountToPay() : inputAmount());
        dialog.show(getFragmentManager(), "PaySwishDialog");
    }

    public void addVippsPayment(String mobile, Decimal amount, boolean selfService) {
        startExternalPayment("TERMINAL_VIPPS", Payment.PaymentType.VIPPS, mobile, amount, selfService);
    }

    public void addSwishPayment(String mobile, Decimal amount, boolean selfService) {
        startExternalPayment("TERMINAL_SWISH", Payment.PaymentType.SWISH, mobile, amount, selfService);
    }

    /**
     * A Vipps or Swish payment is asked for through the back office; the order waits in
     * ORDER_TERMINAL until the payment comes back (LoadOrderingExternalPaymentAsync).
     */
    private void startExternalPayment(String terminalUuid, Payment.PaymentType type, String mobile, Decimal amount, boolean selfService) {
        final Order order = Cart.INSTANCE.getOrder();
        if (order == null) {
            return;
        }
        // The payment goes straight onto the order, without addPayment. No PAYMENT_ADDED event is
        // logged, no completion check runs, and the order waits for the outcome.
        order.setCustomerMobile(mobile);
        Payment payment = newPayment(type, amount);
        payment.setNumber(mobile);
        order.getPayments().add(payment);
        DbAPI.saveOrUpdate(order);
        CardTerminalOrder pending = new CardTerminalOrder();
        pending.setOrderUuid(order.getUuid());
        // Each service uses its own fixed terminal uuid in place of a real terminal's.
        pending.setTerminalUuid(terminalUuid);
        DbAPI.updateOrderTerminal(pending);
        loadingDialog = PosProgressDialog.showProgress(getFragmentManager(), getString(R.string.waiting_for_payment));
        GenericTaskListener result = new GenericTaskListener() {
            @Override
            public void onComplete() {
                // The activity stays read-only while the payment is pending; completeOrder turns
                // that off again.
                MainActivity.getInstance().readonlyMode(true);
            }

            @Override
            public void onError() {
                // On error the pending payment and its ORDER_TERMINAL record are both removed.
                order.getPayments().remove(payment);
                DbAPI.saveOrUpdate(order);
                DbAPI.deleteOrderTerminal(order.getUuid());
                Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
                onDismissPayment();
            }
        };
        if (type == Payment.PaymentType.VIPPS) {
            new PayOrderWithVippsAsync().execute(order, result);
        } else {
            new PayOrderWithSwishAsync().execute(order, result);
        }
    }
}
