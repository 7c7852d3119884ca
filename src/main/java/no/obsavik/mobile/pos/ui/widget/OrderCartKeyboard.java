/*
 * A bottom-sheet numeric keypad for the cart screen. It builds typed input such as a price or
 * QTY*PRICE, applies discounts and return quantities to the selected cart line, starts cash, card
 * and manual card payments, and shows the order total, shipping and amount paid. onFinishInflate
 * binds the views. After that the key handlers edit the input string, and updateInputView redraws
 * the header, input text and payment key colours from it. State is shared through statics:
 * Cart.INSTANCE, Cart.selectedLine, Cart.selectedPaymentType, the MainActivity singleton's
 * fragments, and the static locked flag that blocks a second card payment while one is starting.
 */
package no.obsavik.mobile.pos.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.DeliveryInfo;
import no.obsavik.mobile.pos.data.Discount;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminal;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalFactory;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.dialog.CardTerminalChooseDialog;
import no.obsavik.mobile.pos.ui.dialog.GenericWarningDialog;
import no.obsavik.mobile.pos.ui.dialog.PaymentZeroPriceWarningDialog;
import no.obsavik.mobile.pos.ui.dialog.TableMissingWarningDialog;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

public class OrderCartKeyboard extends LinearLayout {

    /**
     * Taken from this view's layout params in onFinishInflate. The cast there needs the layout to
     * attach a LockBottomSheetBehavior, because the lock checks used by the headers and the
     * empty-header tap exist only on that subclass.
     */
    LockBottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    
    TextView totalSum;

    View orderTotalLine;

    View orderShippingLine;

    TextView shippingSum;

    TextView totalQty;

    TextView totalPaid;

    TextView leftToPay;

    TextView textInput;

    View orderInfo;

    View paymentInfo;

    /**
     * The label switches between "*" and "R" when the key is long-pressed, showing whether the key
     * multiplies or returns.
     */
    TextView buttonMultiply;

    /**
     * The label switches between "%" and "-" when the key is long-pressed, showing whether the
     * typed value is a percent or an amount.
     */
    TextView buttonDiscount;

    View greenHeader;

    View emptyHeader;

    View buttonHelp;

    View imageKeyboard;

    View keyboard;

    View buttonC;

    View buttonCard;

    View buttonEnter;

    View buttonManualCard;

    View buttonDeleteLine;

    /**
     * Text built by the key handlers: digits, at most one '*' separating quantity from price, and
     * at most one dot in each part, for example "3*12.5". An empty string means no input.
     * updateInputView must run after every change so the display follows this field.
     */
    private String input = "";

    /**
     * on button click, whether use percents or amount, 1 = PERCENT, 2 = AMOUNT
     */
    private int discountMode = 1;

    /**
     * on button click, whether to multiply or return, 3 = MULTIPLY, 4 = RETURN
     */
    private int multiplyMode = 3;

    /**
     * Optional listener that receives every state and slide event after this widget's own sheet
     * callback. Null means none is set.
     */
    private BottomSheetBehavior.BottomSheetCallback callback = null;

    /**
     * Read once during inflation. Its size decides whether a card payment goes straight to one
     * terminal, asks which terminal to use, or falls back to a manual card payment when the list
     * is empty.
     */
    List<CardTerminal> terminals;
    /**
     * Set while addCardPayment starts a card payment, and cleared when a direct payment returns or
     * the terminal dialog reports a choice or a cancel. onClickCard returns at once while it is
     * true. Because it is static, every instance shares it.
     */
    public static boolean locked;

    public OrderCartKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public OrderCartKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs once the child views exist. Binding has to come first because every later step,
     * including the final updateInputView, uses the bound fields and bottomSheetBehavior.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.inject(this, this);

        bottomSheetBehavior = (LockBottomSheetBehavior) BottomSheetBehavior.from(this);

        terminals = CardTerminalFactory.getInstance().getCardTerminals();

        // With nothing tendered yet, the payment panel starts fully transparent so that only the
        // order totals show.
        Decimal paid = Decimal.ZERO;
        if (MainActivity.getInstance().getNumpadPayFragment() != null)
            paid = MainActivity.getInstance().getNumpadPayFragment().getTendered();

        if(paid.isZero()) paymentInfo.setAlpha(0f);

        // Every sheet event is forwarded to the external callback first. Slide events then also
        // cross-fade the two info panels.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (callback != null) callback.onStateChanged(bottomSheet, newState);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                if (callback != null) callback.onSlide(bottomSheet, slideOffset);

