/*
 * A dialog edits a bundle order line: its quantity and the set of component products chosen for
 * it. show() lets only one dialog run at a time, using the static isRunning flag checked and set
 * under lock. It then either reuses an added fragment or commits a new one. onCreateDialog builds
 * the view, takes the account lock and calls setupAdapters, which sorts the components, inserts
 * category header rows and builds the list adapter. The OK button, wired in onResume, runs
 * submitBundleChanges. That method builds component lines, detects changes, writes them to
 * Cart.selectedLine, saves the order, then releases the lock, clears the flag and dismisses.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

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
import no.obsavik.mobile.pos.ui.adapter.ProductBundleListAdapterV2;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

public class OrderLineEditBundleDialogV2 extends DialogFragment
{
    /**
     * True from the moment show() claims the dialog until the OK path, a failure inside show(), or
     * a recreated dialog closing itself clears it; while true, show() returns null.
     */
    public static boolean isRunning;

    /**
     * Guards only the check-and-set of isRunning in show(), so two callers cannot both pass the
     * check.
     */
    private static final Object lock = new Object();

    private RelativeLayout holder;
    private ImageButton btnQtyDecrement;
    private ImageButton btnQtyIncrement;
    private EditText etQuantity;
    private TextView tvLineName;
    private TextView tvLinePrice;
    private ListView components;
    /**
     * Set through setOrderLine; stays null when the system recreates the fragment through the
     * no-argument constructor.
     */
    private OrderLine ol;
    /**
     * The components offered for the bundle; setupAdapters sorts this list in place.
     */
    private List<BundleComponent> productComponents;

    private ProductBundleListAdapterV2 adapter;

    /**
     * Keyed by category group id; the comparator and the adapter look a product's categoryId1 up
     * against these keys, and a missing key counts as sort order 0.
     */
    private final Map<String, ProductBundleCategory> bundleCategories = new HashMap<>();

    /**
     * Sorted components with header rows inserted; header rows carry a product whose id is empty.
     */
    private List<BundleComponent> componentsWithHeaders;

    /**
     * Used when the system recreates the fragment; ol is then null and the dialog closes itself in
     * onCreateDialog.
     */
    public OrderLineEditBundleDialogV2() {
    }

    /**
     * Loads the bundle categories of the line's product from the database at construction, and
     * keeps the last category for any repeated group id.
     */
    private OrderLineEditBundleDialogV2(OrderLine ol, List<BundleComponent> components) {
        this.setOrderLine(ol);
        this.productComponents = components;

        List<ProductBundleCategory> categories = DbAPI.getBundleCategories(ol.getProduct().getId());
        for(ProductBundleCategory category : categories){
            String groupId = category.getGroupId();
            bundleCategories.put(groupId, category);
        }
    }

    /**
     * Returns null when a dialog is already running. A tagged fragment that is already added is
     * reused and its adapter rebuilt with the new line and components. Otherwise a new fragment is
     * committed and returned, and its adapter is set up later in onCreateDialog.
     */
    public static OrderLineEditBundleDialogV2 show(FragmentManager fm, OrderLine ol, List<BundleComponent> components){
        OrderLineEditBundleDialogV2 orderLineEditDialog = null;

        synchronized (lock) {
            if (OrderLineEditBundleDialogV2.isRunning) {
                return null;
            }
            OrderLineEditBundleDialogV2.isRunning = true;
        }

        try {
            Fragment fragment = fm.findFragmentByTag("OrderLineEditBundleDialog");

            if(fragment != null && fragment.isAdded()){
                orderLineEditDialog = (OrderLineEditBundleDialogV2) fragment;
            } else {
                FragmentTransaction fts = fm.beginTransaction();
                orderLineEditDialog = new OrderLineEditBundleDialogV2(ol, components);
                fts.add(orderLineEditDialog, "OrderLineEditBundleDialog");
                fts.commit();
                // The new fragment has no view yet, so the adapter is built when onCreateDialog
                // runs.
                return orderLineEditDialog;
            }


        }catch(Exception e){
            e.printStackTrace();
            isRunning = false;
            // The flag is cleared so later calls can open the dialog again; the return value may
            // be null here.
            return orderLineEditDialog;
        }

        try {
            // Rebuilds the reused fragment's list for the new line; failures are only printed.
            orderLineEditDialog.setupAdapters(ol, components);
        }catch(Exception e){
            e.printStackTrace();
        }

        return orderLineEditDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null line means the fragment was recreated without data; the lock and flag are
        // released before closing so the till is not left locked.
        if (ol == null) {
            AccountManager.INSTANCE.releaseLock();
            isRunning = false;
            dismiss();
            return builder.create();
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View contentView = inflater.inflate(R.layout.order_line_edit_bundle_dialog, null);

        holder = contentView.findViewById(R.id.bundle_line_holder);
        etQuantity = contentView.findViewById(R.id.bundle_line_qty);
        btnQtyDecrement = contentView.findViewById(R.id.bundle_line_decrement);
        btnQtyIncrement = contentView.findViewById(R.id.bundle_line_increment);
        tvLineName = contentView.findViewById(R.id.bundle_line_name);
        tvLinePrice = contentView.findViewById(R.id.bundle_line_price);
        components = contentView.findViewById(R.id.bundle_component_list);

        // This listener is replaced in onResume, because a listener given to setPositiveButton
        // makes the dialog close on every click, even when validation fails.
        builder.setView(contentView)
                .setPositiveButton(R.string.ok, (dialog, id) -> {

                });

        // set the background color and text labels.
        holder.setBackgroundColor(Color.parseColor("#CCCCCC"));
        tvLineName.setText(ol.getText());
        // Initial total is unit price times quantity, for example 49.50 × 2 = 99.00.
        tvLinePrice.setText(ol.getPrice().multiply(ol.getQuantity()).toString());

        displayQty(etQuantity, ol.getQuantity().toBigDecimal());

        // quantity logic and related linked ui stuff
        btnQtyDecrement.setOnClickListener(v -> {
            decreaseQty(etQuantity);
        });

        btnQtyIncrement.setOnClickListener(v -> {
            increaseQty(etQuantity);
        });

        // Blocks the long-press text actions on the quantity field.
        etQuantity.setLongClickable(false);

        // When focus leaves the field, the text is parsed, negatives become 1 and the value is
        // reformatted. The price and adapter are then updated. An empty field is left empty, and
        // submitBundleChanges reads it as zero.
        etQuantity.setOnFocusChangeListener((v, hasFocus) -> { // make sure an empty EditText is not stored inside the orderline.
            if (!hasFocus) {
                // EditText value.
                if (!TextUtils.isEmpty(etQuantity.getText())) {
                    BigDecimal qty;
                    try {
                        qty = new BigDecimal(etQuantity.getText().toString());
                    } catch (NumberFormatException e) {
                        // A lone decimal point is no number; it is read as 1, as the buttons do.
                        qty = BigDecimal.ONE;
                    }

                    // ensure no negative value.
                    if (qty.doubleValue() < 0.0) {
                        qty = new BigDecimal("1.0");
                        Toast.makeText(MainActivity.getInstance(), R.string.negative_value, Toast.LENGTH_SHORT).show();
                    }

                    // Whole values lose their decimals and others keep two, for example "3.0"
                    // becomes "3" and "2.345" becomes "2.35".
                    if (qty.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0) {
                        etQuantity.setText(qty.setScale(0, RoundingMode.HALF_UP).toPlainString());
                    } else {
                        etQuantity.setText(qty.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    }
                    // Here the total uses the sale price, not getPrice as displayQty does.
                    tvLinePrice.setText(ol.getSalePrice().multiply(Decimal.make(qty)).toString());

                    adapter.qtyChanged(Decimal.make(qty));
                    adapter.revalidateItemsQty();
                    adapter.revalidateMaxCategoryItems();
                }
            } else { // when focused.
                // Selecting all lets typed digits replace the old quantity.
                etQuantity.selectAll();
            }
        });

        // The ListView now exists, so the adapter built here is attached to it.
        setupAdapters(ol, productComponents);

        // The account lock is held while the dialog is open. It is released only through the OK
        // button, because the dialog cannot be cancelled, or when a recreated dialog closes
        // itself.
        AccountManager.INSTANCE.lock();

        Dialog dialog = builder.create();
        // Both the dialog and the fragment are made non-cancellable, so back or an outside touch
        // cannot close it with the lock still held.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // On layouts that are not normal size the window is set to 70% of the screen width, for
        // example 1920 px gives 1344 px, and the soft keyboard is hidden.
        if(!Utilities.isScreenLayoutNormal())
        {
            try {
                // the dialog will be 70% of the width of the screen, and automatically calculated height.
                int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
                getDialog().getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs for every layout, outside the size check.
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // custom behavior.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null)
        {
            // Setting the listener directly on the shown button keeps the dialog open after a
            // click; it closes only through the explicit dismiss calls in submitBundleChanges.
            Button qtyFixBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            qtyFixBtn.setOnClickListener(v -> submitBundleChanges());
        }
    }

    /**
     * Applies the edit. Nothing happens, and the dialog stays open holding the lock, if the line,
     * a bundle product, the cart's selected line or the adapter is missing.
     */
    private void submitBundleChanges() {

        // Moving focus to the list fires the quantity field's focus listener, so its text is
        // normalized and passed to the adapter before it is read below.
        this.components.requestFocus();

        if(ol != null && ol.getProduct().isBundle() && Cart.selectedLine != null && adapter != null) {

            String categoryName = adapter.validateMandatoryCategories();

            // A mandatory category has no selection, so the dialog stays open.
            if (categoryName != null) {
                Toast.makeText(MainActivity.getInstance(), getString(R.string.no_selection_in_category, categoryName), Toast.LENGTH_SHORT).show();
                return;
            }

            adapter.recalculateMandatory();
            adapter.revalidateItemsQty();
            adapter.revalidateMaxCategoryItems();

            // Get selected bundles from OrderLine
            List<OrderLine> selectedLines = new ArrayList<>();
            // The cart line's current components, used both to reuse lines and to detect a change.
            List<OrderLine> olComponents = Cart.selectedLine.getComponents();

            if(olComponents == null)
            {
                olComponents = new ArrayList<>();
            }

            Order order = Cart.INSTANCE.getOrder();

            Map<String, Decimal> selectedBundles = adapter.getSelectedBundles();
            // Each selected product id yields one line. A copy of the existing component line is
            // used when one matches, with the last match winning; otherwise a new line is built
            // from the matching bundle component.
            for (String key : selectedBundles.keySet()) {
                OrderLine line = null;

                Decimal qty = selectedBundles.get(key);

                for (OrderLine olComponent : olComponents)
                {
                    if (olComponent.getProduct().getId().equals(key))
                    {
                        line = OrderLine.copy(olComponent);
                    }
                }

                if (line == null)
                {
                    for (BundleComponent component : productComponents) {

                        if (component.getProduct().getId().equals(key))  {

                            Product p = component.getProduct();

                            // Skips blank ids, such as those of header rows.
                            if (p.getId() == null || StringUtils.isBlank(p.getId())){
                                continue;
                            }

                            line = new OrderLine();

                            line.setOrderId(order.getId());
                            line.setShopId(order.getShopId());
                            line.setProduct(p);
                            line.setText(p.getName());

                            // take the bundle line's discount, otherwise the product's own discount.
                            if (ol.getDiscount() != null && ol.getDiscount().getType() == Discount.TYPE_PERCENT) {
                                line.setDiscount(Discount.copy(ol.getDiscount()));
                            } else if (p.getDiscount() != null) {
                                line.setDiscount(p.getDiscount());
                            }
                            // The alternative price and VAT apply only when both the order and the
                            // product use them.
                            if (order.isUseAlternative() && p.isUseAlternative()) {
                                line.setPrice(p.getAlternativePrice());
                                line.setVatPercent(Decimal.make(p.getAlternativeVat()));
                            } else {
                                line.setPrice(p.getPrice());
                                line.setVatPercent(Decimal.make(p.getVat()));
                            }

                            line.setQuantity(qty);
                            line.setProducedQty(Decimal.ZERO);
                            line.setPrintable(component.isPrintable());
                        }
                    }
                }
                else{
                    // A reused line gets the new quantity and its produced quantity is reset to
                    // zero.
                    line.setQuantity(qty);
                    line.setProducedQty(Decimal.ZERO);
                }

                // Ids that match neither an existing line nor a component give no line and are
                // dropped.
                if(line != null){
                    line.recalculate();
                    selectedLines.add(line);
                }
            }

            BigDecimal qty = BigDecimal.ZERO;
            // An empty field stays zero, which removes the line further down.
            if (!TextUtils.isEmpty(etQuantity.getText())) {
                try {
                    qty = new BigDecimal(etQuantity.getText().toString());
                } catch (NumberFormatException e) {
                    // A lone decimal point, as the focus listener reads it.
                    qty = BigDecimal.ONE;
                }
            }

            boolean change = true;

            // No change is assumed only when the quantity is equal and the component counts match.
            // Every old component must then have a selected line with the same product id and an
            // equal quantity. The flag named same becomes true when the quantities differ, and
            // that marks a change.
            if(Decimal.make(qty).isEqual(ol.getQuantity()) && olComponents.size() == selectedLines.size()){
                change = false;

                for(OrderLine olComponent : olComponents){
                    boolean exists = false;
                    boolean same = false;

                    for(OrderLine sl : selectedLines){
                        if(olComponent.getProduct().getId().equals(sl.getProduct().getId())){
                            if(!olComponent.getQuantity().isEqual(sl.getQuantity())){
                                same = true;
                            }
                            exists = true;
                        }
                    }

                    if(!exists || same){
                        change = true;
                    }
                }
            }

            // if a change was made move further.
            if (change)
            {

                // generate kitchen print of the cancelled product.
                OrderLine canceledLine = OrderLine.copy(this.ol);
                // A cancel print of the line as it was before the edit goes to the kitchen on each
                // change, including removal.
                MainActivity.getInstance().getServerCallMethods().printCancelLineOnKitchen(canceledLine);

                // A nonzero quantity updates the line and the cart line, resets the produced
                // quantity and logs LINE_CHANGED; zero removes the selected line.
                if (qty.compareTo(BigDecimal.ZERO) != 0) {
                    this.ol.setQuantity(Decimal.make(qty));
                    this.ol.setComponents(selectedLines);

                    Cart.selectedLine.setProducedQty(Decimal.ZERO);
                    Cart.selectedLine.setQuantity(ol.getQuantity());
                    Cart.selectedLine.setComponents(ol.getComponents());
                    Cart.selectedLine.recalculate();

                    EventAPI.orderLineEvent(PosEventAction.LINE_CHANGED, Cart.INSTANCE.getOrder(), ol);
                }
                else
                {
                    if(Cart.selectedLine != null){
                        Cart.INSTANCE.removeSelectedOrderLine(false);
                    }
                }

                try {
                    // A failed save is only logged; the dialog still closes.
                    DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
                } catch (Exception e)
                {
                    L.e(e);
                }

                // Lock and flag are released before dismissing, so a new dialog can open at once.
                AccountManager.INSTANCE.releaseLock();
                isRunning = false;
                getDialog().dismiss();

                MainActivity.getInstance().getCartFragment().refreshCart();
                // When one line is left in the order, the cart selects it again.
                if (Cart.INSTANCE.hasOrdersWithLines()) {
                    if (Cart.INSTANCE.getOrder().getLines().size() == 1) {
                        MainActivity.getInstance().getCartFragment().selectLastRow();
                    }
                }
            }
            else {
                // Without a change the dialog only closes: no print, no event, no save.
                AccountManager.INSTANCE.releaseLock();
                isRunning = false;
                getDialog().dismiss();
            }
        }
    }

    /**
     * Synchronized on the instance. It stores a copy of the line, sorts the given list in place,
     * interleaves header rows and builds a new adapter each call.
     */
    private synchronized void setupAdapters(OrderLine ol, List<BundleComponent> components) {
        this.setOrderLine(ol);

        // adapter sections will be included in the adapter's header
        componentsWithHeaders = new ArrayList<>();
        // save the header positions inside a sorted set
        TreeSet<Integer> headerPositions = new TreeSet<>();

        // sort components
        Collections.sort(components, (component1, component2) -> {
            // Components with a category come first. Then the bundle category sort order applies
            // when either side is nonzero, followed by category name. Component sort order
            // follows, except that when both are 0 the product name and then the id decide. For
            // example, category orders 2 and 5 place the first component ahead.
            if (StringUtils.isBlank(component1.getProduct().getCategoryId1()) && StringUtils.isNotBlank(component2.getProduct().getCategoryId1())) {
                return 1;
            } else if (StringUtils.isNotBlank(component1.getProduct().getCategoryId1()) && StringUtils.isBlank(component2.getProduct().getCategoryId1())) {
                return -1;
            } else {

                int component1SortOrder = 0;
                int component2SortOrder = 0;
                if (StringUtils.isNotBlank(component1.getProduct().getCategoryId1()) && bundleCategories.containsKey(component1.getProduct().getCategoryId1())) {
                    ProductBundleCategory bundleCategory = bundleCategories.get(component1.getProduct().getCategoryId1());
                    component1SortOrder = bundleCategory.getSortOrder();
                }

                if (StringUtils.isNotBlank(component2.getProduct().getCategoryId1()) && bundleCategories.containsKey(component2.getProduct().getCategoryId1())) {
                    ProductBundleCategory bundleCategory = bundleCategories.get(component2.getProduct().getCategoryId1());
                    component2SortOrder = bundleCategory.getSortOrder();
                }

                // When both category sort orders are 0, the order falls through to the category
                // names.
                if (component1SortOrder != 0 || component2SortOrder != 0) {
                    int res = Integer.compare(component1SortOrder, component2SortOrder);

                    if (res != 0) {
                        return res;
                    }
                }

                if (StringUtils.isNotBlank(component1.getProduct().getCategoryName1()) && StringUtils.isNotBlank(component2.getProduct().getCategoryName1())) {
                    int res = component1.getProduct().getCategoryName1().compareTo(component2.getProduct().getCategoryName1());

                    if (res != 0) {
                        return res;
                    }
                }

                // Component sort order only applies when at least one side is nonzero; otherwise
                // the name decides, and the id settles equal names.
                if (component1.getSortOrder() == 0 && component2.getSortOrder() == 0) {
                    int res = component1.getProduct().getName().compareTo(component2.getProduct().getName());
                    if (res != 0) {
                        return res;
                    }
                    return component1.getProduct().getId().compareTo(component2.getProduct().getId());
                } else {
                    return Integer.compare(component1.getSortOrder(), component2.getSortOrder());
                }
            }
        });

        // A header is added whenever the trimmed category name differs from the previous one. The
        // first component always gets one, because null never equals a string, so the first header
        // sits at position 0.
        String currentCategoryName1 = null;
        for (BundleComponent component : components) {
            if (!StringUtils.trimToEmpty(component.getProduct().getCategoryName1()).equals(currentCategoryName1)) {
                currentCategoryName1 = StringUtils.trimToEmpty(component.getProduct().getCategoryName1());
                // The header product has an empty id, which the OK path skips, and carries only
                // the category id and name.
                Product categoryHolderProduct = new Product();
                categoryHolderProduct.setId("");
                categoryHolderProduct.setCategoryId1(component.getProduct().getCategoryId1());
                categoryHolderProduct.setCategoryName1(currentCategoryName1);
                BundleComponent headerBundleComponent = new BundleComponent();
                headerBundleComponent.setProduct(categoryHolderProduct);
                componentsWithHeaders.add(headerBundleComponent);
                headerPositions.add(componentsWithHeaders.size() - 1);
            }
            componentsWithHeaders.add(component);
        }

        // A single header means a single category, so it is removed and no headers are shown, for
        // example [H, a, b] becomes [a, b].
        if (headerPositions.size() == 1)
        {
            // get the first position
            int position = headerPositions.toArray(new Integer[0])[0];
            // The position is an int, so remove(int index) runs and removes by index, not by
            // value.
            componentsWithHeaders.remove(position);
            headerPositions.clear();
        }

        adapter = new ProductBundleListAdapterV2(MainActivity.getInstance(), 0, ol, componentsWithHeaders, headerPositions, bundleCategories, null);
        // The list view is null until onCreateDialog inflates the layout; that method's own call
        // attaches the adapter.
        if (this.components != null)
        {
            this.components.setAdapter(adapter);
        }
    }

    /**
     * Adds one, for example "2.5" gives 3.5 shown as "3.50". Unreadable text resets the field to
     * "1" and the price to the sale price.
     */
    private void increaseQty(EditText et){
        try {
            BigDecimal qty = new BigDecimal(et.getText().toString());
            qty = qty.add(BigDecimal.ONE);
            if (qty.doubleValue() > 0.0) {
                btnQtyDecrement.setEnabled(true);
            }

            displayQty(et, qty);
            adapter.qtyChanged(Decimal.make(qty));
            adapter.revalidateItemsQty();
            adapter.revalidateMaxCategoryItems();
        } catch (Exception ex) {
            et.setText("1");
            tvLinePrice.setText(ol.getSalePrice().toString());
        }
    }

    /**
     * Subtracts one but never goes below 1. For example "1.5" gives 0.5, which becomes 1 with a
     * toast and a disabled decrement button.
     */
    private void decreaseQty(EditText et){
        try {
            BigDecimal qty = new BigDecimal(et.getText().toString());
            qty = qty.subtract(BigDecimal.ONE);
            if (qty.doubleValue() < 1.0) {
                qty = new BigDecimal("1.0");
                btnQtyDecrement.setEnabled(false);
                Toast.makeText(MainActivity.getInstance(), R.string.negative_value, Toast.LENGTH_SHORT).show();
            }

            displayQty(et, qty);
            adapter.qtyChanged(Decimal.make(qty));
            adapter.revalidateItemsQty();
            adapter.revalidateMaxCategoryItems();
        } catch (Exception ex) {
            et.setText("1");
            tvLinePrice.setText(ol.getSalePrice().toString());
        }
    }

    /**
     * Whole quantities show without decimals and others with two rounded half up; the price shown
     * is unit price times quantity. On any failure the field falls back to "1" and the unit price.
     */
    private void displayQty(EditText et, BigDecimal qty){
        try {
            if (qty.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0)
            {
                et.setText(qty.setScale(0, RoundingMode.HALF_UP).toPlainString());
            }
            else
            {
                et.setText(qty.setScale(2, RoundingMode.HALF_UP).toPlainString());
            }

            tvLinePrice.setText(ol.getPrice().multiply(Decimal.make(qty)).toString());
        } catch (Exception e) {
            et.setText("1");
            tvLinePrice.setText(ol.getPrice().toString());
        }
    }

    /******************************************************* SETTERS *************************************************************/

    public void setOrderLine(OrderLine ol)
    {
        // Stores OrderLine.copy of the given line, not the line itself; edits reach the cart only
        // through Cart.selectedLine in submitBundleChanges.
        this.ol = OrderLine.copy(ol);
    }
}
