/*
 * Shows one bundle-menu tab of an order line as a list of selectable bundle components.
 * newInstance stores the tab in the arguments and keeps the caller's selection map. onViewCreated
 * binds the list, unpacks the tab and builds an adapter over the line, its components, the tab's
 * category and that map. updateData then pushes quantity changes into the adapter once the view
 * exists.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.BundleComponent;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.ProductBundleCategory;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.ProductBundleListAdapterV2;
import no.obsavik.mobile.pos.ui.fragment.utils.BundleMenuTab;

public class OrderLineEditMenuFragment extends Fragment {

    // Bound by OrderLineEditMenuFragment$$ViewInjector
    ListView components;

    private OrderLine ol;
    private List<BundleComponent> productComponents;
    private Map<String, ProductBundleCategory> bundleCategories = new HashMap<>();
    /**
     * This is the caller's own map object, not a copy, and it is handed to the adapter in
     * onViewCreated.
     */
    private final Map<String, Decimal> selectedBundles;
    private ProductBundleListAdapterV2 adapter;

    private OrderLineEditMenuFragment(Map<String, Decimal> selectedBundles) {
        this.selectedBundles = selectedBundles;
    }

    public static Fragment newInstance(BundleMenuTab bundleMenuTab, Map<String, Decimal> selectedBundles) {
        Fragment fragment = new OrderLineEditMenuFragment(selectedBundles);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // Filling args after setArguments still works because the fragment keeps this same Bundle
        // object.
        args.putSerializable("ARG_CONTENT", bundleMenuTab);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedinstance) {
        return inflater.inflate(R.layout.order_line_edit_menu_fragment, root, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must come before the adapter is set, since components stays null until the injector
        // binds it.
        ButterKnife.inject(this, view);
        Bundle args = getArguments();
        BundleMenuTab tab = (BundleMenuTab) args.getSerializable("ARG_CONTENT");
        ol = tab.getOrderLine();
        productComponents = tab.getProductComponents();
        // Replaces the initial HashMap with a map of at most one entry, the tab's category keyed
        // by its group id. The map is empty when the tab has no category.
        bundleCategories = new LinkedHashMap<>();
        if (tab.getBundleCategory() != null) {
            bundleCategories.put(tab.getBundleCategory().getGroupId(), tab.getBundleCategory());
        }
        adapter = new ProductBundleListAdapterV2(MainActivity.getInstance(), 0, ol, productComponents, new TreeSet<>(), bundleCategories, selectedBundles);

        components.setAdapter(adapter);
    }

    public void updateData(Decimal qty) {
        // adapter is only set in onViewCreated, so calls made before then are ignored. The
        // quantity is applied first, so both revalidation passes and the redraw use the new value.
        if (adapter != null) {
            adapter.qtyChanged(qty);
            adapter.revalidateItemsQty();
            adapter.revalidateMaxCategoryItems();
            adapter.notifyDataSetChanged();
        }
    }

}
