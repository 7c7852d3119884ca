/*
 * Drives a sales screen made of a drill-down product grid, a text input that routes scanned
 * strings by prefix, a cart line list with totals, and shortcut buttons that start card or mobile
 * payments. Grid navigation state is menu plus parentCellStack: the top of the stack is the cell
 * whose child grid is shown, and refreshGridView loads that grid from DbAPI on an io thread and
 * applies it on the main thread. doEnterClick tests the input against prefix checks in a fixed
 * order and hands the remainder to MainActivity's server call methods. Cart data comes from the
 * Cart singleton through refreshCart and updateTotalLine, and the payment buttons go through
 * processPayment and payWith, which leave the payment itself to the numpad pay fragment.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.DeliveryInfo;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.PaymentTypeWrapper;
import no.obsavik.mobile.pos.data.QuickLaunchMenuBase;
import no.obsavik.mobile.pos.data.QuickLaunchMenuCell;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminal;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalFactory;
import no.obsavik.mobile.pos.server.ProductLoadByIDAsync;
import no.obsavik.mobile.pos.server.ProductLoadByIDOfflineAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.activity.util.MainTopBarMenu;
import no.obsavik.mobile.pos.ui.adapter.CartOrderLinesListAdapter;
import no.obsavik.mobile.pos.ui.adapter.QuickLaunchMenuAdapter;
import no.obsavik.mobile.pos.ui.dialog.PaymentZeroPriceWarningDialog;
import no.obsavik.mobile.pos.ui.dialog.TableMissingWarningDialog;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.ui.widget.DividerItemDecoration;
import no.obsavik.mobile.pos.util.Currency;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuickPayFragment extends Fragment implements QuickLaunchMenuAdapter.OnCellClickListener {

    /**
     * Bound by the view injector in onCreateView; null until then, which is why refresh and the
     * input helpers check for null.
     */
    RecyclerView rvQlmMenuView;
    EditText inputField;
    ProgressBar pbMenuLoading;
    RelativeLayout rlMenuContent;
    ScrollView qlmMenuScroll;
    ListView lvOrderLines;
    View totalLayout;
    TextView totalSum;
    TextView totalPaid;
    TextView leftToPay;
    View orderInfo;
    View paymentInfo;
    View orderTotalLine;
    View orderShippingLine;
    TextView shippingSum;
    TextView totalQty;
    ImageView buttonDeleteOrder;
    TextView buttonVipps;
    TextView buttonCard;
    View buttonVippsHolder;
    View buttonCardHolder;
    LinearLayout llOrderlineHeader;

    /**
     * Created in onCreate; setParentCell recreates it if it is still null.
     */
    private QuickLaunchMenuAdapter qlmAdapter;
    private CartOrderLinesListAdapter lineAdapter;
    /**
     * Holds the selected menu id under the key QLM_MENU, in a preferences file named after
     * QuickLaunchFragment's class string rather than this class.
     */
    private SharedPreferences preferences;
    private List<CardTerminal> terminals;

    /**
     * Null until a menu is loaded; onCreateView loads one only while this is null, so a recreated
     * view keeps the current menu.
     */
    private QuickLaunchMenuBase menu = null;
    /**
     * Empty means the menu's root grid is shown; setParentCell never pushes a cell whose id equals
     * the current top.
     */
    private final Deque<QuickLaunchMenuCell> parentCellStack = new ArrayDeque<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        qlmAdapter = new QuickLaunchMenuAdapter(getActivity(), this);
        MainActivity.getInstance().setQuickPayFragment(this);
        // Mode 0 is private mode, so only this app reads the stored menu id.
        preferences = ObsavikPOSApplication.getContext().getSharedPreferences(QuickLaunchFragment.class.toString(), 0);

        terminals = CardTerminalFactory.getInstance().getCardTerminals();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quick_pay_fragment, container, false);
        // Must run before any bound field is touched below.
        ButterKnife.inject(this, view);

        // Add line divider to grid menu
        Drawable mDivider = ContextCompat.getDrawable(getActivity(), R.drawable.grid_divider);
        // Converts 4 dp to pixels for the divider size; for example, a display density of 2.0
        // gives 8 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        rvQlmMenuView.addItemDecoration(new DividerItemDecoration(mDivider, px, 1));
        rvQlmMenuView.addItemDecoration(new DividerItemDecoration(mDivider, px, 0));

        rvQlmMenuView.setAdapter(qlmAdapter);
        // On first creation the adapter has no grid yet, so the list is hidden under a one-column
        // placeholder until refreshGridView sets the real column count.
        if (qlmAdapter.getGrid() != null) {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), qlmAdapter.getGrid().getSizeX());
            rvQlmMenuView.setLayoutManager(layoutManager);
            rvQlmMenuView.setVisibility(View.VISIBLE);
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
            rvQlmMenuView.setLayoutManager(layoutManager);
            rvQlmMenuView.setVisibility(View.INVISIBLE);
        }

        // One detector is shared by the root view, the grid, the header and the line list, so a
        // horizontal swipe over any of them switches pages.
        GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            private static final int SWIPE_MIN_DISTANCE = 120;
            private static final int SWIPE_MAX_DISTANCE = 250;
            private static final int SWIPE_THRESHOLD_VELOCITY = 200;

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    //Ignore flings with too much vertical travel
                    if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_DISTANCE) {
                        return false;
                    }

                    //Left swipe
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        getSwipedFragment("right");
                    }
                    //Right swipe
                    else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        getSwipedFragment("left");
                    }
                } catch (Exception e) {

                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        view.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
        rvQlmMenuView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                // The events are only observed: returning false lets grid cells still receive taps
                // and scrolls.
                gestureDetector.onTouchEvent(e);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        llOrderlineHeader.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
        lvOrderLines.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));


        // The progress bar stays up until refreshGridView's onNext receives a grid.
        pbMenuLoading.setVisibility(View.VISIBLE);
        rlMenuContent.setVisibility(View.GONE);
        // Styles the line header blue with white text on each of its TextView children.
        llOrderlineHeader.setBackground(getContext().getResources().getDrawable(R.drawable.numpad_blue_button));
        for (int iLoop2 = 0; iLoop2 < llOrderlineHeader.getChildCount(); iLoop2++) {
            if (llOrderlineHeader.getChildAt(iLoop2) != null && llOrderlineHeader.getChildAt(iLoop2) instanceof TextView) {
                ((TextView) llOrderlineHeader.getChildAt(iLoop2)).setTextColor(Color.WHITE);
            }
        }

        if (menu == null) {

            Observable.create(new Observable.OnSubscribe<QuickLaunchMenuBase>() {
                @Override
                public void call(Subscriber<? super QuickLaunchMenuBase> subscriber) {

                    // Stored id 0 (the default when nothing was saved) or below selects the first
                    // menu; otherwise each menu with a matching id is emitted. If nothing is
                    // emitted, menu stays null and the progress bar stays visible.
                    List<QuickLaunchMenuBase> menus = DbAPI.getQuickLaunchMenus();
                    long activeId = preferences.getLong("QLM_MENU", 0);
                    if (activeId <= 0) {
                        if (menus.size() > 0) {
                            QuickLaunchMenuBase menu = menus.get(0);
                            subscriber.onNext(menu);
                        }
                    } else {
                        for (QuickLaunchMenuBase quickLaunchMenuBase : menus) {
                            if (quickLaunchMenuBase.getId() == activeId) {
                                subscriber.onNext(quickLaunchMenuBase);
                            }
                        }
                    }
                    subscriber.onCompleted();

                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<QuickLaunchMenuBase>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(QuickLaunchMenuBase quickLaunchMenuBase) {
                            // Runs on the main thread, so the grid load that follows can touch
                            // views.
                            QuickPayFragment.this.menu = quickLaunchMenuBase;
                            refreshGridView();
                        }
                    });
        } else {
            refreshGridView();
        }

        // A new adapter is needed for each new ListView; refreshCart fills it and refresh sets
        // which payment buttons show.
        lineAdapter = new CartOrderLinesListAdapter(MainActivity.getInstance(), new ArrayList<>());
        lvOrderLines.setAdapter(lineAdapter);
        refreshCart();
        refresh();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Focus on input field as soon as fragment is visible
        inputFieldRequestFocus();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds the list from Cart each time rather than diffing it; totals are updated even when
     * the cart has no lines, in which case they show zero.
     */
    public void refreshCart() {
        lineAdapter.clear();
        Cart cart = Cart.INSTANCE;
        if (cart.hasOrdersWithLines()) {
            lineAdapter.addAll(cart.getOrder().getLines());
            lineAdapter.setSelectedLineIndex(cart.getSelectedLineIndex());
            // Scrolls to the cart's selected line so it is in view after a refill.
            lvOrderLines.smoothScrollToPosition(cart.getSelectedLineIndex());
        }
        updateTotalLine(cart.getOrder());
    }

    // Swipe left-right
    private void getSwipedFragment(String swiped) {
        // On a normal screen layout every swipe goes to the previous page whatever its direction;
        // only larger layouts tell left from right.
        if (Utilities.isScreenLayoutNormal()) {
            MainActivity.getInstance().onClickSwitchPagePrev();
        } else {
            if (swiped.equalsIgnoreCase("left")) {         // Swipe left - scan (if allowed)
                if (!AppConfig.getState().isRestaurant()) {
                    MainTopBarMenu.getInstance().toggleScanView();
                }
            } else if (swiped.equalsIgnoreCase("right")) { // Swipe right - search (if allowed) otherwise edit
                if (AppConfig.getState().isSearchAllowed()) {
                    MainTopBarMenu.getInstance().toggleSearchView();
                } else {
                    MainTopBarMenu.getInstance().toggleEditView();
                }
            }
        }
    }

    public void setMenu(QuickLaunchMenuBase menu) {
        // A null menu is not persisted, and it makes the refreshGridView call below do nothing.
        this.menu = menu;

        if (menu != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("QLM_MENU", menu.getId());
            // commit writes synchronously, so the next onCreateView reads the new id.
            editor.commit();
        }

        // The new menu starts at its root grid.
        parentCellStack.clear();
        refreshGridView();

    }

    /**
     * Example: with stack [A], setParentCell(A) pushes nothing and setParentCell(B) gives [B, A];
     * a null cell leaves the stack unchanged but still resets the adapter's parent.
     */
    public void setParentCell(QuickLaunchMenuCell cell) {
        if (cell != null) {
            QuickLaunchMenuCell parent = parentCellStack.peek();
            if (parent != null) {
                if (cell.getId() != parent.getId()) {
                    parentCellStack.push(cell);
                }
            } else {
                parentCellStack.push(cell);
            }
        }

        if (qlmAdapter == null) qlmAdapter = new QuickLaunchMenuAdapter(getActivity(), this);
        qlmAdapter.setParentCell(cell);
    }


    /**
     * Decides which payment shortcut buttons show from the configured payment types and the
     * default currency.
     */
    public void refresh() {
        if (buttonVippsHolder == null) {
            // Nothing to update before the layout is bound.
            return;
        }
        // The DEFAULT_CURRENCY parameter falls back to "NOK" when it is not set.
        Currency currency = Currency.fromString(DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK").trim());
        List<PaymentTypeWrapper> paymentTypes = MainActivity.getInstance().getMainShell().getPaymentTypes();


        boolean hasCard = false;
        boolean hasVipps = false;
        boolean hasSwish = false;

        // Both holders start visible and are hidden below case by case. Example: currency SEK with
        // types CARD and SWISH shows both, with the second button relabelled; an empty or null
        // type list hides both.
        buttonVippsHolder.setVisibility(View.VISIBLE);
        buttonCardHolder.setVisibility(View.VISIBLE);

        if (paymentTypes != null && paymentTypes.size() != 0) {
            for (PaymentTypeWrapper paymentTypeWrapper : paymentTypes) {
                if (paymentTypeWrapper.getType() == Payment.PaymentType.CARD) {
                    hasCard = true;
                }
                if (paymentTypeWrapper.getType() == Payment.PaymentType.VIPPS) {
                    hasVipps = true;
                }
                if (paymentTypeWrapper.getType() == Payment.PaymentType.SWISH) {
                    hasSwish = true;
                }
            }

        } else {
            buttonVippsHolder.setVisibility(View.GONE);
            buttonCardHolder.setVisibility(View.GONE);
        }

        if (!hasCard) buttonCardHolder.setVisibility(View.GONE);

        // Under SEK the second button stands for SWISH, matching the type onClickVipps sends.
        if (currency == Currency.SEK) {
            buttonVipps.setText(getString(R.string.swish));
            if (!hasSwish) buttonVippsHolder.setVisibility(View.GONE);
        } else {
            if (!hasVipps) buttonVippsHolder.setVisibility(View.GONE);
        }
    }

    //region GRID MENU
    //------------------------------------------------------------------------------------------------------------------------------------------

    public void refreshGridView() {
        // Shows the child grid of the top stack cell, or the menu's root grid when the stack is
        // empty; nothing happens while menu is null.
        if (menu != null) {
            QuickLaunchMenuCell parent = parentCellStack.peek();
            if (parent != null) {
                refreshGridView(parent.getChildGridId(), parent);
            } else {
                refreshGridView(menu.getMenuGridId(), null);
            }
        }
    }

    /**
     * parent is the cell whose child grid this is, or null for a root grid.
     */
    public void refreshGridView(final long gridId, final QuickLaunchMenuCell parent) {
        Observable.create(new Observable.OnSubscribe<QuickLaunchMenuGrid>() {
            @Override
            public void call(Subscriber<? super QuickLaunchMenuGrid> subscriber) {
                subscriber.onNext(DbAPI.getQuickLaunchGrid(gridId));
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<QuickLaunchMenuGrid>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("QuickLaunchFragment", e.getMessage(), e);
                    }

                    @Override
                    public void onNext(QuickLaunchMenuGrid quickLaunchMenuGrid) {
                        // Loading ends here even if the grid is null, in which case only the list
                        // is hidden.
                        pbMenuLoading.setVisibility(View.GONE);
                        rlMenuContent.setVisibility(View.VISIBLE);

                        if (quickLaunchMenuGrid != null) {

                            // The column count comes from the grid's width, so each grid can have
                            // a different number of columns.
                            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), quickLaunchMenuGrid.getSizeX());
                            rvQlmMenuView.setLayoutManager(layoutManager);

                            // A drill-down records the cell on the stack only once its grid has
                            // loaded; when reloading the grid of the current top, the equal id
                            // stops a duplicate push.
                            setParentCell(parent);
                            qlmAdapter.setGrid(quickLaunchMenuGrid, parent);
                            rvQlmMenuView.setVisibility(View.VISIBLE);
                            // scroll to top-left corner
                            qlmMenuScroll.scrollTo(0, 0);
                        } else {
                            rvQlmMenuView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    //endregion


    //region INPUT FIELD
    //------------------------------------------------------------------------------------------------------------------------------------------

    public void doEnterClick() {
        if (inputFieldHasText()) {

            // Length of the shop id, used below to strip the shop prefix; this reads the shop from
            // AppConfig whenever the field has text.
            int instanceNumberLenght = AppConfig.getState().getShop().getId().length();

            if (checkForReceiptInInput() != null) {
                if (AccountManager.INSTANCE.getAccount() != null && AccountManager.INSTANCE.getAccount().isAllowReturn()) {
                    MainActivity.getInstance().getServerCallMethods().loadCompleteOrderByReceipt(checkForReceiptInInput());
                } else {
                    Toast.makeText(MainActivity.getInstance(), R.string.return_not_allowed, Toast.LENGTH_SHORT).show();
                }
            } else if (checkForOrderingReceiptInInput() != null) {
                String orderingReceipt = checkForOrderingReceiptInInput();
                // Example: shop id "12" and input "1T112345" give "12345", and loadOrderByID
                // receives "345"; a remainder shorter than the shop id does nothing.
                if (orderingReceipt.length() >= instanceNumberLenght) {
                    MainActivity.getInstance().getServerCallMethods().loadOrderByID(orderingReceipt.substring(instanceNumberLenght));
                }
            } else if (checkForAlternativeIdReceiptInInput() != null) {
                if (AccountManager.INSTANCE.getAccount() != null && AccountManager.INSTANCE.getAccount().isAllowReturn()) {
                    MainActivity.getInstance().getServerCallMethods().loadCompleteOrderByAlternativeID(checkForAlternativeIdReceiptInInput());
                } else {
                    Toast.makeText(MainActivity.getInstance(), R.string.return_not_allowed, Toast.LENGTH_SHORT).show();
                }
            } else if (checkForGiftCardInInput()) {
                String cardNumber[] = parseGiftCardNumber();
                if (cardNumber != null) {
                    Cart cart = Cart.INSTANCE;
                    if (cart.hasActiveOrder() && cart.hasOrdersWithLines()) {
                        // Opens the pay view first if the numpad pay fragment is not yet added.
                        if (MainActivity.getInstance().getNumpadPayFragment() == null || !MainActivity.getInstance().getNumpadPayFragment().isAdded()) {
                            MainActivity.getInstance().getCartFragment().getCartButtons().togglePayView();
                        }
                        // Element 3 of the parsed array is the format letter: "S" from %G%, "T"
                        // from TS and "G" from 1G1, so 1G1 cards take payWithGiftCard.
                        if (cardNumber[3].equals("S") || cardNumber[3].equals("T")) {
                            MainActivity.getInstance().getNumpadPayFragment().payWithSKGiftCard(cardNumber);

                        } else {
                            MainActivity.getInstance().getNumpadPayFragment().payWithGiftCard(cardNumber);
                        }
                    } else {
                        Toast.makeText(getContext(), getContext().getString(R.string.cannot_add_giftcard_to_empty_cart), Toast.LENGTH_LONG).show();
                    }
                }

            } else if (checkForFastPaymentInInput() != null) {
                // The pay view is toggled before the fast payment call is started.
                MainActivity.getInstance().getCartFragment().getCartButtons().togglePayView();
                MainActivity.getInstance().getServerCallMethods().doFastPayment(checkForFastPaymentInInput());
            } else if (checkForCustomerInInput() != null) {
                MainActivity.getInstance().getServerCallMethods().loadCustomerByID(checkForCustomerInInput());
            } else {
                MainActivity.getInstance().getServerCallMethods().loadProductByBarcode(inputField.getText().toString());
            }
        }

        // Clear input field when enter is clicked
        clearInputField();

        // Focus on input field
        inputFieldRequestFocus();

        // Hide keyboard when user presses enter
        hideKeyboard();
    }

    public String getInputFieldText() {
        return inputField.getText().toString();
    }

    /**
     * Without a focused view there is no window token to hide the keyboard from, so nothing is
     * done.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = MainActivity.getInstance().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void clearInputField() {
        if (inputField != null) inputField.setText("");
    }

    /**
     * Focus goes to the activity root first, then to the field if the layout is bound.
     */
    public void inputFieldRequestFocus() {
        // First remove focus from current view
        MainActivity.getInstance().findViewById(R.id.root).requestFocus();

        if (inputField != null) inputField.requestFocus();
    }

    private boolean inputFieldHasText() {
        return (inputField.getText().toString().length() > 0);
    }

    public void setInputFieldToString(String string) {
        inputField.requestFocus();
        inputField.setText(string);
    }

    // Check for receipt input
    private String checkForReceiptInInput() {
        String value = getInputFieldText().trim();
        if ((value.length()) > 3) {
            if ((value.substring(0, 3).equalsIgnoreCase("%O%")) || (value.substring(0, 3).equalsIgnoreCase("1O1"))) {
                return value.substring(3);
            }
        }
        return null;
    }

    // Check for ordering receipt input
    private String checkForOrderingReceiptInInput() {
        String value = getInputFieldText().trim();
        if ((value.length()) > 3) {
            if (value.substring(0, 3).equalsIgnoreCase("1T1")) {
                return value.substring(3);
            }
        }
        return null;
    }

    // Check for alternative ID input
    private String checkForAlternativeIdReceiptInInput() {
        String value = getInputFieldText().trim();
        if ((value.length()) > 3) {
            if (value.substring(0, 3).equalsIgnoreCase("1A1")) {
                return value.substring(3);
            }
        }
        return null;
    }

    // Check for fast payment input
    private String checkForFastPaymentInInput() {
        // Example: "FP77" gives "77", while "FP" on its own gives null.
        String value = getInputFieldText().trim();
        if ((value.length()) > 2) {
            if (value.substring(0, 2).equalsIgnoreCase("FP")) {
                return value.substring(2);
            }
        }
        return null;
    }

    // Check for customer ID input
    private String checkForCustomerInInput() {
        String value = getInputFieldText().trim();
        if ((value.length()) > 3) {
            if (value.substring(0, 3).equalsIgnoreCase("1C1")) {
                return value.substring(3);
            }
        }
        return null;
    }

    // Check for gift card input
    private boolean checkForGiftCardInInput() {
        boolean ret = false;
        String value = getInputFieldText().trim();
        if (value.length() >= 3) {
            if (value.startsWith("%G%") || value.startsWith("1G1")) ret = true;
        }
        if (value.startsWith("TS") && value.contains("%")) ret = true;
        return ret;
    }

    /**
     * Returns [remainder, shop id without leading zeros, journal id, format letter], or null when
     * no format applies or any step throws. The pattern strips leading zeros but keeps one, so
     * "00000" becomes "0".
     */
    private String[] parseGiftCardNumber() {
        String[] journalData = null;
        String value = getInputFieldText().trim();
        try {
            // Example: "%G%00012000345" gives remainder "00012000345", shop "00012" → "12" and
            // journal "000345" → "345", so the result is [..., "12", "345", "S"]; a non-numeric
            // journal makes parseLong throw and the result stays null.
            if ((value.length() >= 3) && value.startsWith("%G%")) {
                if (value.substring(3).length() >= 5) {
                    String shopID = value.substring(3).substring(0, 5).replaceFirst("^0+(?!$)", "");
                    String journalID = value.substring(3).substring(5).replaceFirst("^0+(?!$)", "");
                    journalData = new String[]{value.substring(3), shopID, "" + Long.parseLong(journalID), "S"};
                }
            } else if ((value.length() >= 3) && value.startsWith("1G1")) {
                // Example: shop id length 3 and "1G10012345" give value "0012345" and shop "001" →
                // "1"; the whole value also serves as the journal id. A value shorter than the
                // shop id throws and yields null.
                value = value.substring(3);
                if (value.length() > 3) {
                    int instanceNumberLenght = AppConfig.getState().getShop().getId().length();
                    journalData = new String[]{value,
                            value.substring(0, instanceNumberLenght).replaceFirst("^0+(?!$)", ""),
                            value,
                            "G"};
                }
            } else if ((value.length() >= 3) && value.startsWith("TS")) {
                // Example: "TS%0012%345" gives value "%0012%345", shop "0012" → "12" and journal
                // "345"; with only one "%" the substring bounds cross, and the exception leaves
                // the result null.
                value = value.substring(2);
                if (value.length() >= 5) {

                    String shopID = value.substring(value.indexOf("%") + 1, value.lastIndexOf("%"));
                    String journalID = value.substring(value.lastIndexOf("%") + 1);
                    journalData = new String[]{value, shopID.replaceFirst("^0+(?!$)", ""), "" + Long.parseLong(journalID), "T"};
                }
            }
        } catch (Exception e) {
        }

        return journalData;
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    //endregion


    //region LISTENERS
    //------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCellClick(QuickLaunchMenuCell cell) {
        if (cell.getChildGridId() > 0) {
            refreshGridView(cell.getChildGridId(), cell);
        } else if ((cell.getProductId() != null) && (cell.getProductId().length() > 0)) {
            MainActivity.getInstance().getServerCallMethods().loadProductByID(cell.getProductId());
            MainActivity.getInstance().highlightPrevPageButton();
        }
    }

    @Override
    public void onCellLongClick(QuickLaunchMenuCell cell) {
        if (cell.getChildGridId() > 0) {
            refreshGridView(cell.getChildGridId(), cell);
        } else if ((cell.getProductId() != null) && (cell.getProductId().length() > 0)) {
            if (MainActivity.getInstance().workOnline()) {
                ProductLoadByIDAsync task = new ProductLoadByIDAsync();
                task.setForceNewLine(true); // Force new line if same product
                task.execute(cell.getProductId());
            } else {
                ProductLoadByIDOfflineAsync task = new ProductLoadByIDOfflineAsync();
                task.setForceNewLine(true); // Force new line if same product
                task.execute(cell.getProductId());
            }
            MainActivity.getInstance().highlightPrevPageButton();
        }
    }

    /**
     * Left goes up one grid level; right returns to the root grid. Right clears the stack
     * before reloading the grid.
     */
    public void onTogglePage(boolean isLeft) {
        // At the root grid the stack is empty and a left toggle does nothing.
        if (isLeft) {
            if (!parentCellStack.isEmpty()) {
                openParentGrid();
            }
        } else {
            parentCellStack.clear();
            // The stack is already empty, so this only clears the adapter's parent before the root
            // grid reloads.
            setParentCell(null);
            refreshGridView();
        }
    }

    /**
     * Caller must ensure the stack is not empty, since pop on an empty ArrayDeque throws. After
     * the pop, refreshGridView shows the new top's child grid, or the root grid.
     */
    private void openParentGrid() {
        parentCellStack.pop();
        refreshGridView();
    }
    //------------------------------------------------------------------------------------------------------------------------------------------
    //endregion

    //region TOTAL LINE FUNCTIONALITY
    //------------------------------------------------------------------------------------------------------------------------------------------

    public void updateTotalLine(Order order) {
        Decimal total = Decimal.ZERO;
        Decimal paid = Decimal.ZERO;
        if (order != null && order.hasLines()) {
            for (Payment payment : Cart.INSTANCE.getOrder().getPayments()) {
                paid = paid.add(payment.getAmount());
            }
            total = order.getAmount(false).subtract(paid);
        }
        totalSum.setText(total.toString());
        leftToPay.setText(total.toString());
        // A null order shows an empty quantity rather than zero.
        String qtyStr = order != null ? Utilities.pretifyDecimal(order.getNumberOfItems()) : "";
        totalQty.setText(String.valueOf(qtyStr));
        totalPaid.setText(paid.toString());

        // Manage visibility depending on existing payments
        if (!paid.isZero()) {
            paymentInfo.setVisibility(View.VISIBLE);
            orderInfo.setVisibility(View.GONE);
        } else {
            paymentInfo.setVisibility(View.GONE);
            orderInfo.setVisibility(View.VISIBLE);
        }

        updateShippingLine(order);
    }

    public void updateShippingLine(Order order) {
        if (order != null) {
            DeliveryInfo deliveryInfo = order.getDeliveryInfo();
            if (deliveryInfo != null && deliveryInfo.getShippingMethod() != null && deliveryInfo.getShippingMethod().getPrice() != null) {
                Decimal shippingTotal = deliveryInfo.getShippingMethod().getPrice();
                // A free-shipping amount of zero means shipping is always charged. Example: price
                // 49 with threshold 500 is dropped to 0 for an amount of 600, but shows "+49" for
                // 300.
                if (!deliveryInfo.getShippingMethod().getFreeShippingAmount().isZero()) {
                    if (order.getAmount(false).isGreaterOrEqual(deliveryInfo.getShippingMethod().getFreeShippingAmount())) {
                        shippingTotal = Decimal.ZERO;
                    }
                }

                if (shippingTotal.isGreater(Decimal.ZERO)) {
                    shippingSum.setText("+" + shippingTotal);
                    orderShippingLine.setVisibility(View.VISIBLE);
                } else {
                    orderShippingLine.setVisibility(View.GONE);
                }
            } else {
                orderShippingLine.setVisibility(View.GONE);
            }
        } else {
            orderShippingLine.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the cart has lines and the numpad pay fragment exists; zero-price lines first
     * show a warning whose confirm callback opens the pay view.
     */
    public void onClickTotalLine() {
        Cart cart = Cart.INSTANCE;
        if (cart.hasOrdersWithLines()) {
            if (MainActivity.getInstance().getNumpadPayFragment() != null) {
                if (!cart.hasZeroPriceLines()) {
                    MainActivity.getInstance().getCartFragment().getCartButtons().togglePayView();
                } else {
                    PaymentZeroPriceWarningDialog.show(MainActivity.getInstance().getCartFragment(), () -> {
                        MainActivity.getInstance().getCartFragment().getCartButtons().togglePayView();
                    });
                }
            }
        }
    }

    public void onClickCard() {
        processPayment(Payment.PaymentType.CARD);
    }

    public void onClickVipps() {
        Currency currency = Currency.fromString(DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK").trim());
        if (currency == Currency.SEK) {
            processPayment(Payment.PaymentType.SWISH);
        } else {
            processPayment(Payment.PaymentType.VIPPS);
        }
    }

    /**
     * A locked account cannot delete the order.
     */
    public void onClickDeleteOrder() {
        if (AccountManager.INSTANCE.isLocked()) {
            return;
        }
        Cart.INSTANCE.doDeleteOrderClick();
    }

    /**
     * Gates run in order: account lock, then a required table (table number 0 counts as missing),
     * then non-empty cart, then the zero-price warning, whose confirm callback pays with the same
     * type.
     */
    private void processPayment(Payment.PaymentType type) {
        if (AccountManager.INSTANCE.isLocked()) {
            return;
        }
        if (AppConfig.getState().isTableRequired()) {
            Cart cart = Cart.INSTANCE;
            if (cart.getOrder() != null && cart.getOrder().getTable() == 0) {
                TableMissingWarningDialog.show(MainActivity.getInstance().getCartFragment());
                return;
            }
        }
        // Warn about zero price lines before paying
        Cart cart = Cart.INSTANCE;
        if (cart.hasOrdersWithLines()) {
            if (!cart.hasZeroPriceLines()) {
                payWith(type);
            } else {
                PaymentZeroPriceWarningDialog.show(MainActivity.getInstance().getCartFragment(), () -> {
                    payWith(type);
                });
            }
        }
    }

    /**
     * Registers a callback on the numpad pay fragment that clears its input, sets the chosen
     * payment type and triggers enter as if the user had pressed it. If that fragment does not
     * exist yet, no callback is set and only the pay view is shown.
     */
    private void payWith(Payment.PaymentType type) {
        if (MainActivity.getInstance().getNumpadPayFragment() != null) {
            MainActivity.getInstance().getNumpadPayFragment().setListener(() -> {
                MainActivity.getInstance().getNumpadPayFragment().clearInputField();
                MainActivity.getInstance().getNumpadPayFragment().setToggledPaymentType(new PaymentTypeWrapper(type));
                // Do enter from keyboard in pay section on behalf of user
                MainActivity.getInstance().getNumpadPayFragment().handlePaymentOnEnter(true);
            });
        }

        // showPayView is used here rather than the toggle, so an already added pay fragment is
        // left open.
        if (MainActivity.getInstance().getNumpadPayFragment() == null || !MainActivity.getInstance().getNumpadPayFragment().isAdded()) {
            MainActivity.getInstance().getCartFragment().getCartButtons().showPayView();
        }
    }
    //------------------------------------------------------------------------------------------------------------------------------------------
    //endregion

}
