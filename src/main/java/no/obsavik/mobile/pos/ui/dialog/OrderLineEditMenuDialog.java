/*
 * Edits a bundle order line in a dialog with a quantity field, plus and minus buttons and a tabbed
 * pager where each tab holds the bundle components of one category. The static show method lets
 * only one instance run, using the shared isRunning flag checked under a lock, and then adds the
 * fragment or reuses an existing one. onCreateDialog inflates the view, wires the listeners, calls
 * setupAdapters to group components into tabs and build the pager adapter, and takes the
 * AccountManager lock. Quantity edits go through displayQty, increaseQty and decreaseQty, and from
 * there to the adapter's qtyChanged. The OK or positive button runs submitBundleChanges, which
 * validates the selection, builds component lines, writes any change to Cart.selectedLine and the
 * database, then releases the lock, clears isRunning and dismisses.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.BundleComponent;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Discount;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.ProductBundleCategory;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.ProductBundlePagerAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.BundleMenuTab;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

/**
 * All dialog state lives in the fields below; ol holds the result of OrderLine.copy rather than
 * the caller's line, so edits reach the cart only through Cart.selectedLine in
 * submitBundleChanges.
 */
public class OrderLineEditMenuDialog extends DialogFragment {

    /**
     * Shared by every instance: show sets it under lock, while the submit, self-close and failure
     * paths clear it without taking the lock.
     */
    public static boolean isRunning;

    /**
     * Makes the check and the set of isRunning in show one step, so two simultaneous calls cannot
     * both get past the guard.
     */
    private static final Object lock = new Object();

    /**
     * Used when the system recreates the fragment; ol is then null and the dialog closes itself in
     * onCreateDialog.
     */
    public OrderLineEditMenuDialog() {
        this.tabs = new LinkedHashMap<>();
        this.currentTabIndex = 0;
        // productComponents stays null here, which is why onCreateDialog must return before it
        // reaches setupAdapters.
        this.productComponents = null;
        this.wizard = false;
    }

    /**
     * Used only by show; besides storing the line and the components, it loads the product's
     * bundle categories so that the comparator and the tab building in setupAdapters can look them
     * up by a product's categoryId1.
     */
    private OrderLineEditMenuDialog(OrderLine orderLine, List<BundleComponent> bundleComponents, boolean wizard){
        this.setOrderLine(orderLine);
        this.tabs = new LinkedHashMap<>();
        this.currentTabIndex = 0;
        this.productComponents = bundleComponents;
        this.wizard = wizard;

        //Fetch bundle categories
        List<ProductBundleCategory> cList = DbAPI.getBundleCategories(orderLine.getProduct().getId());
        // Keyed by group id; if two categories share an id, the later one overwrites the earlier
        // one.
        for(ProductBundleCategory g: cList){
            bundleCategories.put(g.getGroupId(), g);
        }

    }

    /**
     * Returns null when another instance is already running. isRunning is cleared when the dialog
     * is submitted, when a recreated dialog closes itself or when showing it fails, so a dismissal
     * by any other route keeps later calls returning null.
     */
    public static OrderLineEditMenuDialog show(FragmentManager childFragmentManager, OrderLine orderLine,
                                               List<BundleComponent> bundleComponents, boolean wizard){
        synchronized (lock) {
            if (isRunning){
                return null;
            }
            isRunning = true;
        }

        OrderLineEditMenuDialog dialog = null;

        try {

            // An instance already added under this tag gets its adapters rebuilt for the new line,
            // so a second dialog fragment is never added on top of it.
            Fragment fragment = childFragmentManager.findFragmentByTag("OrderLineEditBundleDialog");

            if (fragment != null && fragment.isAdded()) {
                dialog = (OrderLineEditMenuDialog) fragment;
                dialog.setupAdapters(orderLine, bundleComponents, wizard);
            } else {
                FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
                dialog = new OrderLineEditMenuDialog(orderLine, bundleComponents, wizard);
                fragmentTransaction.add(dialog, "OrderLineEditBundleDialog");
                // commit only schedules the transaction, so onCreateDialog runs later on the main
                // thread and not before show returns.
                fragmentTransaction.commit();
            }

        } catch (Exception e){
            // Clears the flag so later calls can try again; if the exception came after the
            // constructor ran, the half-set-up dialog is still returned.
            e.printStackTrace();
            isRunning = false;
        }

        return dialog;
    }

    private View view;

    private RelativeLayout holder;

