/*
 * Binds the cart screen's views to the fields of a CartFragment, and later clears them. inject
 * looks up each required view by resource id in source through the ButterKnife Finder and assigns
 * it to the matching field on target, casting it wherever the field is narrower than View. reset
 * sets every one of those fields back to null. inject has to run once the view hierarchy exists
 * and before the fragment touches any of these fields. reset drops the fragment's references to
 * views that are no longer shown.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ui.widget.OrderCartKeyboard;
import no.obsavik.mobile.pos.ui.widget.SlidingButtonsPanel;

/**
 * Generic over T so that subclasses of CartFragment can reuse the same bindings, since only fields
 * declared on CartFragment are touched.
 */
public class CartFragment$$ViewInjector<T extends CartFragment> implements ButterKnife.Injector<T> {
    /**
     * Every lookup is a required one. If an id is missing from source, or a view has a different
     * type than its field, ButterKnife reports an error quoting the "field '...'" text. Any layout
     * used with this fragment must therefore contain all of these ids.
     */
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
        target.lvOrderLines = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.lvOrderLines, "field 'lvOrderLines'"), R.id.lvOrderLines, "field 'lvOrderLines'");
        target.cartFooter = (OrderCartKeyboard) finder.castView((View) finder.findRequiredView(source, R.id.cartFooter, "field 'cartFooter'"), R.id.cartFooter, "field 'cartFooter'");
        target.cartHeader = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.cartHeader, "field 'cartHeader'"), R.id.cartHeader, "field 'cartHeader'");
        // Fields declared as plain View skip castView, because findRequiredView already returns a
        // View.
        target.listContainer = (View) finder.findRequiredView(source, R.id.list_container, "field 'listContainer'");
        target.listContainerOfflineBackground = (View) finder.findRequiredView(source, R.id.list_container_offline_bg, "field 'listContainerOfflineBackground'");
        // Resource ids do not always match field names. Here tableNumber feeds tvTableNumber, and
        // further down orderIndex feeds orderSpinner, slide_panel feeds cartButtonsPanel and root
        // feeds mainContent. Renaming an id in the layout means changing both arguments on its
        // line.
        target.tvTableNumber = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tableNumber, "field 'tvTableNumber'"), R.id.tableNumber, "field 'tvTableNumber'");
        target.orderSpinner = (Spinner) finder.castView((View) finder.findRequiredView(source, R.id.orderIndex, "field 'orderSpinner'"), R.id.orderIndex, "field 'orderSpinner'");
        target.ivCustomerProject = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_customer_project, "field 'ivCustomerProject'"), R.id.iv_customer_project, "field 'ivCustomerProject'");
        target.ivCustomerReminder = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_customer_reminder, "field 'ivCustomerReminder'"), R.id.iv_customer_reminder, "field 'ivCustomerReminder'");
        target.ivCustomerNotes = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_customer_notes, "field 'ivCustomerNotes'"), R.id.iv_customer_notes, "field 'ivCustomerNotes'");
        target.ivCustomerOrderList = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_customer_order_list, "field 'ivCustomerOrderList'"), R.id.iv_customer_order_list, "field 'ivCustomerOrderList'");
        // Both the normal and the self-service toolbar are required, so one layout must hold both
        // of them even when only one of them is in use.
        target.cartToolbar = (View) finder.findRequiredView(source, R.id.tbCartFragment, "field 'cartToolbar'");
        target.cartToolbarSelfService = (View) finder.findRequiredView(source, R.id.tbCartSelfServiceFragment, "field 'cartToolbarSelfService'");
        target.titleSelfService = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title_self_service, "field 'titleSelfService'"), R.id.title_self_service, "field 'titleSelfService'");
        target.bonusHolder = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.bonusHolder, "field 'bonusHolder'"), R.id.bonusHolder, "field 'bonusHolder'");
        target.bonusCustomer = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_customer_bonus, "field 'bonusCustomer'"), R.id.tv_customer_bonus, "field 'bonusCustomer'");
        target.bonusCustomerSelfService = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_self_service_customer_bonus, "field 'bonusCustomerSelfService'"), R.id.tv_self_service_customer_bonus, "field 'bonusCustomerSelfService'");
        target.selfServiceInfo = (View) finder.findRequiredView(source, R.id.self_service_info, "field 'selfServiceInfo'");
        target.selfServiceBackgroundImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.self_service_bg_image, "field 'selfServiceBackgroundImage'"), R.id.self_service_bg_image, "field 'selfServiceBackgroundImage'");
        target.selfServiceText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.self_service_text, "field 'selfServiceText'"), R.id.self_service_text, "field 'selfServiceText'");
        target.bottomSheetHeader = (View) finder.findRequiredView(source, R.id.bottom_sheet_header, "field 'bottomSheetHeader'");
        target.tvPay = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvPay, "field 'tvPay'"), R.id.tvPay, "field 'tvPay'");
        // FloatingActionButton comes from the Material Components library, so the layout must use
        // that class for fab_product_scan or castView fails.
        target.fabScan = (FloatingActionButton) finder.castView((View) finder.findRequiredView(source, R.id.fab_product_scan, "field 'fabScan'"), R.id.fab_product_scan, "field 'fabScan'");
        target.cartButtonsPanel = (SlidingButtonsPanel) finder.castView((View) finder.findRequiredView(source, R.id.slide_panel, "field 'cartButtonsPanel'"), R.id.slide_panel, "field 'cartButtonsPanel'");
        target.mainContent = (View) finder.findRequiredView(source, R.id.root, "field 'mainContent'");
    }

    /**
     * Nulls exactly the fields that inject sets. A field added to inject needs a matching line
     * here, or the fragment keeps holding that view after reset.
     */
    public void reset(T target) {
        target.title = null;
        target.lvOrderLines = null;
        target.cartFooter = null;
        target.cartHeader = null;
        target.listContainer = null;
        target.listContainerOfflineBackground = null;
        target.tvTableNumber = null;
        target.orderSpinner = null;
        target.ivCustomerProject = null;
        target.ivCustomerReminder = null;
        target.ivCustomerNotes = null;
        target.ivCustomerOrderList = null;
        target.cartToolbar = null;
        target.cartToolbarSelfService = null;
        target.titleSelfService = null;
        target.bonusHolder = null;
        target.bonusCustomer = null;
        target.bonusCustomerSelfService = null;
        target.selfServiceInfo = null;
        target.selfServiceBackgroundImage = null;
        target.selfServiceText = null;
        target.bottomSheetHeader = null;
        target.tvPay = null;
        target.fabScan = null;
        target.cartButtonsPanel = null;
        target.mainContent = null;
    }
}
