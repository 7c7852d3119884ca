package no.obsavik.mobile.pos.ui.fragment.utils;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import no.obsavik.mobile.pos.data.BundleComponent;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.ProductBundleCategory;

/**
 * One tab of a menu (bundle) product: a product category, its rules and the components picked
 * from it.
 */
@Data
public class BundleMenuTab implements Serializable {
    private String id;
    private String name;
    private OrderLine orderLine;
    private ProductBundleCategory bundleCategory;
    /**
     * Because the class is Serializable, every object stored in these fields, including the list
     * itself, must be serializable too.
     */
    private List<BundleComponent> productComponents;
}
