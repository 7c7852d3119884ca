/*
 * Shows a point-of-sale dialog for topping up a Ruter travel card and writes the chosen amount
 * onto the cart's selected order line. show takes the account lock and adds the fragment once.
 * onStart subscribes to card-read and card-absent events; an accepted read sends the card content
 * to the server, whose reply fills in the card number, the balance and, for a new card, a card
 * product with an editable price. The typed or numpad-built amount is checked against fixed limits
 * before confirm updates the line and cart. confirm and closeDialog unsubscribe, release the lock
 * and dismiss.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.material.textfield.TextInputEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.ruter.RuterCardContent;
import no.obsavik.mobile.pos.data.ruter.RuterCardData;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.nfc.ruter.AcrReaderHandler;
import no.obsavik.mobile.pos.hardware.nfc.ruter.RuterCardAbsentEvent;
import no.obsavik.mobile.pos.hardware.nfc.ruter.RuterCardReadEvent;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RuterTravelDialog extends DialogFragment {

    /**
     * Returns the dialog already added under the "RuterTravelDialog" tag, otherwise commits a new
     * one built around the given line; if anything throws, the exception is only printed and the
     * result may be null.
     */
    public static RuterTravelDialog show(FragmentManager fragmentManager, OrderLine line) {
        RuterTravelDialog dialog = null;
        // The lock taken here is released only in closeDialog and confirm, so the dialog has to
        // leave through one of them; it is taken even when an existing dialog is returned.
        AccountManager.INSTANCE.lock();
        try {
            final Fragment fragment = fragmentManager.findFragmentByTag("RuterTravelDialog");
            if (fragment == null || !fragment.isAdded()) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                dialog = new RuterTravelDialog(line);
                ft.add(dialog, "RuterTravelDialog");
                ft.commit();
            } else {
                dialog = (RuterTravelDialog) fragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * find views
     */
    @InjectView(R.id.fragment_card_read)
    View animationCardHolder;
    @InjectView(R.id.form_holder)
    View formHolder;
    @InjectView(R.id.travel_balance)
    TextView tvBalance;
    @InjectView(R.id.decimal_value)
    EditText inputField;
    @InjectView(R.id.button100)
    Button button100;
    @InjectView(R.id.button200)
    Button button200;
    @InjectView(R.id.button300)
    Button button300;
    @InjectView(R.id.button400)
    Button button400;
    @InjectView(R.id.button500)
    Button button500;
    @InjectView(R.id.button600)
    Button button600;
    @InjectView(R.id.button700)
    Button button700;
    @InjectView(R.id.button800)
    Button button800;
    @InjectView(R.id.button900)
    Button button900;
    @InjectView(R.id.button1000)
    Button button1000;
    @InjectView(R.id.button_c)
    Button buttonC;
    @InjectView(R.id.button_back)
    ImageButton btnBack;
    @InjectView(R.id.new_card_holder)
    View newCardHolder;
    @InjectView(R.id.new_card_switch)
    SwitchCompat newCardSwitcher;
    @InjectView(R.id.new_card_price)
    TextInputEditText etCardPrice;
    @InjectView(R.id.button_cancel)
    Button btnCancel;
    @InjectView(R.id.button_ok)
    Button btnOk;

    OrderLine line;

    /**
     * Travel purse balance from the server reply, 0.0 when the reply has none; validateInput keeps
     * this plus the new amount within 2000.
     */
    double balance;
    /**
     * Card number from the server reply, empty when blank; confirm copies it into the order line's
     * card data.
     */
    String cardNumber;
    /**
     * Raw content of the last accepted card read, reset to null at every read event; sent to the
     * server and later stored on the order line.
     */
    String cardData;
    /**
     * "desfire" after an accepted read, null otherwise; confirm stores it as the line's Ruter
     * type.
     */
    String type;
    /**
     * Product added to the cart for a new card; set only when the server reports a new card and
     * the configured article loads.
     */
    Product cardProduct;

    private Subscription cardReadEvent;
    private Subscription cardAbsentEvent;

    public RuterTravelDialog(OrderLine line) {
        super();
        this.line = line;
    }

    /**
     * Android recreates fragments through a no-argument constructor; line stays null on that path.
     */
    public RuterTravelDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.ruter_travel_dialog, null);
        // Injection must come before any use of the view fields, which are all null until then.
        ButterKnife.inject(this, view);

        builder.setView(view);

        // Losing focus validates the amount, with a toast when invalid, and hides the keyboard;
        // gaining it selects all text so the first keystroke replaces the value.
        inputField.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                validateInput();
                Utilities.hideSoftKeyboard(MainActivity.getInstance());
            } else {
                inputField.selectAll();
                Utilities.showSoftKeyboard(MainActivity.getInstance());
            }
        });

        // Only the key-up of Enter submits, so one press submits once; returning true consumes it.
        inputField.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                submitForm();
                return true;
            }
            return false;
        });

        btnOk.setOnClickListener(view1 -> submitForm());
        btnCancel.setOnClickListener(view1 -> closeDialog());

        setButtonListeners();

        Dialog dialog = builder.create();

        // Outside taps and back are disabled on both the dialog and the fragment, leaving Cancel,
        // OK and the error and card-absent paths, each of which releases the lock, as the ways to
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!Utilities.isScreenLayoutNormal()) {
            try {
                getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both subscriptions are created anew on every start and handled on the main thread;
        // events the main thread has not yet asked for are dropped.
        cardReadEvent = EventBus.getInstance()
                .register(RuterCardReadEvent.class)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((event) -> {
                    // Removing the event from the bus's sticky store keeps a later registration,
                    // such as the next onStart, from receiving it again.
                    EventBus.getInstance().removeStickyEvent(event);

                    L.d("cardReadEvent = " + event.getClass().getName() + "  id = " + event.getEventId());

                    // Clearing first means a rejected card leaves no earlier card's data for
                    // confirm to write.
                    type = null;
                    cardData = null;

                    // Only card type 1 with non-blank content is accepted; anything else shows a
                    // toast and keeps the dialog open for another card.
                    if (event.getCardType() != 1) {
                        Toast.makeText(MainActivity.getInstance(), "Unknown card", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtils.isBlank(event.getContent())) {
                        Toast.makeText(MainActivity.getInstance(), "Card content was not recognized.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    type = "desfire";
                    cardData = event.getContent();

                    readCard(event.getCardType(), event.getContent());
                }, throwable -> Log.e("Error:", throwable.getMessage()));

        cardAbsentEvent = EventBus.getInstance()
                .register(RuterCardAbsentEvent.class)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((event) -> {
                    EventBus.getInstance().removeStickyEvent(event);

                    L.d("cardAbsentEvent = " + event.getClass().getName() + "  id = " + event.getEventId());

                    Toast.makeText(MainActivity.getInstance(), "Card is absent.", Toast.LENGTH_SHORT).show();
                    // A removed card ends the top-up, and closeDialog also drops the cart's
                    // selected order line.
                    closeDialog();
                }, throwable -> Log.e("Error:", throwable.getMessage()));

        // A card already held by the reader when the dialog starts is read again through
        // readCardData.
        if (AcrReaderHandler.getInstance().getType() != 0 && StringUtils.isNotBlank(AcrReaderHandler.getInstance().getContent())) {
            readCardData();
        }

        UserInteractionInterceptor.wrapWindowCallback(this.getDialog().getWindow(), this.getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Events arriving while the fragment is stopped are not handled; a second unsubscribe
        // after closeDialog or confirm has no further effect in RxJava.
        if (cardReadEvent != null) {
            cardReadEvent.unsubscribe();
        }
        if (cardAbsentEvent != null) {
            cardAbsentEvent.unsubscribe();
        }
    }

    private void setButtonListeners() {
        button100.setOnClickListener(view -> handleNumericNumpadClicks(100));
        button200.setOnClickListener(view -> handleNumericNumpadClicks(200));
        button300.setOnClickListener(view -> handleNumericNumpadClicks(300));
        button400.setOnClickListener(view -> handleNumericNumpadClicks(400));
        button500.setOnClickListener(view -> handleNumericNumpadClicks(500));
        button600.setOnClickListener(view -> handleNumericNumpadClicks(600));
        button700.setOnClickListener(view -> handleNumericNumpadClicks(700));
        button800.setOnClickListener(view -> handleNumericNumpadClicks(800));
        button900.setOnClickListener(view -> handleNumericNumpadClicks(900));
        button1000.setOnClickListener(view -> handleNumericNumpadClicks(1000));
        // C empties the field; back deletes one character through handleKeyboardEvents, and a long
        // press on back selects all so the next delete clears the whole value.
        buttonC.setOnClickListener(view -> inputField.setText(""));
        btnBack.setOnClickListener(view -> handleKeyboardEvents(KeyEvent.KEYCODE_BACK));
        btnBack.setOnLongClickListener(view -> {
            inputField.selectAll();
            return true;
        });
        // Returning false leaves the long press unconsumed, so the field's own long-click handling
        // still runs.
        inputField.setOnLongClickListener(view -> false);
    }

    /**
     * Adds the button's amount to the current value: with 150 in the field, button 200 gives 350,
     * shown without decimals by pretifyDecimal. If the text cannot be parsed, the amount replaces
     * it. The cursor then moves to the end.
     */
    public void handleNumericNumpadClicks(int amount) {
        try {
            Decimal value = Decimal.make(inputField.getText().toString());
            value = value.add(Decimal.make(amount));
            inputField.setText(pretifyDecimal(value.toBigDecimal()));
        } catch (Exception e) {
            inputField.setText(pretifyDecimal(Decimal.make(amount).toBigDecimal()));
        }
        inputField.setSelection(inputField.getText().length());
    }

    /**
     * Sends the key as a key-down event to the input field; back and delete both become DEL and
     * remove one character.
     */
    public void handleKeyboardEvents(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Only a down event is sent, so the key listener, which acts on key-up, does not
                // submit from here.
                inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                break;
            // decimal point key
            case -90:
                inputField.append(".");
                break;
            case KeyEvent.KEYCODE_PROG_RED:
                inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED));
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DEL:
                inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                break;
            default:
                inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                break;
        }
    }

    /**
     * Checks in order for unparsable text, a negative amount, an amount above 1000, and balance
     * plus amount above 2000; the first failure shows a toast and returns false. With balance 1500
     * and 600 entered, 600 passes the 1000 limit but 2100 exceeds 2000, so the toast reads
     * "Maximum amount: 500".
     */
    private boolean validateInput() {
        try {
            Decimal value = Decimal.make(inputField.getText().toString());
            if (value.isNegative()) {
                Toast.makeText(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.negative_value), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (value.isGreater(Decimal.make(1000.0))) {
                Toast.makeText(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.value_is_greater_than_maximum_value, String.valueOf(Decimal.make(1000.0).toInteger())), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (Decimal.make(this.balance).add(value).isGreater(Decimal.make(2000.0))) {
                Toast.makeText(MainActivity.getInstance(), "Maximum amount: " + pretifyDecimal(Decimal.make(2000.0).subtract(Decimal.make(this.balance)).toBigDecimal()), Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } catch (Exception e) {
            Toast.makeText(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.invalid_input), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void submitForm() {
        // Moving focus to the form holder, when it can take focus, takes it off the input field
        // and runs the focus listener's validation and keyboard hiding; after a 50 ms pause
        // validation runs again, and only a passing amount reaches confirm.
        formHolder.requestFocus();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // An interrupt during the pause becomes an unchecked exception, and the form is not
            // submitted.
            throw new RuntimeException(e);
        }
        if (validateInput() == true) {
            confirm(Decimal.make(inputField.getText().toString()));
        }
    }

    /**
     * Drops the cart's selected order line when there is an active order, ends both subscriptions,
     * releases the account lock and dismisses; onError and the card-absent event also end here.
     */
    public void closeDialog() {
        if (Cart.INSTANCE.hasActiveOrder()) {
            if (Cart.selectedLine != null) {
                Cart.INSTANCE.removeSelectedOrderLine(false);
            }
        }

        if (cardReadEvent != null) {
            cardReadEvent.unsubscribe();
        }
        if (cardAbsentEvent != null) {
            cardAbsentEvent.unsubscribe();
        }

        AccountManager.INSTANCE.releaseLock();
        this.dismiss();
    }

    /**
     * With an active order and a selected line, stores the card data, number and type on the line,
     * sets its price to the amount, recalculates it and makes the order read-only. Otherwise
     * nothing is written, but the dialog still closes and releases the lock.
     */
    public void confirm(Decimal amount) {
        if (Cart.INSTANCE.hasActiveOrder()) {
            if (Cart.selectedLine != null) {
                RuterCardData ruterCardData = new RuterCardData();
                ruterCardData.setCardData(this.cardData);
                ruterCardData.setCardNumber(this.cardNumber);

                Cart.selectedLine.setRuterType(this.type);
                Cart.selectedLine.setRuterCardData(ruterCardData);
                Cart.selectedLine.setPrice(amount);
                Cart.selectedLine.recalculate();
                Cart.INSTANCE.getOrder().setReadonly(true);

                if (cardProduct != null) {
                    // The product object's own price is overwritten with getCardPrice, which is
                    // zero when the switch is off, before it goes into the cart.
                    cardProduct.setPrice(getCardPrice());
                    MainActivity.getInstance().getCartFragment().addProduct(cardProduct, false);
                }

                MainActivity.getInstance().getCartFragment().refreshCart();
                MainActivity.getInstance().readonlyMode(true);
                MainActivity.getInstance().getCartFragment().getCartButtons().togglePayView();
            }
        }

        if (cardReadEvent != null) {
            cardReadEvent.unsubscribe();
        }
        if (cardAbsentEvent != null) {
            cardAbsentEvent.unsubscribe();
        }

        AccountManager.INSTANCE.releaseLock();
        this.dismiss();
    }

    /**
     * Runs the reader's read of the presented card on an io thread, only for reader types 1 and 2;
     * success does nothing here, and a failure is only logged.
     */
    public void readCardData() {
        if (AcrReaderHandler.getInstance().getType() != 1 && AcrReaderHandler.getInstance().getType() != 2) {
            return;
        }

        Observable.<Message>create(subscriber -> {
            try {
                AcrReaderHandler.getInstance().readCardPresented();
                subscriber.onNext(Message.OK);
                subscriber.onCompleted();

            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Message>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                    }

                    @Override
                    public void onNext(Message message) {

                    }
                });
    }

    /**
     * Rejections here go through onError, which closes the dialog, unlike the event handler's
     * toasts; accepted content is loaded as type "desfire".
     */
    private void readCard(int cardType, String content) {
        if (cardType != 1) {
            onError("Unknown card");
            return;
        }
        if (StringUtils.isBlank(content)) {
            onError("Card content was not recognized");
            return;
        }

        String type = "desfire";

        loadData(type, content);
    }

    /**
     * Posts the raw content with the type to the server's Ruter service asynchronously; a failure
     * of the call, or one thrown while building it, ends in onError and closes the dialog.
     */
    private void loadData(String type, String data) {
        try {
            Callback<RuterCardContent> callback = new Callback<RuterCardContent>() {
                @Override
                public void onResponse(Call<RuterCardContent> call, Response<RuterCardContent> response) {
                    RuterCardContent content = response.body();
                    // Retrofit also gives an empty body for an unsuccessful HTTP status, so that
                    // case closes the dialog too.
                    if (content == null) {
                        onError("Content is empty");
                        return;
                    }
                    animationCardHolder.setVisibility(View.GONE);
                    formHolder.setVisibility(View.VISIBLE);

                    if (StringUtils.isNotBlank(content.getCardNumber())) {
                        cardNumber = content.getCardNumber();
                    } else {
                        cardNumber = "";
                    }

                    // A missing purse or balance counts as 0.0, so the 1000 per-top-up limit is
                    // the one that binds.
                    if (content.getTravelPurse() != null && content.getTravelPurse().getBalance() != null) {
                        balance = content.getTravelPurse().getBalance();
                    } else {
                        balance = 0.0;
                    }
                    tvBalance.setText(Decimal.make(balance).toString());

                    L.d("content.getIsNewCard() = " + content.getIsNewCard());

                    // For a new card, the article id comes from the RUTER_DESFIRE_ARTICLE_ID
                    // parameter; when that product loads, the new-card section is shown, switched
                    // on, with the product's price filled in. Lookup errors are only logged.
                    if (content.getIsNewCard()) {
                        String cardProductId = DbAPI.Parameters.getString("RUTER_DESFIRE_ARTICLE_ID");
                        L.d("cardProductId = " + cardProductId);
                        if (StringUtils.isNotBlank(cardProductId)) {
                            try {
                                cardProduct = DbAPI.getProduct(cardProductId);
                                L.d("cardProduct = " + cardProduct);
                                if (cardProduct != null) {
                                    newCardHolder.setVisibility(View.VISIBLE);
                                    newCardSwitcher.setChecked(true);
                                    etCardPrice.setText(cardProduct.getPrice().toString());
                                }
                            } catch (Exception e) {
                                L.e(e);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<RuterCardContent> call, Throwable t) {
                    L.e(t);
                    onError(t);
                }
            };
            RuterCardData ruterCardData = new RuterCardData();
            ruterCardData.setCardData(data);
            Server.getInstance()
                    .getRuterService()
                    .getCardContent(type, ruterCardData)
                    .enqueue(callback);
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * Returns the entered card price when the switch is on and the text parses to zero or more,
     * otherwise zero. A negative or unparsable entry also resets the field to the product price,
     * or "0.0" without a product, so "-5" returns zero.
     */
    private Decimal getCardPrice() {
        Decimal result = Decimal.ZERO;

        if (!newCardSwitcher.isChecked()) {
            return result;
        }

        try {
            String str = etCardPrice.getText().toString();
            if (StringUtils.isNotBlank(str)) {
                Decimal price = Decimal.make(str);
                if (price.isGreaterOrEqual(Decimal.ZERO)) {
                    result = result.add(price);
                } else {
                    etCardPrice.setText(cardProduct != null ? cardProduct.getPrice().toString() : "0.0");
                }
            }
        } catch (Exception e) {
            etCardPrice.setText(cardProduct != null ? cardProduct.getPrice().toString() : "0.0");
        }

        return result;
    }

    /**
     * Every error shows its message as a toast, then closes the dialog, dropping the selected
     * order line and releasing the lock.
     */
    public void onError(String msg) {
        Toast.makeText(MainActivity.getInstance(), msg, Toast.LENGTH_SHORT).show();
        closeDialog();
    }

    public void onError(Throwable t) {
        onError(t.getMessage());
    }

    /**
     * Whole amounts lose their decimals and others keep theirs as stored: 350.00 becomes "350",
     * 12.50 stays "12.50"; HALF_UP never changes the value because the remainder is already zero.
     */
    private String pretifyDecimal(BigDecimal source) {
        String value;
        if (source.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0) {
            value = source.setScale(0, RoundingMode.HALF_UP).toPlainString();
        } else {
            value = source.toPlainString();
        }
        return value;
    }

}
