/*
 * Binds each view of the complete order search layout to the matching field of a
 * CompleteOrderSearchDialog, and wires clicks on the two date fields to the dialog's date picker
 * methods. inject looks up every id in the source view, casts it to the field's declared type and
 * stores it on the target. reset later sets the same fields back to null. inject has to run after
 * the layout is inflated and before any field is read, which the dialog does in onCreateDialog.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.appbar.AppBarLayout;

import no.obsavik.mobile.pos.R;

/**
 * The bound T extends CompleteOrderSearchDialog lets the injector write the dialog's
 * package-private fields directly. Every field name used here must therefore match a field
 * declared in the dialog.
 */
public class CompleteOrderSearchDialog$$ViewInjector<T extends CompleteOrderSearchDialog> implements ButterKnife.Injector<T> {
    /**
     * target is final because the anonymous click listeners below capture it. source is the
     * inflated root view handed over by the dialog, and finder resolves the ids against it.
     */
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted description when the id is absent, and castView
        // fails when the view is not of the field's type. A layout change that drops or retypes a
        // view therefore breaks here at inject time rather than later with a null field.
        target.barLayout = (AppBarLayout) finder.castView((View) finder.findRequiredView(source, R.id.appBarLayout, "field 'barLayout'"), R.id.appBarLayout, "field 'barLayout'");
        target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.formHolder = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.form_holder, "field 'formHolder'"), R.id.form_holder, "field 'formHolder'");
        target.searchWrapper = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.search_wrapper, "field 'searchWrapper'"), R.id.search_wrapper, "field 'searchWrapper'");
        target.datesPanel = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.dates_panel, "field 'datesPanel'"), R.id.dates_panel, "field 'datesPanel'");
        target.additionalPanel = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.additional_panel, "field 'additionalPanel'"), R.id.additional_panel, "field 'additionalPanel'");
        target.listHeader = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.order_list_header, "field 'listHeader'"), R.id.order_list_header, "field 'listHeader'");
        // This view serves as both a field and a click target, so it is looked up once. The
        // description names both uses, so a failure message points at each of them.
        View view = (View) finder.findRequiredView(source, R.id.from_date, "field 'etFrom' and method 'onClickFromDate'");
        target.etFrom = (EditText) finder.castView(view, R.id.from_date, "field 'etFrom'");
        // DebouncingOnClickListener drops further clicks until the main thread has handled the
        // first one, so a quick double tap opens one from date picker rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClickFromDate();
            }
        });
        // The local view variable is reused for the to date field, following the same pattern as
        // the from date field but routing to onClickToDate.
        view = (View) finder.findRequiredView(source, R.id.to_date, "field 'etTo' and method 'onClickToDate'");
        target.etTo = (EditText) finder.castView(view, R.id.to_date, "field 'etTo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClickToDate();
            }
        });
        // These text fields get no listener here; the dialog attaches its own editor action
        // listener to etSearch after injection.
        target.etSearch = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.search_field, "field 'etSearch'"), R.id.search_field, "field 'etSearch'");
        target.etOrderNo = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.order_search_id, "field 'etOrderNo'"), R.id.order_search_id, "field 'etOrderNo'");
        target.etProduct = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.order_search_product, "field 'etProduct'"), R.id.order_search_product, "field 'etProduct'");
        target.etPosNo = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.order_search_pos, "field 'etPosNo'"), R.id.order_search_pos, "field 'etPosNo'");
        target.etVendor = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.order_search_vendor, "field 'etVendor'"), R.id.order_search_vendor, "field 'etVendor'");
        target.etSalesperson = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.order_search_salesperson, "field 'etSalesperson'"), R.id.order_search_salesperson, "field 'etSalesperson'");
        target.etCustomer = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.order_search_customer, "field 'etCustomer'"), R.id.order_search_customer, "field 'etCustomer'");
        target.etFromAmount = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.order_search_from_amount, "field 'etFromAmount'"), R.id.order_search_from_amount, "field 'etFromAmount'");
        target.etToAmount = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.order_search_to_amount, "field 'etToAmount'"), R.id.order_search_to_amount, "field 'etToAmount'");
        target.etTableNo = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.order_search_table, "field 'etTableNo'"), R.id.order_search_table, "field 'etTableNo'");
        target.orderList = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.order_list, "field 'orderList'"), R.id.order_list, "field 'orderList'");
        target.tvNotFound = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.no_orders, "field 'tvNotFound'"), R.id.no_orders, "field 'tvNotFound'");
        target.btnSearch = (Button) finder.castView((View) finder.findRequiredView(source, R.id.button_search, "field 'btnSearch'"), R.id.button_search, "field 'btnSearch'");
        target.btnAdvanced = (Button) finder.castView((View) finder.findRequiredView(source, R.id.button_advanced, "field 'btnAdvanced'"), R.id.button_advanced, "field 'btnAdvanced'");
        target.btnBack = (Button) finder.castView((View) finder.findRequiredView(source, R.id.button_back, "field 'btnBack'"), R.id.button_back, "field 'btnBack'");
    }

    /**
     * Clears every field that inject set, in the same order. The click listeners installed in
     * inject stay on the views, but once the fields are null the dialog can no longer reach the
     * views through them.
     */
    public void reset(T target) {
        target.barLayout = null;
        target.toolbar = null;
        target.formHolder = null;
        target.searchWrapper = null;
        target.datesPanel = null;
        target.additionalPanel = null;
        target.listHeader = null;
        target.etFrom = null;
        target.etTo = null;
        target.etSearch = null;
        target.etOrderNo = null;
        target.etProduct = null;
        target.etPosNo = null;
        target.etVendor = null;
        target.etSalesperson = null;
        target.etCustomer = null;
        target.etFromAmount = null;
        target.etToAmount = null;
        target.etTableNo = null;
        target.orderList = null;
        target.tvNotFound = null;
        target.btnSearch = null;
        target.btnAdvanced = null;
        target.btnBack = null;
    }
}
