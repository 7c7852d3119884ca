/*
 * Drives the product search results area of the self-service scan fragment: it takes that
 * fragment's views, shows either the result list or the search box with its text selected, and
 * adds tapped products to the current cart. Construction and update both run updateViews, which
 * rebinds the data, hides the progress bar and shows the search button. A tap adds a copy of the
 * product and asks for a quick quantity only when the cart keyboard is closed and
 * PRODUCT_SEARCH_SHOW_QUANTITY_POPUP is set, while a long press always asks. Adding checks offline
 * gift cards and "E" products, and then handles miscellaneous products, bundles and weighted items
 * before refreshing the cart.
 */
package no.obsavik.mobile.pos.ui.adapter.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.data.BundleComponent;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.PeripheralProvider;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.server.BundleProductsLoadAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.ProductListAdapter;
import no.obsavik.mobile.pos.ui.dialog.OrderLineEditMiscDialog;
import no.obsavik.mobile.pos.ui.fragment.selfservice.SelfServiceScanFragment;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

public class SelfServiceProductSearchAdapter {

    /**
     * Source of every view this class uses; setViews reads them in the constructor before
     * updateViews touches any of them.
     */
    SelfServiceScanFragment fragment;

    EditText searchTermBox;
    ProgressBar progressBar;
    ListView productList;
    LinearLayout listHeader;
    Button searchButton;
    TextView noMatchText;

    /**
     * May be null; null and an empty list are handled the same way.
     */
    List<Product> products;
    ProductListAdapter adapter;

    public SelfServiceProductSearchAdapter(List<Product> products, SelfServiceScanFragment fragment) {
        this.products = products;
        this.fragment = fragment;

        setViews();
        updateViews();
    }

    private void setViews() {
        this.productList = fragment.getProductList();
        this.listHeader = fragment.getProductListHeader();
        this.searchButton = fragment.getSearchButton();
        this.progressBar = fragment.getSearchProgress();
        this.noMatchText = fragment.getNoMatchText();
        this.searchTermBox = fragment.getSearchText();
    }

    private void updateViews() {
        updateData();
        hideProductSearchProgressBar();
        showProductSearchButton();
    }

    private void updateData() {
        // With no results, the adapter gets an empty list, the list and its header are hidden, and
        // the search text is focused and fully selected so the next input replaces it.
        if (products == null || products.isEmpty()) {
            setupAdapter(new ArrayList<>());
            hideFoundSearchMatchesViews();
            selectAllInSearchEditText();
        } else {
            // With results, the list is shown, the no-match text hidden, click handlers attached
            // and the keyboard closed.
            showFoundSearchMatchesViews();
            hideNoSearchMatchesViews();
            setupAdapter(products);
            clearFocus();
            setListClickListener();
            hideKeyboard();
        }
    }

    private void hideNoSearchMatchesViews() {
        noMatchText.setVisibility(View.GONE);
    }

    private void hideFoundSearchMatchesViews() {
        productList.setVisibility(View.GONE);
        listHeader.setVisibility(View.GONE);
    }

    private void showFoundSearchMatchesViews() {
        productList.setVisibility(View.VISIBLE);
        listHeader.setVisibility(View.VISIBLE);
    }

    private void setupAdapter(List<Product> products) {
        // The adapter is created and attached once; later calls pass new data to it through
        // updateData.
        if (adapter == null) {
            adapter = new ProductListAdapter(MainActivity.getInstance(), 0, products);
            productList.setAdapter(adapter);
        } else adapter.updateData(products);
    }

    private void clearFocus() {
        View view = MainActivity.getInstance().getCurrentFocus();
        if (view != null)
            view.clearFocus();
    }

    private void selectAllInSearchEditText() {
        searchTermBox.requestFocus();
        searchTermBox.selectAll();
    }

    private void setListClickListener() {
        productList.setOnItemClickListener((parent, view, position, id) -> {
            // Tap path: the quantity popup depends on the cart keyboard being closed and on the
            // parameter, which defaults to false.
            Product product = Product.copy((Product) parent.getItemAtPosition(position));
            boolean showQtyPopup = !MainActivity.getInstance().getCartFragment().isKeyboardOpen() && DbAPI.Parameters.getBoolean("PRODUCT_SEARCH_SHOW_QUANTITY_POPUP", false);
            searchAddProductToOrder(product, showQtyPopup);
        });

        productList.setOnItemLongClickListener((parent, view, position, id) -> {
            Product product = Product.copy((Product) parent.getItemAtPosition(position));
            // A long press always asks for quantity, and returning true consumes the press so the
            // tap handler does not also run.
            boolean showQtyPopup = true;
            searchAddProductToOrder(product, showQtyPopup);

            return true;
        });
    }

