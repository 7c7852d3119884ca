/*
 * Drives the self-service screen. It picks a quick-launch menu from the database and saved
 * preferences, loads menu grids off the main thread, and turns scanned codes and grid taps into
 * cart additions. A scan is either a gift card, parsed from one of three prefix formats and loaded
 * only when the order has lines, or a product barcode looked up online or offline. Products found
 * by scan or tap go through an allergen check when allergens are selected, and through a takeaway
 * choice on an order's first line, before the shared post-execute handler adds them. A stack of
 * parent cells records submenu depth for back and root navigation, and the view is held only
 * between attach and detach.
 */
package no.obsavik.mobile.pos.ui.fragment.selfservice;

import android.content.SharedPreferences;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.data.BundleComponent;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.QuickLaunchMenuBase;
import no.obsavik.mobile.pos.data.QuickLaunchMenuCell;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.server.GiftCardLoadAsync;
import no.obsavik.mobile.pos.server.ProductLoadByBarcodeAsync;
import no.obsavik.mobile.pos.server.ProductLoadByBarcodeOfflineAsync;
import no.obsavik.mobile.pos.server.ProductLoadByIDAsync;
import no.obsavik.mobile.pos.server.ProductLoadByIDOfflineAsync;
import no.obsavik.mobile.pos.server.SKGiftCardLoadAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.dialog.TakeawayOptionDialog;
import no.obsavik.mobile.pos.ui.fragment.QuickLaunchFragment;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class SelfServiceScanPresenter {
    private SelfServiceScanView view;
    /**
     * Holds -1 until a grid has loaded, then the id of the last grid loaded.
     */
    private long currentProductGridId = -1;
    private QuickLaunchMenuBase menuBase = null;
    private QuickLaunchMenuGrid productGrid = null;
    /**
     * The top is the cell whose child grid is on screen. An empty stack means the menu's root grid
     * is showing.
     */
    private final Deque<QuickLaunchMenuCell> parentCellStack = new ArrayDeque<>();
    private final SharedPreferences preferences;

    SelfServiceScanPresenter() {
        // The preferences file name is the string form of the QuickLaunchFragment class, so
        // settings saved under that name, such as the chosen self-service menu, are read here.
        preferences = ObsavikPOSApplication.getContext().getSharedPreferences(QuickLaunchFragment.class.toString(), 0);
    }

    void onViewAttached(SelfServiceScanView view) {
        this.view = view;
        // The menu is loaded on every attach, so the grid is rebuilt each time a view attaches.
        loadMenu();
    }

    private void loadMenu() {
        List<QuickLaunchMenuBase> menus = DbAPI.getQuickLaunchMenus();
        if (menus.size() > 0) {
            QuickLaunchMenuBase selected = null;

            // A saved menu id is preferred. If it matches none of the menus, selected stays null
            // and no grid is loaded. The first menu is used only when no id was saved.
            long selectedMenuId = preferences.getLong("SELF_SERVICE_QLM_MENU", -1);
            if (selectedMenuId != -1) {
                for (QuickLaunchMenuBase menuBase : menus) {
                    if (menuBase.getId() == selectedMenuId) {
                        selected = menuBase; break;
                    }
                }
            } else if (!menus.isEmpty()) {
                selected = menus.get(0);
            }

            if (selected != null) {
                currentProductGridId = selected.getMenuGridId();
                menuBase = selected;
                loadProductsGrid(currentProductGridId);
            }
        }
    }

    void onViewDetached() {
        // Async callbacks check for a null view, so results that arrive after detach are dropped.
        view = null;
    }

    void onPaymentDone() {
    }

    void onBarcodeScanned(final String code) {
        // Gift-card input is handled first, so a code starting with "%G%", "1G1" or "TS…%" is
        // never looked up as a product barcode.
        if (checkForGiftCardInInput(code)) {
            String[] parsed = parseGiftCardNumber(code);
            // A code that matches a gift-card prefix but fails to parse is dropped without any
            // message.
            if (parsed != null) {
                // Gift cards need an active order that already has lines; otherwise the user is
                // told the cart is empty.
                if (Cart.INSTANCE.hasActiveOrder() && Cart.INSTANCE.hasOrdersWithLines()) {
                    // Parsed type "S" or "T" sends code, serial and type to one loader. Type "G"
                    // sends only code and serial to the other.
                    if (parsed[3].equals("S") || parsed[3].equals("T")) {
                        // this will load gift cert here
                        new SKGiftCardLoadAsync().execute(parsed[1], parsed[2], parsed[3]);
                    } else {
                        new GiftCardLoadAsync().execute(parsed[1], parsed[2]);
                    }
                } else {
                    view.showMessage(R.string.cannot_add_giftcard_to_empty_cart);
                }
            }
        } else {
            // Found products go through the allergen and takeaway steps; a miss reports the
            // scanned code to the view.
            ProductLoadByBarcodeAsync.ProductLoadListener listener = product -> {
                if (view != null) {
                    if (product != null) addProductToCart(product);
                    else view.showProductNotFoundMessage(code);
                }
            };

            // The online or offline loader is chosen per scan from the activity's current mode.
            if (MainActivity.getInstance().workOnline()) {
                new ProductLoadByBarcodeAsync(listener).execute(code);
            } else {
                new ProductLoadByBarcodeOfflineAsync(listener).execute(code);
            }
        }
    }

    private void addProductToCart(Product product) {
        if (product != null) {
            // The check runs only when the activity has a non-empty allergen selection. Otherwise
            // the product is added directly.
            if (MainActivity.getInstance().getAllergens() != null && !MainActivity.getInstance().getAllergens().isEmpty()) {
                List<String> productIDsWithAllergen = DbAPI.getAllergensProducts(MainActivity.getInstance().getAllergens());
                boolean contains = productIDsWithAllergen.contains(product.getId());
                // A bundle counts as containing an allergen if any component's product id is in
                // the allergen product list, even when the bundle's own id is not.
                if (!contains && product.isBundle()) {
                    final List<BundleComponent> components = DbAPI.getBundleComponents(product.getId());
                    for (final BundleComponent component: components) {
                        if (productIDsWithAllergen.contains(component.getProduct().getId())) {
                            contains = true; break;
                        }
                    }
                }
                if (contains) {
                    // On confirm, the product goes through the same takeaway path as an unflagged
                    // product. Cancel just closes the dialog and adds nothing.
                    new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(R.string.are_you_sure)
                            .setContentText("Product contains selected allergens. Continue?")
                            .setConfirmText(MainActivity.getInstance().getString(R.string.yes))
                            .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                            .setConfirmClickListener(sweetAlertDialog -> {
                                addProductFromCell(product);
                                sweetAlertDialog.dismissWithAnimation();

                            })
                            .setCancelText(MainActivity.getInstance().getString(R.string.cancel))
                            .setCancelButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.Color_LightGrey))
                            .setCancelClickListener(SweetAlertDialog::dismissWithAnimation)
                            .show();
                } else {
                    addProductFromCell(product);
                }
            } else {
                addProductFromCell(product);
            }
        } else {
            // Only a null product reaches this branch, for example from an id lookup that found
            // nothing, and it is passed on to the shared post-execute handler.
            MainActivity.getInstance().getServerCallMethods().productLoadByBarcodeAsyncPostExecute(product);
        }
    }

    void onCancelOrderClick() {
        final Order order = Cart.INSTANCE.getOrder();
        // The deletion event and database delete happen only for an order with lines. The cart is
        // emptied in every case.
        if (order != null && order.hasLines()) {
            EventAPI.orderEvent(PosEventAction.ORDER_DELETED, order);
            try {
                DbAPI.deleteOrder(order.getShopId(), order.getUuid());
            } catch (Exception e) {
                // A failed delete is logged, and the cart, payments and allergens are still
                // cleared below.
                L.e(e);
            }
        }
        Cart.INSTANCE.setOrdersTo(new ArrayList<>());
        MainActivity.getInstance().getCartFragment().refreshCart();
        MainActivity.getInstance().getNumpadPayFragment().clearPayments();

        if(MainActivity.getInstance().getAllergens() != null && !MainActivity.getInstance().getAllergens().isEmpty()){
            // Clearing the allergen selection makes the next customer start with no allergen
            // warnings.
            MainActivity.getInstance().getAllergens().clear();
        }
    }

    void doPayment() {
        // The card, bonus and invoice payments pass the current order's total and need
        // Cart.INSTANCE.getOrder() to be non-null. The two below delegate with no amount.
        MainActivity.getInstance().getNumpadPayFragment().doSelfServiceCardPayment(Cart.INSTANCE.getOrder().getAmount());
    }

    void doBonusPayment() {
        MainActivity.getInstance().getNumpadPayFragment().addBonusPayment(Cart.INSTANCE.getOrder().getAmount());
    }

    void doVippsPayment() {
        MainActivity.getInstance().getNumpadPayFragment().payWithVipps();
    }

    void doSwishPayment() {
        MainActivity.getInstance().getNumpadPayFragment().payWithSwish();
    }

    void doInvoicePayment() {
        MainActivity.getInstance().getNumpadPayFragment().doSelfServiceInvoicePayment(Cart.INSTANCE.getOrder().getAmount());
    }

    /**
     * Used for the initial menu load. Unlike the refresh path, it never pushes a parent cell; it
     * shows the grid with whatever cell is on top of the stack.
     */
    private void loadProductsGrid(final long gridId) {
        // on a background thread, load the grid by its id
        Observable.create((Observable.OnSubscribe<QuickLaunchMenuGrid>) subscriber -> {
            final QuickLaunchMenuGrid productLaunchMenuGrid = DbAPI.getQuickLaunchGrid(gridId);
            subscriber.onNext(productLaunchMenuGrid);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<QuickLaunchMenuGrid>() {

                    @Override
                    public void onCompleted() {
                        // no-op
                    }

                    // Errors here reach neither the view nor the log.
                    @Override
                    public void onError(Throwable e) {
                        // no-op
                    }

                    @Override
                    public void onNext(QuickLaunchMenuGrid gridOrNull) {
                        // A null result keeps the previously loaded grid, which may itself be
                        // null, but the progress indicator is still hidden and the view redrawn.
                        if (gridOrNull != null) {
                            currentProductGridId = gridOrNull.getId();
                            productGrid = gridOrNull;
                        }
                        if (view != null) {
                            view.hideGridLoadProgress();
                            view.showProductGrid(productGrid, parentCellStack.peek());
                        }
                    }
                });
    }

    void onProductCellClick(QuickLaunchMenuCell cell) {
        // A cell with a child grid opens a submenu and becomes the new parent. Otherwise a cell
        // with a non-empty product id adds that product.
        if (cell.getChildGridId() > 0) {
            refreshGridView(cell.getChildGridId(), cell);
        } else if (cell.getProductId() != null && cell.getProductId().length() > 0) {
            if (Cart.INSTANCE.getOrder() == null) {
                // An empty order is created before the async load, so the product has an order to
                // land in.
                Cart.INSTANCE.createNewEmptyOrderInCart();
            }
            loadProduct(cell);
        }
    }

    private void addProductFromCell(Product p){
        // The takeaway dialog appears only for the first line of an active order, and only when
        // the "SELF_SERVICE_TAKEAWAY_ALLOWED" parameter is on. Later lines skip it and keep the
        // mode already chosen.
        if (Cart.INSTANCE.hasActiveOrder() && !Cart.INSTANCE.getOrder().hasLines() && DbAPI.Parameters.getBoolean("SELF_SERVICE_TAKEAWAY_ALLOWED")) {
            TakeawayOptionDialog dialog = new TakeawayOptionDialog(p, new TakeawayOptionDialog.TakeawayOptionDialogListener() {
                @Override
                public void onEatIn() {
                    // The cart mode and the order's alternative flag are set before the product is
                    // added, so the added line sees the chosen mode.
                    Cart.INSTANCE.setTakeAwayMode(false);

                    if (Cart.INSTANCE.getOrder() != null) {
                        Cart.INSTANCE.getOrder().setUseAlternative(false);
                    }

                    MainActivity.getInstance().getServerCallMethods().productLoadByBarcodeAsyncPostExecute(p);
                }

                @Override
                public void onTakeaway() {
                    Cart.INSTANCE.setTakeAwayMode(true);

                    if (Cart.INSTANCE.getOrder() != null) {
                        Cart.INSTANCE.getOrder().setUseAlternative(true);
                    }

                    MainActivity.getInstance().getServerCallMethods().productLoadByBarcodeAsyncPostExecute(p);
                }
            });

            dialog.show(MainActivity.getInstance().getSupportFragmentManager(), "TAKEAWAY_OPTION_DIALOG");
        } else {
            MainActivity.getInstance().getServerCallMethods().productLoadByBarcodeAsyncPostExecute(p);
        }
    }

    private void loadProduct(QuickLaunchMenuCell cell) {
        if (MainActivity.getInstance().workOnline()) {
            new ProductLoadByIDAsync(this::addProductToCart).execute(cell.getProductId());
        } else {
            new ProductLoadByIDOfflineAsync(this::addProductToCart).execute(cell.getProductId());
        }
    }

    // we return from sub-menu
    void onBackClick() {
        // This assumes a submenu is open; ArrayDeque.pop throws NoSuchElementException on an empty
        // stack. After popping, the view shows the new top's child grid, or the root grid.
        parentCellStack.pop();
        refreshGridView();
    }

    public void refreshGridView() {
        if (menuBase != null) {
            // Passing the top cell as its own parent redraws the current submenu without pushing
            // it again, because setParentCell skips a cell with the same id as the top.
            final QuickLaunchMenuCell peek = parentCellStack.peek();
            if (peek != null) {
                refreshGridView(peek.getChildGridId(), peek);
            } else {
                refreshGridView(menuBase.getMenuGridId(), null);
            }
        }
    }

    /**
     * The grid is fetched on the io scheduler and handled on the main thread. The parent stack
     * changes only once a non-null grid arrives, so a failed load leaves the navigation depth
     * unchanged.
     */
    private void refreshGridView(final long gridId, final QuickLaunchMenuCell parent) {
        // on a background thread, load the grid by its id
        Observable.create((Observable.OnSubscribe<QuickLaunchMenuGrid>) subscriber -> {
            final QuickLaunchMenuGrid productLaunchMenuGrid = DbAPI.getQuickLaunchGrid(gridId);
            subscriber.onNext(productLaunchMenuGrid);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<QuickLaunchMenuGrid>() {

                    @Override
                    public void onCompleted() {
                        // no-op
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(QuickLaunchFragment.class.getSimpleName(), e.getMessage(), e);
                    }

                    @Override
                    public void onNext(QuickLaunchMenuGrid gridOrNull) {
                        // With a null grid, nothing is pushed and the view is not redrawn.
                        if (gridOrNull != null) {
                            currentProductGridId = gridOrNull.getId();
                            productGrid = gridOrNull;
                            setParentCell(parent);
                        }
                    }
                });
    }

    private void setParentCell(final QuickLaunchMenuCell parent) {
        if (parent != null) {
            final QuickLaunchMenuCell peek = parentCellStack.peek();
            if (peek != null) {
                // we have had parent before. we push only if the new parent is not the same
                if (parent.getId() != peek.getId())
                    parentCellStack.push(parent);
            } else {
                parentCellStack.push(parent);
            }
        }
        if (view != null) {
            view.hideGridLoadProgress();
            // The parent passed in is shown, which after a push is the new top of the stack.
            view.showProductGrid(productGrid, parent);
        }
    }

    public void openRootMenu() {
        // Emptying the stack makes the refresh load the menu's root grid.
        parentCellStack.clear();
        refreshGridView();
    }

    private boolean checkForGiftCardInInput(String value) {
        value = StringUtils.trimToEmpty(value);

        // Because && binds before ||, the length check guards only "%G%". A "1G1" prefix matches
        // on its own, which gives the same result since it is already three characters.
        if (value.length() >= 3 && value.startsWith("%G%") || value.startsWith("1G1")) {
            return true;
        }

        // The "TS" form also needs a '%' somewhere in the value.
        return value.length() >= 3 && value.startsWith("TS") && value.contains("%");
    }

    /**
     * Returns {digits after the prefix, code, serial, type "S", "G" or "T"}, or null for short
     * input or any parse failure. The regex strips leading zeros but keeps one zero when the value
     * is all zeros, so "00000" becomes "0".
     */
    private String[] parseGiftCardNumber(String value) {
        value = StringUtils.trimToEmpty(value);

        try {
            if (value.length() >= 3 && value.startsWith("%G%")) {
                final String number = value.substring(3);
                if (number.length() >= 5) {
                    // Example: "%G%0001200034" gives number "0001200034", code "00012" → "12",
                    // serial "00034" → "34", and the result {"0001200034","12","34","S"}.
                    String code = number.substring(0, 5).replaceFirst("^0+(?!$)", "");
                    String serial = number.substring(5).replaceFirst("^0+(?!$)", "");
                    serial = "" + Long.parseLong(serial);
                    return new String[]{value.substring(3), code, serial, "S"};
                }
            } else if (value.length() >= 3 && value.startsWith("1G1")) {
                final String number = value.substring(3);
                if (number.length() > 3) {
                    // The code is as long as the current shop's id. Example: with an id of 3
                    // characters, "1G1012345" gives code "012" → "12" and serial "012345"
                    // unchanged, type "G". A number shorter than the id makes substring throw, and
                    // null is returned.
                    int shopCodeLength = AppConfig.getState().getShop().getId().length();
                    String code = number.substring(0, shopCodeLength).replaceFirst("^0+(?!$)", "");
                    String serial = number;
                    return new String[]{value.substring(3), code, serial, "G"};
                }
            } else if (value.length() >= 3 && value.startsWith("TS")) {
                final String number = value.substring(2);
                if (number.length() >= 5) {
                    // Example: "TS%007%123" gives code "007" → "7", taken between the first and
                    // last '%', and serial "123" → 123, taken after the last '%', with the result
                    // {"%007%123","7","123","T"}.
                    String code = value.substring(value.indexOf("%") + 1, value.lastIndexOf("%")).replaceFirst("^0+(?!$)", "");
                    String serial = number.substring(number.lastIndexOf("%") + 1);
                    // A non-numeric or empty serial makes parseLong throw, which ends up returning
                    // null.
                    serial = "" + Long.parseLong(serial);
                    return new String[]{value.substring(2), code, serial, "T"};
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return null;
    }
}