                Decimal paid = Decimal.ZERO;
                if (MainActivity.getInstance().getNumpadPayFragment() != null)
                    paid = MainActivity.getInstance().getNumpadPayFragment().getTendered();

                // With nothing paid, slideOffset (0 when collapsed, 1 when expanded) drives the
                // cross-fade: at 0.25 the order info is at 0.75 alpha and the payment info at
                // 0.25. Once anything has been paid, the payment panel stays fully shown at any
                // sheet position.
                if(paid.isZero()) {
                    orderInfo.setAlpha(1f - slideOffset);
                    paymentInfo.setAlpha(slideOffset);
                } else {
                    paymentInfo.setAlpha(1f);
                    orderInfo.setAlpha(0f);
                }
            }
        });

        updateInputView();
    }

    /**
     * Sets a callback that also receives the bottom sheet state and slide events
     * @param callback callback to use
     */
    public void setCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        this.callback = callback;
    }

    /**
     * First refreshes the pay fragment's payments and reads the tendered amount, then shows the
     * order amount less that sum. For example, a 250 order with 100 tendered shows 150 both as the
     * total and as the amount left to pay. With no order, or an order without lines, the figure is
     * zero even when something has been paid.
     */
    public void updateTotalLine(Order order) {

        Decimal paid = Decimal.ZERO;

        if(MainActivity.getInstance().getNumpadPayFragment() != null) {
            MainActivity.getInstance().getNumpadPayFragment().refreshPaymentsOnly();
            paid = MainActivity.getInstance().getNumpadPayFragment().getTendered();
        }

        Decimal amount = Decimal.ZERO;
        if (order != null && order.hasLines()) {
            amount = order.getAmount(false).subtract(paid);
        }

        totalSum.setText(amount.toString());

        leftToPay.setText(amount.toString());
        // The quantity field is set to an empty string when there is no order.
        totalQty.setText(String.valueOf(order != null ? Utilities.pretifyDecimal(order.getNumberOfItems()) : ""));
        totalPaid.setText(paid.toString());

        // Once anything is paid, the payment panel takes over. Otherwise the panel that is
        // currently fully opaque is kept and the other is hidden, which preserves what
        // resetTotalLine or the slide callback last chose.
        if (!paid.isZero()) {
            paymentInfo.setAlpha(1f);
            orderInfo.setAlpha(0f);
        } else {
            if (orderInfo.getAlpha() == 1f) paymentInfo.setAlpha(0f);
            else orderInfo.setAlpha(0f);
        }

        // The green header shows whenever there are order lines or money has been paid; otherwise
        // the empty header shows.
        if((order != null && order.hasLines()) || !paid.isZero()) {
            showGreenHeader();
        } else {
            showEmptyHeader();
        }

        updateShippingLine(order);
    }

    /**
     * Shows the shipping row only when the shipping method has a price that stays above zero after
     * the free-shipping rule. A zero free-shipping threshold turns that rule off. For example,
     * with a price of 49 and a threshold of 500, an order of 450 shows "+49" and an order of 500
     * hides the row, because reaching the threshold exactly already counts.
     */
    public void updateShippingLine(Order order) {
        if ((order != null)) {
            DeliveryInfo deliveryInfo = order.getDeliveryInfo();
            if ((deliveryInfo != null) && (deliveryInfo.getShippingMethod() != null) && (deliveryInfo.getShippingMethod().getPrice() != null)) {

                Decimal shippingPrice = deliveryInfo.getShippingMethod().getPrice();

                if((!deliveryInfo.getShippingMethod().getFreeShippingAmount().isZero())
                    && (order.getAmount(false).isGreaterOrEqual(deliveryInfo.getShippingMethod().getFreeShippingAmount()))) {
                    shippingPrice = Decimal.ZERO;
                }

                if(shippingPrice.isGreater(Decimal.ZERO)) {
                    shippingSum.setText("+" + shippingPrice);
                    orderShippingLine.setVisibility(VISIBLE);
                } else {
                    orderShippingLine.setVisibility(GONE);
                }
            } else {
                orderShippingLine.setVisibility(GONE);
            }
        } else {
            orderShippingLine.setVisibility(GONE);
        }
    }

    /**
     * Reset total line by current visible panel, total/payments
     */
    public void resetTotalLine() {

        // An expanded sheet shows the payment panel, and any other state shows the order info.
        // updateTotalLine below can still switch to the payment panel when something has been
        // paid.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            orderInfo.setAlpha(0f);
            paymentInfo.setAlpha(1f);
        } else {
            orderInfo.setAlpha(1f);
            paymentInfo.setAlpha(0f);
        }

        Cart cart = Cart.INSTANCE;
        // An order without lines is passed on as null, so the totals show zero and the header
        // depends only on whether anything has been paid.
        Order order = cart.getOrder() != null && cart.getOrder().hasLines() ? cart.getOrder() : null;
        updateTotalLine(order);
    }

    public void showOrderTotal() {
        orderTotalLine.setVisibility(VISIBLE);
    }

    public void hideOrderTotal() {
        // INVISIBLE keeps the row's space in the layout, so hiding the total does not shift the
        // views around it.
        orderTotalLine.setVisibility(INVISIBLE);
    }

    public void showKeyboard() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void hideKeyboard() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Empty input becomes "0." first. A dot is refused when the input ends with '.' or '*', or
     * when the part after the last '*' already has one: "2*" stays unchanged, "2*3" becomes
     * "2*3.", and "1.5" stays unchanged.
     */
    public void onClickDot() {
        if (TextUtils.isEmpty(input)) input = "0";
        if (!input.endsWith(".") && !input.endsWith("*") && !input.substring(input.lastIndexOf("*") + 1).contains(".")) {
            input = input + ".";
            updateInputView();
        }
    }

    /**
     * Maps the clicked key's id back to its digit. Ids that are not listed are ignored.
     */
    public void onClickNumberKey(View v) {
        switch (v.getId()) {
            case R.id.num_btn_0:
                handleNumber(0);
                break;

            case R.id.num_btn_1:
                handleNumber(1);
                break;

            case R.id.num_btn_2:
                handleNumber(2);
                break;

            case R.id.num_btn_3:
                handleNumber(3);
                break;

            case R.id.num_btn_4:
                handleNumber(4);
                break;

            case R.id.num_btn_5:
                handleNumber(5);
                break;

            case R.id.num_btn_6:
                handleNumber(6);
                break;

            case R.id.num_btn_7:
                handleNumber(7);
                break;

            case R.id.num_btn_8:
                handleNumber(8);
                break;

            case R.id.num_btn_9:
                handleNumber(9);
                break;
        }
    }

    /**
     * If the selected line cannot be modified, a confirmation is shown first. Confirming marks the
     * line as coming from the POS, unlocks it, recalculates it and refreshes the cart, then goes
     * on to applyReturn. Cancelling leaves everything as it was.
     */
    public void onClickMultiply() {
        if (Cart.selectedLine != null && (!Cart.INSTANCE.canModify(Cart.selectedLine))) {
            GenericWarningDialog.show(MainActivity.getInstance().getCartFragment(), R.string.line_not_from_pos_or_locked, new GenericWarningDialog.GenericWarningListener() {
                @Override
                public void onConfirm() {
                    Cart.selectedLine.setSource(OrderLine.SOURCE_POS);
                    Cart.selectedLine.setLocked(0);
                    Cart.selectedLine.recalculate();
                    MainActivity.getInstance().getCartFragment().refreshCart();
                    applyReturn();
                }

                @Override
                public void onCancel() {

                }
            });
        } else applyReturn();
    }

    public void onClickDeleteLine() {
        Cart.INSTANCE.doDeleteLineClick();
    }

    public void onClickClear() {
        input = "";
        updateInputView();
    }

    /**
     * Acts only on a plain number. Empty input or input containing '*' is ignored. A line that
     * cannot be modified goes through the same unlock confirmation as onClickMultiply. In that
     * case the input is parsed when the dialog is confirmed, not when the key was pressed.
     */
    public void onClickDiscount() {
        if (!TextUtils.isEmpty(input) && !input.contains("*")) {
            if (Cart.selectedLine != null && (!Cart.INSTANCE.canModify(Cart.selectedLine))) {
                GenericWarningDialog.show(MainActivity.getInstance().getCartFragment(), R.string.line_not_from_pos_or_locked, new GenericWarningDialog.GenericWarningListener() {
                    @Override
                    public void onConfirm() {
                        Cart.selectedLine.setSource(OrderLine.SOURCE_POS);
                        Cart.selectedLine.setLocked(0);
                        Cart.selectedLine.recalculate();
                        MainActivity.getInstance().getCartFragment().refreshCart();
                        applyDiscount(Decimal.make(input));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else applyDiscount(Decimal.make(input));
        }
    }

    /**
     * Switches between percent mode (1, label "%") and amount mode (2, label "-"). Returning true
     * consumes the long press.
     */
    public boolean onLongClickAmount() {
        if (discountMode == 1) {
            buttonDiscount.setText("-");
            discountMode = 2;
        } else {
            buttonDiscount.setText("%");
            discountMode = 1;
        }
        return true;
    }

    /**
     * Switches between multiply mode (3, label "*") and return mode (4, label "R"). Returning true
     * consumes the long press.
     */
    public boolean onLongClickMultiply() {
        if (multiplyMode == 3) {
            buttonMultiply.setText("R");
            multiplyMode = 4;
        } else {
            buttonMultiply.setText("*");
            multiplyMode = 3;
        }
        return true;
    }

    /**
     * In return mode the selected line's quantity changes sign. In multiply mode a '*' is appended
     * to non-empty input that has none, so "3" becomes "3*" and the next digits form the price.
     */
    private void applyReturn() {
        if (multiplyMode == 4) {
            if (Cart.INSTANCE.hasSelectedLine()) {
                try {

                    // Because this only flips the sign, pressing again on a returned line turns it
                    // back into a sale: a quantity of 2 becomes -2, then 2 again.
                    final Decimal quantity = Cart.selectedLine.getQuantity().multiply(Decimal.NEGATIVE_ONE);

                    // An amount discount is scaled per piece. A discount of 30 on 3 pieces is 10
                    // each, so at a quantity of -3 it becomes -30. A zero quantity is skipped so
                    // that nothing is divided by zero.
                    if (Cart.selectedLine.getDiscount() != null && Cart.selectedLine.getDiscount().getType() == Discount.TYPE_AMOUNT
                            && !Cart.selectedLine.getQuantity().isZero()) {

                        Decimal discountAmountOnePiece = Cart.selectedLine.getDiscount().getAmount().divide(Cart.selectedLine.getQuantity());
                        Cart.selectedLine.getDiscount().setAmount(discountAmountOnePiece.multiply(quantity));
                    }

                    Cart.selectedLine.setQuantity(quantity);
                    // Component lines change sign with the parent so their quantities stay
                    // consistent with it.
                    if (Cart.selectedLine.getComponents() != null) {
                        for (OrderLine line : Cart.selectedLine.getComponents()) {
                            line.setQuantity(line.getQuantity().multiply(Decimal.NEGATIVE_ONE));
                        }
                    }

                    Cart.selectedLine.setSerialNumbers(null);
                    Cart.selectedLine.recalculate();

                    // The change is logged as an event and the cart is redrawn before the order is
                    // saved. A failed save is only logged, and the rest of the steps still run.
                    EventAPI.orderLineEvent(PosEventAction.LINE_QTY_CHANGED, Cart.INSTANCE.getOrder(), Cart.selectedLine);

                    MainActivity.getInstance().getCartFragment().refreshCart();

                    try {
                        DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
                    } catch (Exception e) {
                        L.e(e);
                    }

                    // The edit fragment's buttons are refreshed only while that fragment is
                    // attached.
                    if(MainActivity.getInstance().getNumpadEditFragment() != null
                            && MainActivity.getInstance().getNumpadEditFragment().isAdded()) {
                        MainActivity.getInstance().getNumpadEditFragment().updateOptionLineButtons();
                    }

                } catch (Exception e) {
                }
            }
        } else {
            if (!TextUtils.isEmpty(input) && !input.contains("*")) {
                input = input + "*";
                updateInputView();
            }
        }
    }

    /**
     * Does nothing without a selected line. In amount mode the typed value is turned into a
     * percent of the line's undiscounted total so it can be checked against the limits: 20 off a
     * line of 200 is 10%. A zero total gives 0%. In percent mode the value is used as the percent
     * directly.
     */
    private void applyDiscount(Decimal value) {
        if (Cart.INSTANCE.hasSelectedLine()) {
            OrderLine line = Cart.selectedLine;
            // The account's permission and maximum are checked only when an account is present.
            // Without one, these checks are skipped and the discount is applied.
            if (AccountManager.INSTANCE.getAccount() != null) {
                boolean canDiscount = AccountManager.INSTANCE.getAccount().isAllowDiscount();
                if (!Cart.INSTANCE.allowDiscount(line)) {
                    canDiscount = false;
                }

                Decimal v = Decimal.make(value.toDouble());
                if (discountMode == 2) {
                    Decimal total = Cart.INSTANCE.getTotalOrderLineAmountWithoutDiscount(line);
                    if(!total.isZero())
                        v = Decimal.make((value.toDouble() / total.toDouble()) * 100);
                    else
                        v = Decimal.ZERO;
                }

                // Refused with a toast, and with no changes made, when either the account or the
                // line disallows discounts or the percent is above the account maximum. A percent
                // equal to the maximum is accepted.
                if (!canDiscount || v.isGreater(AccountManager.INSTANCE.getAccount().getDiscountMax())) {
                    Toast.makeText(MainActivity.getInstance(), R.string.discount_not_allowed, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            Discount discount = new Discount();
            // An amount discount stores the derived percent next to the typed amount, marks the
            // line as manually priced, hands the discount to the cart through
            // reassignDiscountAmount, and logs a discount-change event.
            if (discountMode == 2) {
                Decimal v;
                Decimal total = Cart.INSTANCE.getTotalOrderLineAmountWithoutDiscount(line);
                if(!total.isZero())
                    v = Decimal.make((value.toDouble() / total.toDouble()) * 100);
                else
                    v = Decimal.ZERO;

                discount.setPercent(v);
                discount.setAmount(value);

                line.setManualPrice(true);
                Cart.INSTANCE.reassignDiscountAmount(line, discount);
                EventAPI.orderLineEvent(PosEventAction.LINE_DISCOUNT_CHANGED, Cart.INSTANCE.getOrder(), line);
            } else {
                // A percent discount computes its amount from the line's price, the percent and
                // the quantity, is added through the cart, and the selected line is then
                // recalculated.
                discount.setPercent(value);
                discount.setAmount(Discount.calculateDiscount(line.getPrice(), value, line.getQuantity()));
                discount.setType(Discount.TYPE_PERCENT);
                Cart.INSTANCE.addDiscount(discount);
                Cart.selectedLine.recalculate();
            }
            MainActivity.getInstance().getCartFragment().refreshCart();

            // The input is cleared only after a discount has been applied. A refused discount, or
            // one with no selected line, leaves the typed value in place.
            input = "";
            updateInputView();
        }
    }

    public void handleNumber(int number) {
        input = input + number;
        updateInputView();
    }

    /**
     * Empty input shows both info panels. With no order and nothing paid, the USE_MINI_KEYBOARD
     * parameter picks the header: empty when true, green when false. Otherwise updateTotalLine
     * redraws the totals and picks the header. Non-empty input hides both panels, shows the typed
     * text and always shows the green header.
     */
    private void updateInputView() {

        textInput.setText(input);

        if (TextUtils.isEmpty(input)) {
            textInput.setVisibility(GONE);
            orderInfo.setVisibility(VISIBLE);
            paymentInfo.setVisibility(VISIBLE);

            Decimal paid = Decimal.ZERO;
            if (MainActivity.getInstance().getNumpadPayFragment() != null)
                paid = MainActivity.getInstance().getNumpadPayFragment().getTendered();

            Cart cart = Cart.INSTANCE;
            if(cart.getOrder() == null && paid.isZero()) {
                if (DbAPI.Parameters.getBoolean("USE_MINI_KEYBOARD", false))
                    showEmptyHeader();
                else
                    showGreenHeader();
            } else {
                updateTotalLine(cart.getOrder());
            }

        } else {
            textInput.setVisibility(VISIBLE);
            orderInfo.setVisibility(GONE);
            paymentInfo.setVisibility(GONE);
            showGreenHeader();
        }

        // The key for Cart.selectedPaymentType is drawn orange and the others blue. With no
        // matching type selected, all three are blue.
        if(Cart.selectedPaymentType == Payment.PaymentType.CARD) {
            buttonEnter.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_blue_button));
            buttonCard.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_orange_button));
            buttonManualCard.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_blue_button));
        } else if(Cart.selectedPaymentType == Payment.PaymentType.CASH) {
            buttonEnter.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_orange_button));
            buttonCard.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_blue_button));
            buttonManualCard.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_blue_button));
        } else if(Cart.selectedPaymentType == Payment.PaymentType.MANUAL_CARD) {
            buttonEnter.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_blue_button));
            buttonCard.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_blue_button));
            buttonManualCard.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_orange_button));

        } else {
            buttonEnter.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_blue_button));
            buttonCard.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_blue_button));
            buttonManualCard.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_blue_button));
        }
    }

    public boolean hasInput() {
        return !TextUtils.isEmpty(input);
    }

    /**
     * Only QTY*PRICE input gives a quantity, taken from the part before '*': "3*12.5" and "3*"
     * both give 3. A plain number or empty input gives one.
     */
    public Decimal getQuantity() {
        if (hasInput()) {
            if (input.contains("*")) {
                return Decimal.make(input.substring(0, input.indexOf("*")));
            }
        }
        return Decimal.ONE;
    }

    /**
     * A plain number is the price itself, and "3*12.5" gives 12.5. "3*" and empty input give null,
     * which hasPriceInput reports as no price.
     */
    public Decimal getPrice() {
        if (hasInput()) {
            if (input.contains("*")) {
                String priceString = input.substring(input.indexOf("*") + 1);
                if (!TextUtils.isEmpty(priceString)) {
                    return Decimal.make(priceString);
                }
            } else {
                return Decimal.make(input);
            }
        }
        return null;
    }

    public void clearInput() {
        input = "";
        updateInputView();
    }

    public void lockKeyboard() {
        // While locked, onClickEmptyHeader ignores taps and showEmptyHeader keeps the empty header
        // invisible.
        bottomSheetBehavior.setLocked(true);
        // If not locked, showEmptyHeader() call is happening from updateInputView()
        emptyHeader.setVisibility(INVISIBLE);
        buttonHelp.setVisibility(INVISIBLE);
    }

    public void unlockKeyboard() {
        bottomSheetBehavior.setLocked(false);
        buttonHelp.setVisibility(VISIBLE);
        // Redrawing the input here lets the header choice run again, so the empty header can
        // reappear now that the sheet is unlocked.
        updateInputView();
    }

    /**
     * When a table is required and the order has none (table 0), a warning is shown and nothing
     * else changes. Otherwise Enter is highlighted and, unless the input is QTY*PRICE and the cart
     * has lines, a cash payment is attempted, with a warning first if any line has a zero price.
     * The payment type switches to cash only at the end, so a direct call to addCashPayment pays
     * only when cash was already selected: the first press after another type just selects cash.
     * The warning dialog's callback runs later, by which time cash is selected.
     */
    public void onClickEnter() {

        if(AppConfig.getState().isTableRequired() && Cart.INSTANCE.getOrder() != null && Cart.INSTANCE.getOrder().getTable() == 0) {
            TableMissingWarningDialog.show(MainActivity.getInstance().getCartFragment());
            return;
        }

        buttonEnter.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_orange_button));
        buttonCard.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_blue_button));
        buttonManualCard.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_blue_button));

        if (!input.contains("*")) {

            Cart cart = Cart.INSTANCE;
            if (cart.hasOrdersWithLines()) {
                if(!cart.hasZeroPriceLines())
                    addCashPayment();
                else
                    PaymentZeroPriceWarningDialog.show(MainActivity.getInstance().getCartFragment(), this::addCashPayment);
            }
        }

        Cart.selectedPaymentType = Payment.PaymentType.CASH;
    }

    /**
     * The selected-type check is what makes the first Enter press after another payment type only
     * select cash. When it passes, the typed input is handed over as the cash value, then cleared,
     * and the totals are redrawn.
     */
    private void addCashPayment() {
        if (Cart.selectedPaymentType == Payment.PaymentType.CASH) {
            MainActivity.getInstance().getNumpadPayFragment().addCashPayment(input);
            clearInput();
            updateTotalLine(Cart.INSTANCE.getOrder());
        }
    }

    /**
     * Follows the same steps as onClickEnter, with an added early return while a card payment is
     * already starting, and selects the card type at the end.
     */
    public void onClickCard() {

        if(locked) return;

        if(AppConfig.getState().isTableRequired() && Cart.INSTANCE.getOrder() != null && Cart.INSTANCE.getOrder().getTable() == 0) {
            TableMissingWarningDialog.show(MainActivity.getInstance().getCartFragment());
            return;
        }

        buttonEnter.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_blue_button));
        buttonCard.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_orange_button));
        buttonManualCard.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_blue_button));

        if (!input.contains("*")) {

            Cart cart = Cart.INSTANCE;
            if (cart.hasOrdersWithLines()) {
                if(!cart.hasZeroPriceLines())
                    addCardPayment();
                else
                    PaymentZeroPriceWarningDialog.show(MainActivity.getInstance().getCartFragment(), this::addCardPayment);
            }
        }

        Cart.selectedPaymentType = Payment.PaymentType.CARD;
    }

    /**
     * With one terminal, the payment goes to it directly, but only if card was already selected.
     * With several, empty input on an unpaid order with a positive amount leaves the terminal
     * choice to the pay fragment in the background; any other case opens a terminal picker. With
     * none, a manual card payment is added instead, again only if card was already selected.
     */
    private void addCardPayment() {

        if(terminals.size() > 0) {

            locked = true;

            if(terminals.size() == 1) {
                if (Cart.selectedPaymentType == Payment.PaymentType.CARD) {
                    MainActivity.getInstance().getNumpadPayFragment().doCardPayment(terminals.get(0), input);
                    clearInput();
                    updateTotalLine(Cart.INSTANCE.getOrder());
                }
                locked = false;
            } else {
                if(input.isEmpty() && Cart.INSTANCE.getOrder().getPayments().isEmpty() && Cart.INSTANCE.getOrder().getAmount().isGreater(Decimal.ZERO)) {
                    MainActivity.getInstance().getNumpadPayFragment().chooseTerminalAndPayInBackground();
                    locked = false;
                    return;
                }

                // The picker's callbacks clear locked, so a second card payment stays blocked
                // until a terminal is chosen or the picker reports a cancel.
                DialogFragment dialog = new CardTerminalChooseDialog(new CardTerminalChooseDialog.CardTerminalChooseDialogListener() {
                    @Override
                    public void onCardTerminalSelected(CardTerminal terminal) {
                        MainActivity.getInstance().getNumpadPayFragment().doCardPayment(terminal, input);
                        clearInput();
                        updateTotalLine(Cart.INSTANCE.getOrder());
                        locked = false;
                    }

                    @Override
                    public void onCardTerminalCanceled() {
                        MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
                        locked = false;
                    }
                });
                dialog.setCancelable(true);
                dialog.show(MainActivity.getInstance().getSupportFragmentManager(), "CardTerminalChooseDialog");
            }
        } else {
            if (Cart.selectedPaymentType == Payment.PaymentType.CARD) {
                MainActivity.getInstance().getNumpadPayFragment().addManualCardPayment(input);
                clearInput();
                updateTotalLine(Cart.INSTANCE.getOrder());
            }
            locked = false;
        }
    }

    /**
     * Follows the same steps as onClickEnter, but for a manual card payment, and selects the
     * manual card type at the end.
     */
    public void onClickManualCard() {

        if(AppConfig.getState().isTableRequired() && Cart.INSTANCE.getOrder() != null && Cart.INSTANCE.getOrder().getTable() == 0) {
            TableMissingWarningDialog.show(MainActivity.getInstance().getCartFragment());
            return;
        }

        buttonEnter.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_blue_button));
        buttonCard.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_blue_button));
        buttonManualCard.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.numpad_orange_button));

        if (!input.contains("*")) {

            Cart cart = Cart.INSTANCE;
            if (cart.hasOrdersWithLines()) {
                if(!cart.hasZeroPriceLines())
                    addManualCardPayment();
                else
                    PaymentZeroPriceWarningDialog.show(MainActivity.getInstance().getCartFragment(), this::addManualCardPayment);
            }
        }

        Cart.selectedPaymentType = Payment.PaymentType.MANUAL_CARD;
    }

    private void addManualCardPayment() {
        if (Cart.selectedPaymentType == Payment.PaymentType.MANUAL_CARD) {
            MainActivity.getInstance().getNumpadPayFragment().addManualCardPayment(input);
            clearInput();
            updateTotalLine(Cart.INSTANCE.getOrder());
        }
    }

    /**
     * Any state other than collapsed counts as open, including expanded, dragging and settling.
     */
    public boolean isOpened() {
        return bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED;
    }

    public boolean hasPriceInput() {
        return getPrice() != null;
    }

    // Utils
    public void showGreenHeader() {
        // Does nothing if the green header is already visible. Both headers are hidden with
        // INVISIBLE, so swapping them does not change the layout height.
        if (greenHeader.getVisibility() != VISIBLE) {
            greenHeader.setVisibility(VISIBLE);
            emptyHeader.setVisibility(INVISIBLE);
        }
    }

    /**
     * While the sheet is locked, the empty header stays invisible even here, yet the green header
     * is still hidden.
     */
    public void showEmptyHeader() {
        if (emptyHeader.getVisibility() != VISIBLE) {
            if(bottomSheetBehavior.isLocked()) {
                emptyHeader.setVisibility(INVISIBLE);
            } else {
                emptyHeader.setVisibility(VISIBLE);
            }
            greenHeader.setVisibility(INVISIBLE);
        }
    }

    public void onClickEmptyHeader() {
        // A tap toggles the sheet between expanded and collapsed, and is ignored while the sheet
        // is locked.
        if(!bottomSheetBehavior.isLocked()) {
            if (isOpened()) hideKeyboard();
            else showKeyboard();
        }
    }

    // HELP

    public void onClickHelp() {
        // Expands the sheet first so that the keypad targets are on screen when the tour starts.
        if(!isOpened()) showKeyboard();
        startShowcase();
    }

    /**
     * Builds an eight-step guided tour over the keyboard image, keypad, clear, delete-line,
     * multiply, discount, card and enter keys, with ids 1 to 8 in that order. Every step can be
     * cancelled, and the listener only logs when the tour finishes, each step and a cancellation.
     * The Activity cast requires this view to be inflated with an Activity context.
     */
    private void startShowcase() {

        TapTargetSequence showCase = new TapTargetSequence(((Activity) getContext()))
                .targets(

                    TapTarget.forView(imageKeyboard, "Tap or swipe to open a mini keyboard")
                            .dimColor(R.color.Color_Gray)
                            .outerCircleColor(R.color.Color_Blue)
                            .targetCircleColor(R.color.Color_White)
                            .tintTarget(false)
                            .transparentTarget(true)
                            .drawShadow(true)
                            .cancelable(true)
                            .id(1),

                    TapTarget.forView(keyboard, "You can enter price and quantity before adding a product")
                            .dimColor(R.color.Color_Gray)
                            .outerCircleColor(R.color.Color_Blue)
                            .targetCircleColor(R.color.Color_White)
                            .targetRadius(150)
                            .tintTarget(false)
                            .transparentTarget(true)
                            .drawShadow(true)
                            .cancelable(true)
                            .id(2),

                    TapTarget.forView(buttonC, "Tap to clear mini keyboard input")
                            .dimColor(R.color.Color_Gray)
                            .outerCircleColor(R.color.Color_Blue)
                            .targetCircleColor(R.color.Color_White)
                            .targetRadius(80)
                            .tintTarget(false)
                            .transparentTarget(true)
                            .drawShadow(true)
                            .cancelable(true)
                            .id(3),

                    TapTarget.forView(buttonDeleteLine, "Tap to delete selected line from order")
                            .dimColor(R.color.Color_Gray)
                            .outerCircleColor(R.color.Color_Blue)
                            .targetCircleColor(R.color.Color_White)
                            .targetRadius(80)
                            .tintTarget(false)
                            .transparentTarget(true)
                            .drawShadow(true)
                            .cancelable(true)
                            .id(4),

                    TapTarget.forView(buttonMultiply, "Use multiplier to enter combination of quantity and price\nSupported input: \n\nPRICE\nQTY*PRICE")
                            .dimColor(R.color.Color_Gray)
                            .outerCircleColor(R.color.Color_Blue)
                            .targetCircleColor(R.color.Color_White)
                            .targetRadius(80)
                            .tintTarget(false)
                            .transparentTarget(true)
                            .drawShadow(true)
                            .cancelable(true)
                            .id(5),

                    TapTarget.forView(buttonDiscount, "Set discount for selected product in cart\nLong press to switch between percent and amount discount types")
                            .dimColor(R.color.Color_Gray)
                            .outerCircleColor(R.color.Color_Blue)
                            .targetCircleColor(R.color.Color_White)
                            .targetRadius(80)
                            .tintTarget(false)
                            .transparentTarget(true)
                            .drawShadow(true)
                            .cancelable(true)
                            .id(6),

                    TapTarget.forView(buttonCard, "Use CARD for quick payment with card\nTap to pay order with card or enter a card payment value")
                            .dimColor(R.color.Color_Gray)
                            .outerCircleColor(R.color.Color_Blue)
                            .targetCircleColor(R.color.Color_White)
                            .targetRadius(100)
                            .tintTarget(false)
                            .transparentTarget(true)
                            .drawShadow(true)
                            .cancelable(true)
                            .id(7),

                    TapTarget.forView(buttonEnter, "Use ENTER for quick payment with cash\nTap to pay order with cash or enter a cash payment value")
                            .dimColor(R.color.Color_Gray)
                            .outerCircleColor(R.color.Color_Blue)
                            .targetCircleColor(R.color.Color_White)
                            .targetRadius(100)
                            .tintTarget(false)
                            .transparentTarget(true)
                            .drawShadow(true)
                            .cancelable(true)
                            .id(8)
                )

                .listener(new TapTargetSequence.Listener() {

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
                });

        showCase.start();
    }
}