    private void searchAddProductToOrder(Product product, boolean showQtyPopup) {
        // Without a product, cart fragment or numpad scan fragment nothing is added and the cart
        // is not refreshed.
        if (product == null || MainActivity.getInstance().getCartFragment() == null || MainActivity.getInstance().getNumpadScanFragment() == null)
            return;

        // Offline, gift cards and products whose ABC code is "E" only show a toast; trimToEmpty
        // makes a null code count as empty rather than fail.
        if (product.isGiftCard() && !MainActivity.getInstance().isConnected())
            Toast.makeText(ObsavikPOSApplication.getContext(), MainActivity.getInstance().getString(R.string.gift_card_offline), Toast.LENGTH_LONG).show();
        else if (StringUtils.trimToEmpty(product.getAbcCode()).equals("E") && !MainActivity.getInstance().isConnected())
            Toast.makeText(ObsavikPOSApplication.getContext(), MainActivity.getInstance().getString(R.string.ticket_offline), Toast.LENGTH_LONG).show();
        else {
            OrderLine orderLine;

            // Miscellaneous products are copied with price zero and added through the cart's
            // dialog path with quantity one.
            if (product.isMiscellaneous()) {
                product = Product.copy(product);
                product.setPrice(Decimal.ZERO);

                orderLine = Cart.INSTANCE.addOrderLineFromDialog(product, Decimal.ONE);
            } else {
                orderLine = MainActivity.getInstance().getCartFragment().addProduct(product, false);
                // A null line from addProduct stops here, skipping the bundle, quantity and
                // refresh steps.
                if (orderLine == null) {
                    return;
                }
                MainActivity.getInstance().highlightPrevPageButton();
                MainActivity.getInstance().updateLastAddedProduct(product.getName(), null);
            }

            // The misc dialog opens only when the cart's mini keyboard does not already carry a
            // price.
            if (product.isMiscellaneous() && !MainActivity.getInstance().getCartFragment().hasPriceOnMiniKeyboard()) {
                OrderLineEditMiscDialog miscDialog = new OrderLineEditMiscDialog();
                miscDialog.setOrderLine(orderLine);
                miscDialog.show(MainActivity.getInstance().getSupportFragmentManager(), "misc");

            } else if (product.isBundle()) {

                List<OrderLine> bundles = new ArrayList<>();
                List<BundleComponent> components = new ArrayList<>();

                // Components come from an async load, waited on with get, when working online, and
                // from the database otherwise; a failure is logged and leaves the empty list.
                try {
                    if (MainActivity.getInstance().workOnline()) {
                        components = new BundleProductsLoadAsync().execute(product.getId()).get();
                    } else {
                        components = DbAPI.getBundleComponents(product.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (components != null && !components.isEmpty()) {

                    for (BundleComponent component : components) {

                        // Only mandatory components with a non-blank product id become lines.
                        if (!component.isMandatory())
                            continue;

                        if (component.getProduct().getId() != null && StringUtils.isNotBlank(component.getProduct().getId())) {
                            // Each component line takes the parent line's order id, shop id,
                            // discount and quantity, so a parent quantity of 2 gives every
                            // component quantity 2.
                            OrderLine line = new OrderLine();
                            line.setOrderId(Cart.INSTANCE.getOrder().getId());
                            line.setShopId(Cart.INSTANCE.getOrder().getShopId());
                            line.setProduct(component.getProduct());
                            line.setText(component.getProduct().getName());

                            if (orderLine.getDiscount() != null)
                                line.setDiscount(orderLine.getDiscount());

                            // The alternative price and VAT are used only when both the cart order
                            // and the component product use the alternative.
                            if (Cart.INSTANCE.getOrder().isUseAlternative() && component.getProduct().isUseAlternative()) {
                                line.setPrice(component.getProduct().getAlternativePrice());
                                line.setVatPercent(Decimal.make(component.getProduct().getAlternativeVat()));
                            } else {
                                line.setPrice(component.getProduct().getPrice());
                                line.setVatPercent(Decimal.make(component.getProduct().getVat()));
                            }

                            line.setQuantity(orderLine.getQuantity());
                            line.setPrintable(component.isPrintable());
                            line.recalculate();
                            bundles.add(line);
                        }
                    }
                }

                if (bundles.size() > 0)
                    orderLine.setComponents(bundles);

                // The bundle dialog opens when some components did not become lines: 3 components
                // with 2 mandatory give 2 lines against 3 and open it, while 3 mandatory give 3
                // and do not.
                if (components != null && bundles.size() != components.size())
                    MainActivity.getInstance().getCartFragment().showBundleDialog(orderLine, components);
            }

            // The line copies the order's alternative flag only when the order has it set; it is
            // never cleared here.
            if (Cart.INSTANCE.getOrder() != null && Cart.INSTANCE.getOrder().isUseAlternative())
                orderLine.setUseAlternative(Cart.INSTANCE.getOrder().isUseAlternative());

            // The quick quantity bar needs the popup request, a plain product and the product
            // search toggled on; weighted products get it only when SCALE_PROVIDER, defaulting to
            // NONE, is NONE.
            if (showQtyPopup && !product.isMiscellaneous() && !product.isBundle() && !product.isGiftCard() && MainActivity.getInstance().isProductSearchFragmentToggled()){
                if (product.isWeighted()) {
                    if (DbAPI.Parameters.getInt("SCALE_PROVIDER", PeripheralProvider.NONE.ordinal()) == PeripheralProvider.NONE.ordinal())
                        fragment.showQuickQuantityBar();
                }  else
                    fragment.showQuickQuantityBar();
            }
                // Runs after every add that was not stopped by the offline checks or a null line.
                MainActivity.getInstance().getCartFragment().refreshCart();
        }
    }

    private void hideKeyboard() {
        // The keyboard is closed using the search text's window token, taken from MainActivity's
        // self-service scan fragment.
        View view = MainActivity.getInstance().getSelfServiceScanFragment().getSearchText();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showProductSearchButton() {
        searchButton.setVisibility(View.VISIBLE);
    }

    public void hideProductSearchProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Replaces the results and reruns the same view update as the constructor.
     */
    public void update(List<Product> products) {
        this.products = products;
        updateViews();
    }
}
