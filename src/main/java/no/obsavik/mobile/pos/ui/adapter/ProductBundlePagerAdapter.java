/*
 * Keeps the component choices for one bundled order line while the user edits them in a pager with
 * one page per menu tab. The constructor fills a map from product id to quantity, and each page
 * fragment is given that same map. qtyChanged runs three passes in a fixed order, then sends the
 * new main quantity to the fragments already built. validateMandatoryCategories checks the final
 * choices, and getSelectedBundles returns the map to the caller.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.BundleComponent;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.ProductBundleCategory;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.OrderLineEditMenuFragment;
import no.obsavik.mobile.pos.ui.fragment.utils.BundleMenuTab;

import org.apache.commons.lang3.StringUtils;

public class ProductBundlePagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final List<BundleMenuTab> tabs;
    private final OrderLine line;
    /**
     * Insertion order puts mandatory components ahead of optional ones taken from the existing
     * line. The fragments and every pass below read and write this one map.
     */
    private final Map<String, Decimal> selectedBundles;
    /**
     * Fragments keyed by pager position. It is filled in instantiateItem so that qtyChanged can
     * reach pages that have already been built.
     */
    private final Map<Integer, OrderLineEditMenuFragment> fragments = new LinkedHashMap<>();
    /**
     * Quantity of the main line. Every limit below is multiplied by it.
     */
    private Decimal mainQty;

    public ProductBundlePagerAdapter(Context context, FragmentManager fm, OrderLine line, List<BundleMenuTab> tabs) {
        super(fm);

        this.context = context;
        this.line = line;
        this.tabs = tabs;
        selectedBundles = new LinkedHashMap<>();

        mainQty = line.getQuantity();

        List<OrderLine> components_lines = line.getComponents();
        // A line with no components is treated as an empty list, so both loops below still run.
        if (components_lines == null) components_lines = new ArrayList<>();

        for (BundleMenuTab tab : tabs) {
            for (BundleComponent component : tab.getProductComponents()) {
                // Every mandatory component gets an entry even if the line has none yet, and it
                // defaults to one. If several component lines match, the quantity of the last one
                // is used.
                if (component.isMandatory()) {
                    Decimal qty = Decimal.ONE;
                    for (OrderLine cl : components_lines) {
                        if (cl.getProduct().getId().equals(component.getProduct().getId())) {
                            qty = cl.getQuantity();
                        }
                    }

                    selectedBundles.put(component.getProduct().getId(), qty);
                }
            }
        }

        // Component lines not already covered by a mandatory entry keep their saved quantity.
        for (OrderLine ol : components_lines) {
            if (!selectedBundles.containsKey(ol.getProduct().getId())) {
                selectedBundles.put(ol.getProduct().getId(), ol.getQuantity());
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return OrderLineEditMenuFragment.newInstance(tabs.get(position), selectedBundles);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment the FragmentManager already holds instead of
        // calling getItem. The cache is filled here because this method runs in both cases.
        Fragment frag = (Fragment) super.instantiateItem(container, position);

        fragments.put(position, (OrderLineEditMenuFragment) frag);
        return frag;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        BundleMenuTab tab = tabs.get(position);
        boolean mandatory = tab.getBundleCategory() != null && tab.getBundleCategory().isMandatory();
        // A blank tab name falls back to the no_category string. A trailing "*" marks a mandatory
        // category.
        return StringUtils.defaultIfBlank(tabs.get(position).getName(), MainActivity.getInstance().getString(R.string.no_category)) + (mandatory ? "*" : "");
    }

    /**
     * Mandatory entries are raised first, then every entry is capped, then the category limits may
     * reset or remove entries. Only after these steps are the fragments updated, and the pager
     * refreshed.
     */
    public void qtyChanged(Decimal qty) {
        mainQty = qty;
        recalculateMandatory();
        revalidateItemsQty();
        revalidateMaxCategoryItems();

        for (OrderLineEditMenuFragment fragment : fragments.values()) {
            fragment.updateData(qty);
        }
        notifyDataSetChanged();
    }

    /**
     * This pass only raises quantities and never adds keys. For example, with mainQty 3 a
     * mandatory entry of 1 becomes 3, and an entry of 5 stays 5.
     */
    public void recalculateMandatory() {
        for (BundleMenuTab tab : tabs) {
            for (BundleComponent component : tab.getProductComponents()) {
                if (component.isMandatory()) {
                    for (String key : selectedBundles.keySet()) {
                        if (key.equals(component.getProduct().getId())) {
                            if (selectedBundles.get(key).isLess(mainQty)) {
                                selectedBundles.put(key, mainQty);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The cap is the component quantity times mainQty, and it applies only when that product is
     * positive. For example, component qty 2 and mainQty 3 give a cap of 6, so 8 becomes 6 and 5
     * stays 5.
     */
    public void revalidateItemsQty() {
        for (BundleMenuTab tab : tabs) {
            for (String key : selectedBundles.keySet()) {
                for (BundleComponent bundleComponent : tab.getProductComponents()) {
                    if (key.equals(bundleComponent.getProduct().getId())) {
                        Decimal qtyRequired = Decimal.make(bundleComponent.getQty()).multiply(mainQty);
                        Decimal qtyInBundle = selectedBundles.get(key);

                        if (qtyRequired.isPositive() && qtyRequired.isLess(qtyInBundle)) {
                            selectedBundles.put(key, qtyRequired);
                        }
                    }
                }
            }
        }
    }

    /**
     * Categories are keyed by group id, so a later tab with the same group id replaces an earlier
     * one.
     */
    public void revalidateMaxCategoryItems() {
        Map<String, ProductBundleCategory> categoriesMap = new HashMap<>();
        for (BundleMenuTab tab : tabs) {
            if (tab.getBundleCategory() != null) {
                categoriesMap.put(tab.getBundleCategory().getGroupId(), tab.getBundleCategory());
            }
        }

        if (categoriesMap.isEmpty())
            return;

        for (String groupId : categoriesMap.keySet()) {
            // The limit is freeQty times mainQty. A limit of zero skips the group.
            Decimal maxQty = Decimal.make(categoriesMap.get(groupId).getFreeQty()).multiply(mainQty);

            if (maxQty.isZero()) {
                continue;
            }

            // Totals are counted per tab, not across tabs, using the selected components whose
            // first category id matches the group.
            for (BundleMenuTab tab : tabs) {
                Map<String, Decimal> currentQty = new LinkedHashMap<>();
                Decimal totalQty = Decimal.ZERO;
                for (BundleComponent component : tab.getProductComponents()) {
                    if (!StringUtils.isBlank(component.getProduct().getCategoryId1())) {
                        if (component.getProduct().getCategoryId1().equals(groupId)) {
                            if (selectedBundles.containsKey(component.getProduct().getId())) {
                                totalQty = totalQty.add(selectedBundles.get(component.getProduct().getId()));
                                currentQty.put(component.getProduct().getId(), selectedBundles.get(component.getProduct().getId()));
                            }
                        }
                    }
                }

                // When a tab is over the limit, its counted mandatory components are set back to
                // mainQty and its optional ones are removed. For example, with freeQty 2 and
                // mainQty 1, mandatory A=1, B=1 and C=1 total 3, so A stays at 1 and B and C are
                // dropped.
                if (maxQty.isLess(totalQty)) {
                    for (String productId : currentQty.keySet()) {
                        for (BundleComponent component : tab.getProductComponents()) {
                            if (component.getProduct().getId().equals(productId)) {
                                if (component.isMandatory()) {
                                    selectedBundles.put(productId, mainQty);
                                } else {
                                    selectedBundles.remove(productId);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when every group passes or no tab has a category. Otherwise it returns the name
     * of the first failing mandatory group, in HashMap order.
     */
    public String validateMandatoryCategories() {
        Map<String, ProductBundleCategory> categoriesMap = new HashMap<>();
        for (BundleMenuTab tab : tabs) {
            if (tab.getBundleCategory() != null) {
                categoriesMap.put(tab.getBundleCategory().getGroupId(), tab.getBundleCategory());
            }
        }

        if (categoriesMap.isEmpty())
            return null;

        //validate mandatory categories
        for (String categoryGroupId : categoriesMap.keySet()) {
            if (categoriesMap.get(categoryGroupId).isMandatory()) {
                boolean hasItems = false;
                Decimal totalQty = Decimal.ZERO;
                String categoryName = null;
                // Unlike the limit pass, this sums the selections across all tabs. The name comes
                // from the last matching component and stays null if no component matches.
                for (BundleMenuTab tab : tabs) {
                    for (BundleComponent component : tab.getProductComponents()) {
                        if (!StringUtils.isBlank(component.getProduct().getCategoryId1())) {
                            if (component.getProduct().getCategoryId1().equals(categoryGroupId)) {
                                categoryName = component.getProduct().getCategoryName1();
                                if (selectedBundles.containsKey(component.getProduct().getId())) {
                                    hasItems = true;
                                    totalQty = totalQty.add(selectedBundles.get(component.getProduct().getId()));
                                }
                            }
                        }
                    }
                }

                // A group fails when its total is below mainQty, for example 1 against 2, or when
                // none of its products is selected.
                if (categoriesMap.get(categoryGroupId).isMandatory() && totalQty.isLess(mainQty)) {
                    return categoryName;
                } else if (!hasItems) {
                    return categoryName;
                }
            }
        }

        return null;
    }

    /**
     * Returns the live map itself, not a copy.
     */
    public Map<String, Decimal> getSelectedBundles() {
        return selectedBundles;
    }
}