    private EditText etQuantity;
    private ImageButton btnQtyDecrement;
    private ImageButton btnQtyIncrement;

    private TextView tvLineName;
    private TextView tvLinePrice;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private Button buttonBack;
    private Button buttonNext;
    private Button buttonOk;

    private ProductBundlePagerAdapter adapter;

    private OrderLine ol;
    private final Map<String, BundleMenuTab> tabs;
    private final Map<String, ProductBundleCategory> bundleCategories = new HashMap<>();
    private final List<BundleComponent> productComponents;
    private final boolean wizard;
    /**
     * Fixed at 0 by both constructors.
     */
    private final int currentTabIndex;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (ol == null) {
            AccountManager.INSTANCE.releaseLock();
            isRunning = false;
            dismiss();
            // onCreateDialog must return a Dialog even while dismissing, so an empty one from the
            // builder is returned.
            return builder.create();
        }
        // Inflated with no parent because the AlertDialog builder hosts it; onCreateView returns
        // this same view.
        view = getActivity().getLayoutInflater().inflate(R.layout.order_line_edit_menu_dialog, null);

        holder = view.findViewById(R.id.bundle_line_holder);

        etQuantity = view.findViewById(R.id.bundle_line_qty);
        btnQtyDecrement = view.findViewById(R.id.bundle_line_decrement);
        btnQtyIncrement = view.findViewById(R.id.bundle_line_increment);

