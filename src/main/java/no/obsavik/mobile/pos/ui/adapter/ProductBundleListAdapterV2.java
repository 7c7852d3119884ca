/*
 * Backs the list in a bundle-editing dialog: each row is a component of a bundle product, where
 * the user picks components and quantities, and header rows sit at the positions held in
 * sectionHeader. The map selectedBundles, keyed by product id, records what is chosen; a key that
 * is present means the row is checked. Most row edits end in displayQty, which rewrites the
 * quantity field, price label and checkbox and adds or removes the map entry; the text watcher
 * also edits the map directly. Quantities from typing, the step buttons or row clicks are clamped
 * in turn to the mandatory minimum, to the component limit scaled by the parent quantity mainQty,
 * and to the category's free allowance. The public methods change mainQty, rework or check the map
 * against these rules, and hand the map back.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.BundleComponent;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.ProductBundleCategory;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

public class ProductBundleListAdapterV2 extends ArrayAdapter<BundleComponent> {

    /**
     * Holds both component rows and header placeholders; the position in this list is also the
     * position passed to getView and the item id.
     */
    private final List<BundleComponent> productComponents;
    private final OrderLine ol;
    /**
     * Positions in productComponents that are drawn as category headers and not as selectable
     * components.
     */
    private final TreeSet<Integer> sectionHeader;
    /**
     * Category rules keyed by category id; each rule supplies a free quantity per parent unit and
     * a mandatory flag.
     */
    private final Map<String, ProductBundleCategory> bundleCategories;
    /**
     * Chosen quantities keyed by product id. When the caller passes a map, this field refers to
     * that same map object, so edits made here are visible through the caller's reference.
     */
    private Map<String, Decimal> selectedBundles;
    /**
     * Position of the row whose quantity field holds focus, or -1 when none does; it stops a
     * recycled row from taking focus while another row has it.
     */
    private int currentlyFocusedRow = -1;
    /**
     * Product ids matching the current allergen selection; rows for these products get a
     * highlighted background.
     */
    private List<String> allergenProducts = new ArrayList<>();
    /**
     * Quantity of the parent order line. It serves as the minimum for mandatory rows and
     * multiplies each per-unit limit and category allowance, so a limit of 2 at a parent quantity
     * of 3 allows up to 6.
     */
    private Decimal mainQty;

    /**
     * With no map given, rebuilds the selection from the order line's existing components so that
     * an opened dialog shows what was already chosen.
     */
    public ProductBundleListAdapterV2(@NonNull Context context, int resource, OrderLine ol, List<BundleComponent> productComponents, TreeSet<Integer> sectionHeader, Map<String, ProductBundleCategory> bundleCategories, Map<String, Decimal> selectedBundles) {
        super(context, resource, productComponents);
        this.ol = ol;
        this.mainQty = ol.getQuantity();
        this.productComponents = productComponents;
        this.sectionHeader = sectionHeader;
        this.bundleCategories = bundleCategories;

        this.selectedBundles = selectedBundles;

        // A non-null map is used as it stands, and none of the defaults below are applied to it.
        if (selectedBundles == null) {

            this.selectedBundles = new LinkedHashMap<>();

            List<OrderLine> olComponents = ol.getComponents();
            if (olComponents == null) {
                olComponents = new ArrayList<>();
            }

            // Mandatory components go in first, so insertion order puts them ahead of optional
            // ones; each defaults to 1 unless the order line already has that product, and with
            // several matches the last one's quantity wins.
            for (BundleComponent bc : productComponents) {
                if (bc.isMandatory()) {
                    Decimal decimal = Decimal.ONE;
                    for (OrderLine olComp : olComponents) {
                        if (olComp.getProduct().getId().equals(bc.getProduct().getId())) {
                            decimal = olComp.getQuantity();
                        }
                    }
                    this.selectedBundles.put(bc.getProduct().getId(), decimal);
                }
            }

            // Optional components already on the order line keep their quantities; containsKey
            // stops them overwriting a mandatory entry added above.
            for (OrderLine component : olComponents) {
                if (!this.selectedBundles.containsKey(component.getProduct().getId())) {
                    this.selectedBundles.put(component.getProduct().getId(), component.getQuantity());
                }
            }
        }

        // Loaded once in the constructor, so later changes to the allergen selection are not
        // reflected until a new adapter is built.
        allergenProducts = DbAPI.getAllergensProducts(MainActivity.getInstance().getAllergens()
        );
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 1 is a header row and type 0 a component row; with two view types the list recycles
     * header views only into header rows.
     */
    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position ) ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        return productComponents.size();
    }

    @Override
    public BundleComponent getItem(int position) {
        return productComponents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row. The view holder and its text watcher are created once per inflated view, and
     * every later bind only updates the holder fields, so the watcher and listeners always act on
     * the product currently bound.
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder viewHolder;

        int viewType = getItemViewType(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.order_line_edit_bundle_dialog_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.bundle_component_name);
            viewHolder.etQty = convertView.findViewById(R.id.bundle_component_qty);
            viewHolder.btnQtyDecrement = convertView.findViewById(R.id.bundle_component_decrement);
            viewHolder.btnQtyIncrement = convertView.findViewById(R.id.bundle_component_increment);
            viewHolder.tvPrice = convertView.findViewById(R.id.bundle_component_price);
            viewHolder.check = convertView.findViewById(R.id.bundle_component_check);

            // Runs on every text change, including those made by displayQty, so the price label
            // and the map follow each keystroke without waiting for focus loss.
            viewHolder.etQty.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Clearing the field deselects an optional row, while a mandatory row
                        // keeps its map entry.
                        if (TextUtils.isEmpty(s.toString())) {
                            if (!viewHolder.mandatory) {
                                viewHolder.tvPrice.setText(viewHolder.price.toString());
                                viewHolder.tvPrice.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.disabledViewGray));
                                viewHolder.check.setChecked(false);
                                selectedBundles.remove(viewHolder.product.getId());
                            }

                        } else {
                            BigDecimal qty = new BigDecimal(s.toString());

                            // An optional row typed as zero leaves the map untouched here;
                            // displayQty empties it when the field loses focus.
                            if (qty.compareTo(BigDecimal.ZERO) == 0) {
                            //Mandatory can not be zero, set min qty.
                                if (viewHolder.mandatory) {
                                    // Resetting the text calls this watcher again with the
                                    // minimum, which then takes the non-zero branch below.
                                    displayQty(viewHolder, viewHolder.minQty != null ? viewHolder.minQty.toBigDecimal() : BigDecimal.ONE);
                                }
                            } else {
                                // The price label and the map both use the clamped quantity.
                                if (viewHolder.mandatory && viewHolder.minQty != null && viewHolder.minQty.isPositive() && qty.compareTo(viewHolder.minQty.toBigDecimal()) < 0) {
                                    qty = viewHolder.minQty.toBigDecimal();
                                }
                                viewHolder.tvPrice.setText(viewHolder.price.multiply(Decimal.make(qty)).toString());
                                viewHolder.tvPrice.setTextColor(Color.BLACK);
                                viewHolder.check.setChecked(true);
                                selectedBundles.put(viewHolder.product.getId(), Decimal.make(qty));
                            }
                        }
                    } catch (Exception ex) {
                        // Text that BigDecimal cannot parse, such as a lone decimal point, clears
                        // the row through displayQty.
                        displayQty(viewHolder, BigDecimal.ZERO);
                    }
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        convertView.setSelected(false);

        // Header rows also take their label from the product at this position, using its first
        // category name.
        BundleComponent row = productComponents.get(position);
        Product product = row.getProduct();
        viewHolder.product = product;

        if (viewType == 0) {
            viewHolder.tvName.setText(product.getName());
            // Take-away mode with an alternative price uses that price; otherwise a non-positive
            // regular price is treated as zero.
            if (Cart.INSTANCE.isTakeAwayMode() && product.isUseAlternative()) {
                viewHolder.price = product.getAlternativePrice();
            } else if (product.getPrice().isPositive()) {
                viewHolder.price = product.getPrice();
            } else {
                viewHolder.price = Decimal.ZERO;
            }

            viewHolder.check.setTag(position);
            // Reset on every bind because the holder may come from a recycled row; it is set to
            // true again below only for a mandatory row that is selected.
            viewHolder.mandatory = false;

            // The minimum for a mandatory row is the parent quantity itself, so at parent quantity
            // 2 a mandatory component cannot drop below 2.
            viewHolder.minQty = mainQty;
            // Per-unit limit from the component; it is multiplied by mainQty wherever it is
            // checked, and zero means no limit.
            viewHolder.maxQty = Decimal.make(row.getQty());

            boolean checked = false;

            // The map value is shown as stored; displayQty writes it back after formatting, so a
            // value such as 1.256 is stored again as 1.26.
            if (selectedBundles.containsKey(product.getId())) {
                checked = true;
                displayQty(viewHolder
                        , selectedBundles.get(product.getId()).toBigDecimal()
                );

                // A mandatory row is locked checked: both the checkbox and the row ignore clicks.
                if (row.isMandatory()) {
                    viewHolder.mandatory = true;
                    viewHolder.check.setClickable(false);
                    viewHolder.check.setChecked(true);
                    convertView.setClickable(false);
                }
            } else {
                displayQty(viewHolder, BigDecimal.ZERO);
            }

            viewHolder.check.setChecked(checked);

            // The price label is hidden when the price in use is zero, the alternative price in
            // take-away mode and the regular price otherwise.
            if (Cart.INSTANCE.isTakeAwayMode() && product.isUseAlternative() && getItem(position).getProduct().getAlternativePrice().isZero()) {
                viewHolder.tvPrice.setVisibility(View.INVISIBLE);
            } else {
                if (getItem(position).getProduct().getPrice().isZero()) {
                    viewHolder.tvPrice.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.tvPrice.setVisibility(View.VISIBLE);
                }
            }

            // Listeners are set again on every bind so that the lambdas capture this holder and
            // position.
            viewHolder.btnQtyDecrement.setOnClickListener(view -> decreaseQty(viewHolder));

            viewHolder.btnQtyIncrement.setOnClickListener(view -> increaseQty(viewHolder));

            // Long-click is turned off on the quantity field.
            viewHolder.etQty.setLongClickable(false);

            // On blur, the typed value is clamped to the minimum, then to the scaled maximum, and
            // then to the category allowance.
            viewHolder.etQty.setOnFocusChangeListener((view, b) -> {
                // Unlike the text watcher, focus loss also applies the limit and the category cap,
                // because those need the final value.
                if (!b) {
                    // Losing focus.
                    currentlyFocusedRow = -1;
                    if (!TextUtils.isEmpty(viewHolder.etQty.getText())) {
                        BigDecimal inputQty;
                        try {
                            inputQty = new BigDecimal(viewHolder.etQty.getText().toString());
                        } catch (Exception e) {
                            inputQty = BigDecimal.ZERO;
                        }
                        if (viewHolder.mandatory && viewHolder.minQty != null && viewHolder.minQty.isPositive() && inputQty.compareTo(viewHolder.minQty.toBigDecimal()) < 0) {
                            inputQty = viewHolder.minQty.toBigDecimal();
                        }
                        //The max is reached
                        if (viewHolder.maxQty.isPositive() && inputQty.compareTo(viewHolder.maxQty.multiply(mainQty).toBigDecimal()) > 0) {
                            inputQty = viewHolder.maxQty.multiply(mainQty).toBigDecimal();
                        }
                        inputQty = checkMaxCategoryItems(viewHolder, inputQty, false);

                        displayQty(viewHolder, inputQty);

                    } else if (viewHolder.mandatory && viewHolder.minQty != null && viewHolder.minQty.isPositive()) {
                        displayQty(viewHolder, viewHolder.minQty.toBigDecimal());
                    } else {
                        displayQty(viewHolder, BigDecimal.ZERO);
                    }
                } else {
                    // A gaining row claims focus only when no row or this same row holds it, so a
                    // recycled view gaining focus during layout does not steal it from the row
                    // being edited.
                    if (currentlyFocusedRow == -1 || currentlyFocusedRow == position) {
                        currentlyFocusedRow = position;
                        viewHolder.etQty.requestFocus();
                    }
                    viewHolder.etQty.selectAll();
                }
            });

            // Optional rows toggle on a row click: checking adds one unit through increaseQty,
            // with all its clamps, and unchecking clears the quantity.
            if (!viewHolder.mandatory) {
                convertView.setOnClickListener(view -> {
                    boolean isChecked = !viewHolder.check.isChecked();
                    if (isChecked) {
                        increaseQty(viewHolder);
                    } else {
                        displayQty(viewHolder, BigDecimal.ZERO);
                    }
                    view.setSelected(isChecked);

                    currentlyFocusedRow = position;
                });
            }

            // Allergen matches get a highlighted background and others white; it is set on each
            // bind so recycled views do not keep the old colour.
            if (allergenProducts.contains(product.getId())) {
                convertView.setBackgroundColor(Color.parseColor("#FF6666"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            convertView.setEnabled(true);
        } else {
            // Header rows hide every input and are disabled and unfocusable so that they cannot be
            // selected or edited.
            convertView.setFocusable(false);
            convertView.setFocusableInTouchMode(false);
            viewHolder.tvName.setText(StringUtils.defaultIfBlank(product.getCategoryName1(), MainActivity.getInstance().getString(R.string.no_category)));
            viewHolder.etQty.setVisibility(View.GONE);
            viewHolder.btnQtyDecrement.setVisibility(View.GONE);
            viewHolder.btnQtyIncrement.setVisibility(View.GONE);
            viewHolder.tvPrice.setVisibility(View.GONE);
            viewHolder.check.setVisibility(View.GONE);
            convertView.setBackgroundColor(Color.parseColor("#EEEEEE"));
            convertView.setEnabled(false);
        }

        return convertView;
    }

    /**
     * Updates the parent quantity and raises mandatory selections to it; per-item and category
     * limits are not rechecked here.
     */
    public void qtyChanged(Decimal qty) {
        mainQty = qty;
        recalculateMandatory();
    }

    /**
     * Only mandatory components already in the map are raised, and only when below mainQty: at
     * mainQty 3, a value of 1 becomes 3 and a value of 4 stays.
     */
    public void recalculateMandatory() {
        for (BundleComponent bundleComponent : productComponents) {
            if (bundleComponent.isMandatory()) {
                for (String key : selectedBundles.keySet()) {
                    if (key.equals(bundleComponent.getProduct().getId()) && selectedBundles.get(key).isLess(mainQty)) {
                        selectedBundles.put(key, mainQty);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Lowers each selected quantity that is above its scaled limit, such as limit 2 at mainQty 1
     * cutting a 5 down to 2; a component with limit zero is left alone.
     */
    public void revalidateItemsQty() {
        for (String key : selectedBundles.keySet()) {
            for (BundleComponent bundleComponent : productComponents) {
                if (key.equals(bundleComponent.getProduct().getId())) {
                    Decimal maxQty = Decimal.make(bundleComponent.getQty()).multiply(mainQty);
                    if (maxQty.isPositive() && maxQty.isLess(selectedBundles.get(key))) {
                        selectedBundles.put(key, maxQty);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Adds one to the typed value, with an empty field counting as zero, and then applies the
     * minimum, the scaled limit and the category cap in that order before showing the result.
     */
    private void increaseQty(ViewHolder viewHolder) {
        try {
            BigDecimal qty = BigDecimal.ZERO;
            if (!TextUtils.isEmpty(viewHolder.etQty.getText().toString())) {
                qty = new BigDecimal(viewHolder.etQty.getText().toString());
            }
            qty = qty.add(BigDecimal.ONE);
            // After an increase the value is positive, which re-enables the decrement button
            // disabled when the count fell below zero.
            if (qty.doubleValue() > 0) {
                viewHolder.btnQtyDecrement.setEnabled(true);
            }

            if (viewHolder.mandatory && viewHolder.minQty != null && viewHolder.minQty.isPositive() && qty.compareTo(viewHolder.minQty.toBigDecimal()) < 0) {
                qty = viewHolder.minQty.toBigDecimal();
            }
            //The max is reached
            if (viewHolder.maxQty.isPositive() && qty.compareTo(viewHolder.maxQty.multiply(mainQty).toBigDecimal()) > 0) {
                qty = viewHolder.maxQty.multiply(mainQty).toBigDecimal();
                Toast.makeText(MainActivity.getInstance(), R.string.reached_max_value, Toast.LENGTH_SHORT).show();
            }
            // The category cap runs last, so it can lower a value that the earlier clamps
            // produced.
            qty = checkMaxCategoryItems(viewHolder, qty, true);
            displayQty(viewHolder, qty);
        } catch (Exception ex) {
            displayQty(viewHolder, BigDecimal.ZERO);
        }
    }

    /**
     * Subtracts one and floors the result at zero with a toast, e.g. 0.5 becomes 0.0, which
     * displayQty treats as zero and so clears the row. A mandatory row is then raised back to its
     * minimum.
     */
    private void decreaseQty(ViewHolder viewHolder) {
        try {
            BigDecimal qty = BigDecimal.ZERO;
            if (!TextUtils.isEmpty(viewHolder.etQty.getText().toString())) {
                qty = new BigDecimal(viewHolder.etQty.getText().toString());
            }
            qty = qty.subtract(BigDecimal.ONE);
            if (qty.doubleValue() < 0) {
                qty = new BigDecimal("0.0");
                viewHolder.btnQtyDecrement.setEnabled(false);
                Toast.makeText(MainActivity.getInstance(), R.string.negative_value, Toast.LENGTH_SHORT).show();
            }
            if (viewHolder.mandatory && viewHolder.minQty != null && viewHolder.minQty.isPositive() && qty.compareTo(viewHolder.minQty.toBigDecimal()) < 0) {
                qty = viewHolder.minQty.toBigDecimal();
            }
            //The max is reached
            if (viewHolder.maxQty.isPositive() && qty.compareTo(viewHolder.maxQty.multiply(mainQty).toBigDecimal()) > 0) {
                qty = viewHolder.maxQty.multiply(mainQty).toBigDecimal();
                Toast.makeText(MainActivity.getInstance(), R.string.reached_max_value, Toast.LENGTH_SHORT).show();
            }
            qty = checkMaxCategoryItems(viewHolder, qty, true);
            displayQty(viewHolder, qty);
        } catch (Exception ex) {
            displayQty(viewHolder, BigDecimal.ZERO);
        }
    }

    /**
     * Shows a quantity and syncs the map: zero clears the field, greys the unit price and removes
     * the entry, while any other value shows the formatted quantity and the line total and stores
     * the quantity.
     */
    private void displayQty(ViewHolder viewHolder, BigDecimal qty) {
        try {
            if (qty.compareTo(BigDecimal.ZERO) == 0) {
                // Setting the text only when it differs keeps the text watcher from firing again
                // when nothing changed.
                if (!viewHolder.etQty.getText().toString().equals("")) {
                    viewHolder.etQty.setText("");
                }
                viewHolder.tvPrice.setText(viewHolder.price.toString());
                viewHolder.tvPrice.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.disabledViewGray));
                viewHolder.check.setChecked(false);
                selectedBundles.remove(viewHolder.product.getId());
            } else {
                if (!viewHolder.etQty.getText().toString().equals(pretifyQty(qty))) {
                    viewHolder.etQty.setText(pretifyQty(qty));
                }
                viewHolder.tvPrice.setText(viewHolder.price.multiply(Decimal.make(qty)).toString());
                viewHolder.tvPrice.setTextColor(Color.BLACK);
                viewHolder.check.setChecked(true);
                // The stored value is read back from the formatted field text, so it carries at
                // most two decimals.
                selectedBundles.put(viewHolder.product.getId(), Decimal.make(viewHolder.etQty.getText().toString()));
            }
        } catch (Exception ex) {
            // On any failure the row is fully deselected rather than left part updated.
            viewHolder.etQty.setText("");
            viewHolder.tvPrice.setText(viewHolder.price.toString());
            viewHolder.tvPrice.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.disabledViewGray));
            viewHolder.check.setChecked(false);
            selectedBundles.remove(viewHolder.product.getId());
        }
    }

    /**
     * Caps qty so that the sum over this product's category stays within free quantity times
     * mainQty. With free quantity 2, mainQty 3, other rows in the category holding 4 and a request
     * of 3, the total of 7 exceeds 6, so the result is the remaining 2, or the component's own
     * scaled limit if that is lower.
     */
    private BigDecimal checkMaxCategoryItems(ViewHolder viewHolder, BigDecimal qty, boolean showToast) {

        // Products without a category, categories without a rule and rules with zero free quantity
        // are not capped.
        if (bundleCategories.isEmpty()) {
            return qty;
        }

        if (StringUtils.isBlank(viewHolder.product.getCategoryId1())) {
            return qty;
        }

        if (!bundleCategories.containsKey(viewHolder.product.getCategoryId1())) {
            return qty;
        }

        Decimal maxCatQty = Decimal.make(bundleCategories.get(viewHolder.product.getCategoryId1()).getFreeQty()).multiply(mainQty);

        // Category max qty is not set
        if (maxCatQty.isZero()) {
            return qty;
        }

        // The counter sums the other selected rows in the same category; this product's own entry
        // is skipped because qty replaces it.
        Decimal counter = Decimal.ZERO;
        for (BundleComponent bc3 : productComponents) {
            if (bc3.getProduct().getId().equals(viewHolder.product.getId())) {
                continue;
            }
            if (StringUtils.isBlank(bc3.getProduct().getCategoryId1())) {
                continue;
            }
            if (bc3.getProduct().getCategoryId1().equals(viewHolder.product.getCategoryId1()) && selectedBundles.containsKey(bc3.getProduct().getId())) {
                counter = counter.add(selectedBundles.get(bc3.getProduct().getId()));
            }
        }

        if (maxCatQty.isLess(counter.add(Decimal.make(qty)))) {
            Decimal remainingQty = maxCatQty.subtract(counter);
            //The max is reached
            if (viewHolder.maxQty.isPositive() && remainingQty.isGreater(viewHolder.maxQty.multiply(mainQty))) {
                qty = viewHolder.maxQty.multiply(mainQty).toBigDecimal();
            } else {
                qty = remainingQty.toBigDecimal();
            }

            if (showToast) {
                Toast.makeText(MainActivity.getInstance(), R.string.reached_max_items_category, Toast.LENGTH_SHORT).show();
            }
        }

        return qty;
    }

    public void revalidateMaxCategoryItems() {
        if (bundleCategories.isEmpty()) {
            return;
        }

        for (String key : bundleCategories.keySet()) {
            Decimal maxCatQty = Decimal.make(bundleCategories.get(key).getFreeQty()).multiply(mainQty);
            if (maxCatQty.isZero()) {
                continue;
            }

            Map<String, Decimal> itemsToDelete = new LinkedHashMap<>();

            Decimal counter = Decimal.ZERO;
            for (BundleComponent bc3 : productComponents) {
                if (StringUtils.isBlank(bc3.getProduct().getCategoryId1())) {
                    continue;
                }
                if (bc3.getProduct().getCategoryId1().equals(key) && selectedBundles.containsKey(bc3.getProduct().getId())) {
                    counter = counter.add(selectedBundles.get(bc3.getProduct().getId()));
                    itemsToDelete.put(bc3.getProduct().getId(), selectedBundles.get(bc3.getProduct().getId()));
                }
            }

            // When a category is over its scaled allowance, every selected item in it is removed,
            // not just the excess; the view is not refreshed here.
            if (maxCatQty.isLess(counter)) {
                for (String productToDelete : itemsToDelete.keySet()) {
                    selectedBundles.remove(productToDelete);
                }
            }
        }
    }

    /**
     * If category has isMandatory option, check whether does it have minimal qty
     *
     * @return Name of the category or null
     */
    public String validateMandatoryCategories() {
        if (bundleCategories.isEmpty()) {
            return null;
        }

        for (String key : bundleCategories.keySet()) {
            if (!bundleCategories.get(key).isMandatory()) {
                continue;
            }

            Decimal counter = Decimal.ZERO;
            String categoryName = null;
            boolean catQtyPositive = false;

            for (BundleComponent bc3 : productComponents) {
                if (StringUtils.isBlank(bc3.getProduct().getCategoryId1())) {
                    continue;
                }
                if (bc3.getProduct().getCategoryId1().equals(key)) {
                    categoryName = bc3.getProduct().getCategoryName1();
                    if (selectedBundles.containsKey(bc3.getProduct().getId())) {
                        catQtyPositive = true;
                        counter = counter.add(selectedBundles.get(bc3.getProduct().getId()));
                    }
                }
            }


            if (bundleCategories.get(key).isMandatory() && counter.isLess(mainQty)) {
                return categoryName;
            } else if (!catQtyPositive) {
                return categoryName;
            }
        }
        return null;
    }

    /**
     * Whole numbers lose their decimals and others are rounded half-up to two places: 3.000 gives
     * "3" and 1.255 gives "1.26".
     */
    private String pretifyQty(BigDecimal qty) {
        if (qty.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0) {
            return qty.setScale(0, RoundingMode.HALF_UP).toPlainString();
        }
        return qty.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Per-row state bound in getView; the price and limits are cached here so listeners can clamp
     * and price without looking the row up again.
     */
    private class ViewHolder {
        private Product product;
        private TextView tvName;
        private EditText etQty;
        private ImageButton btnQtyDecrement;
        private ImageButton btnQtyIncrement;
        private TextView tvPrice;
        private CheckBox check;
        private boolean mandatory;
        private Decimal minQty;
        private Decimal maxQty;
        private Decimal price;
    }

    /**
     * Returns the live map, not a copy, so later edits in the list still change what the caller
     * holds.
     */
    public Map<String, Decimal> getSelectedBundles() {
        return selectedBundles;
    }

}