        tvLineName = view.findViewById(R.id.bundle_line_name);
        tvLinePrice = view.findViewById(R.id.bundle_line_price);

        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);

        buttonBack = view.findViewById(R.id.button_back);
        buttonNext = view.findViewById(R.id.button_next);
        buttonOk = view.findViewById(R.id.button_ok);


        builder.setView(view);

        holder.setBackgroundColor(Color.parseColor("#CCCCCC"));

        tvLineName.setText(ol.getText());

        // Shows the total for the line, unit price times quantity, e.g. 45.00 × 2 = 90.00.
        tvLinePrice.setText(ol.getPrice().multiply(ol.getQuantity()).toString());

        displayQty(etQuantity, ol.getQuantity().toBigDecimal());


        btnQtyDecrement.setOnClickListener((View v) -> {
            decreaseQty(etQuantity);
        });
        btnQtyIncrement.setOnClickListener((View v) -> {
            increaseQty(etQuantity);
        });

        etQuantity.setLongClickable(false);
        // Validates only when focus leaves the field: a negative value becomes 1.0 with a toast, a
        // whole number is shown with no decimals and any other value with two (HALF_UP), and then
        // the price and the adapter are updated. Focus gained selects all the text so typing
        // replaces it.
        etQuantity.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (!TextUtils.isEmpty(etQuantity.getText())) {
                    BigDecimal qty = new BigDecimal(etQuantity.getText().toString());
                    if (qty.doubleValue() < 0.0d) {
                        qty = new BigDecimal("1.0");
                        Toast.makeText(MainActivity.getInstance(), R.string.negative_value, Toast.LENGTH_SHORT).show();
                    }
                    // E.g. 3.0 has remainder 0 and shows "3", while 2.345 shows "2.35".
                    if (qty.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0) {
                        etQuantity.setText(qty.setScale(0, RoundingMode.HALF_UP).toPlainString());
                    } else {
                        etQuantity.setText(qty.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    }
                    // This path prices with getSalePrice, whereas displayQty uses getPrice.
                    tvLinePrice.setText(ol.getSalePrice().multiply(Decimal.make(qty)).toString());
                    adapter.qtyChanged(Decimal.make(qty));
                }
            } else {
                etQuantity.selectAll();
            }
        });

        // Must come after the findViewById calls, because setupAdapters sets the adapter on
        // viewPager and ties tabLayout to it.
        setupAdapters(ol, productComponents, wizard);

        // Every tab change, whether from a tap or from selectTab, refreshes the wizard buttons;
        // updateButtons returns at once when wizard is false.
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateButtons(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                updateButtons(tab.getPosition());
            }
        });

        // Start of a wizard with several tabs: only Next shows. In every other case the buttons
        // keep the visibility they were inflated with until a tab event calls updateButtons.
        if (wizard && tabs.size() > 1) {
            buttonBack.setVisibility(View.GONE);
            buttonNext.setVisibility(View.VISIBLE);
            buttonOk.setVisibility(View.GONE);
        }

        // Back and Next move the selection by one tab. In wizard mode updateButtons hides Back on
        // the first tab and Next on the last, which keeps position inside the tab range.
        buttonBack.setOnClickListener((View v) -> {
            int position = tabLayout.getSelectedTabPosition() - 1;
            selectTab(position);
        });

        buttonNext.setOnClickListener((View v) -> {
            int position = tabLayout.getSelectedTabPosition() + 1;
            selectTab(position);
        });

        buttonOk.setOnClickListener((View v) -> {
            submitBundleChanges();
        });

        // Takes the account lock for as long as the dialog is open. Every submit path releases it
        // again before dismissing, as does a recreated dialog closing itself.
        AccountManager.INSTANCE.lock();

        Dialog dialog = builder.create();
        // Both the Dialog and the DialogFragment are made non-cancelable, because only
        // submitBundleChanges resets isRunning and releases the account lock of a shown dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hands back the view built in onCreateDialog; it is null when the recreated dialog closed
        // itself before inflating.
        return view;
    }

    @Override
    public void onStart(){
        super.onStart();

        // On larger screens, use 70% of the screen width
        if (!Utilities.isScreenLayoutNormal()){
            try {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // E.g. a screen 1200 px wide gives a dialog 840 px wide, with its height wrapping
                // its content.
                int width = (int) (metrics.widthPixels * 0.7);
                getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on every start, so the dialog window is wrapped again each time the fragment
        // restarts.
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // getDialog is null when no dialog exists; once one does, the positive button is routed to
        // the same submit path as buttonOk, and this is redone on each resume.
        AlertDialog d = (AlertDialog)getDialog();
        if (d != null)
        {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener((View v) -> {
                submitBundleChanges();
            });
        }
    }

    /**
     * Returns without dismissing, so the dialog stays open and the lock stays held, when there is
     * no line, the product is not a bundle, no cart line is selected or no adapter exists.
     */
    private void submitBundleChanges() {
        if(ol == null || !ol.getProduct().isBundle() || Cart.selectedLine == null){
            return;
        }
        if(adapter == null){
            return;
        }

        // A non-null result names a mandatory category with nothing chosen; the user gets a toast
        // and the dialog stays open to be fixed.
        String missingCategoryName = adapter.validateMandatoryCategories();

        if (missingCategoryName != null) {
            Toast.makeText(MainActivity.getInstance(), getString(R.string.no_selection_in_category, missingCategoryName), Toast.LENGTH_SHORT).show();
            return;
        }

        // The adapter adjusts mandatory items, item quantities and category maximums before the
        // selection is read, so getSelectedBundles returns the adjusted values.
        adapter.recalculateMandatory();
        adapter.revalidateItemsQty();
        adapter.revalidateMaxCategoryItems();

        List<OrderLine> selectedLines = new ArrayList<>();
        // A null component list counts as empty, both for reuse and for the change comparison
        // below.
        List<OrderLine> existingComponents = Cart.selectedLine.getComponents();
        if (existingComponents == null) {
            existingComponents = new ArrayList<>();
        }
        Order currentOrder = Cart.INSTANCE.getOrder();


        Map<String, Decimal> selectedBundles = adapter.getSelectedBundles();

        // Each selected product id maps to its quantity. A product that already has a component
        // line gets a copy of that line with the new quantity and produced quantity zero; any
        // other product gets a new line built from productComponents.
        for(String id: selectedBundles.keySet()){
            OrderLine copy = null;
            Decimal qty = selectedBundles.get(id);

            // The loop does not stop at a match, so when several existing components share the id,
            // the copy of the last one is kept.
            for (OrderLine o : existingComponents) {

                if(o.getProduct().getId().equals(id)){
                    copy = OrderLine.copy(o);
                }
            }
            if(copy != null){
                copy.setQuantity(qty);
                copy.setProducedQty(Decimal.ZERO);
            } else {

                for (BundleComponent bp : productComponents) {
                    if(bp.getProduct().getId().equals(id)) {
                        Product product = bp.getProduct();
                        // A product with a blank id gets no line, so its selection is dropped
                        // without notice.
                        if (product.getId() != null && StringUtils.isNotBlank(product.getId())) {
                            copy = new OrderLine();
                            copy.setOrderId(currentOrder.getId());
                            copy.setShopId(currentOrder.getShopId());
                            copy.setProduct(product);
                            copy.setText(product.getName());
                            // A percentage discount on the bundle line is copied onto each new
                            // component; otherwise the product's own discount, if any, is used.
                            if (ol.getDiscount() != null && ol.getDiscount().getType() == Discount.TYPE_PERCENT) {
                                copy.setDiscount(Discount.copy(ol.getDiscount()));
                            } else if (product.getDiscount() != null) {
                                copy.setDiscount(product.getDiscount());
                            }
                            // The alternative price and VAT apply only when both the order and the
                            // product use the alternative.
                            if (currentOrder.isUseAlternative() && product.isUseAlternative()) {
                                copy.setPrice(product.getAlternativePrice());
                                copy.setVatPercent(Decimal.make(product.getAlternativeVat()));
                            } else {
                                copy.setPrice(product.getPrice());
                                copy.setVatPercent(Decimal.make(product.getVat()));
                            }

                            copy.setQuantity(qty);
                            copy.setProducedQty(Decimal.ZERO);
                            copy.setPrintable(bp.isPrintable());
                        }
                    }
                }
            }
            if( copy != null ) {
                // Recalculated after the quantity is set, so the line's totals match its final
                // quantity before it is added.
                copy.recalculate();
                selectedLines.add(copy);
            }

        }


        // An empty quantity field counts as zero, which leads to removing the selected line
        // further down.
        BigDecimal selectedQty = BigDecimal.ZERO;

        if (!TextUtils.isEmpty(etQuantity.getText())) {
            selectedQty = new BigDecimal(etQuantity.getText().toString());
        }

        // Skipping needs the same line quantity, the same number of components, and every existing
        // component matched by product id with an equal quantity. E.g. existing A×1, B×1 against
        // selected A×1, C×1 has equal size, but B is not found, so the changes are applied.
        boolean canSkipChanges = false;
        if (Decimal.make(selectedQty).isEqual(ol.getQuantity())) {

            if (existingComponents.size() == selectedLines.size()) {
                canSkipChanges = true;
                for (OrderLine existingComponent : existingComponents) {

                    boolean found = false;
                    boolean changed = false;

                    for (OrderLine selectedLine : selectedLines) {
                        if (existingComponent.getProduct().getId().equals(selectedLine.getProduct().getId())) {
                            if (!existingComponent.getQuantity().isEqual(selectedLine.getQuantity())) {
                                changed = true;
                            }
                            found = true;
                        }
                    }

                    if (!found || changed) {
                        canSkipChanges = false;
                    }
                }
            }
        }


        // Nothing differs, so the cart and the database are left as they are, and only the lock,
        // the flag and the dialog are cleaned up.
        if (canSkipChanges) {
            AccountManager.INSTANCE.releaseLock();
            isRunning = false;
            getDialog().dismiss();
        } else {

            // ol still holds the quantity and components it had before this submit, so the cancel
            // sent to the kitchen describes the line as it was.
            OrderLine deletedLine = OrderLine.copy(ol);

            MainActivity.getInstance().getServerCallMethods().printCancelLineOnKitchen(deletedLine);

            // A non-zero quantity is written to ol and mirrored onto Cart.selectedLine, whose
            // produced quantity is reset to zero, and a LINE_CHANGED event is logged. A zero
            // quantity removes the selected line instead.
            if (selectedQty.compareTo(BigDecimal.ZERO) != 0) {
                ol.setQuantity(Decimal.make(selectedQty));
                ol.setComponents(selectedLines);
                Cart.selectedLine.setProducedQty(Decimal.ZERO);
                Cart.selectedLine.setQuantity(ol.getQuantity());
                Cart.selectedLine.setComponents(ol.getComponents());
                Cart.selectedLine.recalculate();
                EventAPI.orderLineEvent(PosEventAction.LINE_CHANGED, Cart.INSTANCE.getOrder(), ol);
            } else {
                if (Cart.selectedLine != null) {
                    Cart.INSTANCE.removeSelectedOrderLine(false);
                }
            }

            try {
                // A failed save is only logged; the lock is still released and the dialog still
                // dismissed.
                DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
            } catch (Exception e) {
                L.e(e);
            }
            AccountManager.INSTANCE.releaseLock();

            isRunning = false;
            getDialog().dismiss();
            MainActivity.getInstance().getCartFragment().refreshCart();


            // After the refresh, an order left with exactly one line gets that line selected.
            if (Cart.INSTANCE.hasOrdersWithLines() && Cart.INSTANCE.getOrder().getLines().size() == 1) {
                MainActivity.getInstance().getCartFragment().selectLastRow();
            }
        }
    }

    /**
     * Sorts the given component list in place, groups it into tabs by categoryId1 and installs a
     * new pager adapter. The line and the components passed here replace what the constructor
     * stored, for the tabs and the adapter alike.
     */
    private synchronized void setupAdapters(OrderLine orderLine, List<BundleComponent> bundleComponents, boolean wizard){
        setOrderLine(orderLine);

        // Order: components whose product has a blank category go last. If neither category has a
        // non-zero sort order, compare by category name, then by component sort order, or else by
        // product name and then id. Otherwise the two category sort orders decide, e.g. a category
        // with 0 or none comes before one with 2.
        Collections.sort(bundleComponents, (BundleComponent b1, BundleComponent b2) -> {

                    //Empty values last.
                    if (StringUtils.isBlank(b1.getProduct().getCategoryId1()) && StringUtils.isNotBlank(b2.getProduct().getCategoryId1())) {
                        return 1; // b1 > b2
                    } else if (StringUtils.isNotBlank(b1.getProduct().getCategoryId1()) && StringUtils.isBlank(b2.getProduct().getCategoryId1())) {
                        return -1; // b1 < b2 Return -1 means "b1 less than b2", return 1 means "b1 bigger than b2"
                    }

                    // First Bundle Category Sorting where sort order makes sense.
                    int c1SortOrder = 0;
                    int c2SortOrder = 0;
                    if (StringUtils.isNotBlank(b1.getProduct().getCategoryId1())) {
                        if (bundleCategories.containsKey(b1.getProduct().getCategoryId1())) {
                            c1SortOrder = bundleCategories.get(b1.getProduct().getCategoryId1()).getSortOrder();
                        }
                    }

                    if (StringUtils.isNotBlank(b2.getProduct().getCategoryId1())) {
                        if (bundleCategories.containsKey(b2.getProduct().getCategoryId1())) {
                            c2SortOrder = bundleCategories.get(b2.getProduct().getCategoryId1()).getSortOrder();
                        }
                    }

                    if (c1SortOrder == 0 && c2SortOrder == 0) {

                        //DEFAULT SORTING BY CAT AND NAME

                        if (b1.getProduct().getCategoryName1() != null && (b2.getProduct().getCategoryName1() != null)) {

                            // Category names are compared only when both are non-null; if either
                            // is null, the comparison falls through to the component level.
                            int i1 = b1.getProduct().getCategoryName1().compareTo(b2.getProduct().getCategoryName1());

                            if (i1 != 0) {
                                //these are not equal, break. Else let's check name
                                return i1;
                            }
                        }

                        // If either component has a non-zero sort order, only the sort orders are
                        // compared, e.g. 0 comes before 3.
                        if (b1.getSortOrder() == 0 && b2.getSortOrder() == 0) {
                            int i1 = b1.getProduct().getName().compareTo(b2.getProduct().getName());

                            if (i1 != 0) {
                                //these are not equal, break. Else lets check id
                                return i1;
                            }

                            return b1.getProduct().getId().compareTo(b2.getProduct().getId());

                        } else {
                            return Integer.compare(b1.getSortOrder(), b2.getSortOrder());
                        }

                    } else {

                        return Integer.compare(c1SortOrder, c2SortOrder);
                    }
                });


        // Since tabs keeps insertion order and the list is already sorted, the tabs appear in the
        // comparator's order, with the blank-category group last. The first component of a
        // category creates its tab and later ones are appended to it.
        for (BundleComponent bundleComponent : bundleComponents) {
            if (!tabs.containsKey(bundleComponent.getProduct().getCategoryId1())) {
                BundleMenuTab tab = new BundleMenuTab();
                tab.setId(bundleComponent.getProduct().getCategoryId1());
                tab.setName(bundleComponent.getProduct().getCategoryName1());
                tab.setOrderLine(orderLine);
                if (bundleCategories.containsKey(bundleComponent.getProduct().getCategoryId1())) {
                    tab.setBundleCategory(bundleCategories.get(bundleComponent.getProduct().getCategoryId1()));
                }
                List<BundleComponent> productComponents = new ArrayList<>();
                productComponents.add(bundleComponent);
                tab.setProductComponents(productComponents);
                tabs.put(bundleComponent.getProduct().getCategoryId1(), tab);
            } else {
                BundleMenuTab tab = tabs.get(bundleComponent.getProduct().getCategoryId1());
                if (tab != null) {
                    tab.getProductComponents().add(bundleComponent);
                }
            }
        }

        // The adapter receives a new list of the current tab values; the tabs map itself is not
        // passed.
        adapter = new ProductBundlePagerAdapter(MainActivity.getInstance(), getChildFragmentManager(), orderLine, new ArrayList<>(tabs.values()));

        viewPager.setAdapter(adapter);

        // Creates one tab for each adapter page, so tab positions match pager pages and the tabs
        // map order.
        tabLayout.setupWithViewPager(viewPager);

        if (wizard) {
            // In wizard mode tabs can only be changed with the back/next buttons
            ViewGroup tabStrip = (LinearLayout) tabLayout.getChildAt(0);
            // Each tab view's touch listener returns true and so consumes every event before the
            // tab can react.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Adds one, enables the decrement button again once the value is positive, and then shows the
     * value and passes it to the adapter; e.g. "2.5" becomes 3.5, shown as "3.50". Text that
     * cannot be parsed resets the field to 1 and the price to one sale price.
     */
    private void increaseQty(EditText etQty) {
        try {
            BigDecimal qty = new BigDecimal(etQty.getText().toString());
            qty = qty.add(BigDecimal.ONE);
            if (qty.doubleValue() > 0.0f) {
                btnQtyDecrement.setEnabled(true);
            }
            displayQty(etQty, qty);
            adapter.qtyChanged(Decimal.make(qty));
        } catch (Exception e) {
            etQty.setText("1");
            tvLinePrice.setText(ol.getSalePrice().toString());
        }
    }

    private void decreaseQty(EditText etQty) {
        try {
            BigDecimal qty = new BigDecimal(etQty.getText().toString());
            qty = qty.subtract(BigDecimal.ONE);
            // Clamps to 1 and disables the button, e.g. "1.5" gives 0.5, which becomes 1 and is
            // shown as "1". The button is enabled again only by increaseQty.
            if (qty.doubleValue() < 1.0f) {
                qty = new BigDecimal("1.0");
                btnQtyDecrement.setEnabled(false);
               Toast.makeText(MainActivity.getInstance(), R.string.negative_value, Toast.LENGTH_SHORT).show();
            }
            displayQty(etQty, qty);
            adapter.qtyChanged(Decimal.make(qty));
        } catch (Exception e) {
            e.printStackTrace();
            etQty.setText("1");
            tvLinePrice.setText(ol.getSalePrice().toString());
        }
    }

    /**
     * Sets the field text with the same whole-number or two-decimal format as the focus listener,
     * and the price to getPrice times the quantity, e.g. 30 × 2 = 60. Any failure resets the field
     * to 1 and the price to a single unit price.
     */
    private void displayQty(EditText etQty, BigDecimal qty) {
        try {
            if (qty.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0) {
                etQty.setText(qty.setScale(0, RoundingMode.HALF_UP).toPlainString());
            } else {
                etQty.setText(qty.setScale(2, RoundingMode.HALF_UP).toPlainString());
            }
            tvLinePrice.setText(ol.getPrice().multiply(Decimal.make(qty)).toString());
        } catch (Exception e) {
            etQty.setText("1");
            tvLinePrice.setText(ol.getPrice().toString());
        }
    }

    /**
     * Stores the result of OrderLine.copy; both constructors and setupAdapters go through here.
     */
    public void setOrderLine(OrderLine orderLine){
        this.ol = OrderLine.copy(orderLine);
    }

    /**
     * Wizard only. Back is hidden on the first tab, and the last tab shows OK instead of Next.
     * With one tab only OK shows, and with three tabs at position 1 Back and Next show while OK is
     * hidden.
     */
    public void updateButtons(int position) {
        if (!wizard) {
            return;
        }
        buttonOk.setVisibility(View.GONE);
        buttonNext.setVisibility(View.VISIBLE);
        if (position == 0) {
            buttonBack.setVisibility(View.GONE);
            if (tabs.size() == 1) {
                buttonNext.setVisibility(View.GONE);
                buttonOk.setVisibility(View.VISIBLE);
            }
        } else {
            buttonBack.setVisibility(View.VISIBLE);
        }
        if (position == tabs.size() - 1) {
            buttonNext.setVisibility(View.GONE);
            buttonOk.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selecting the tab also fires onTabSelected, so updateButtons may run twice for one move,
     * with the same result both times.
     */
    public void selectTab(int position) {
        tabLayout.getTabAt(position).select();
        if (wizard) {
            updateButtons(position);
        }
    }
}
