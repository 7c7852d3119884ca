/*
 * Binds every view field of the product dialog to a view found by id in an inflated layout, and
 * clears those fields again. inject goes through the ids in a fixed order. It looks each one up in
 * source through the Finder and stores it in the matching field of target, and reset sets the same
 * fields back to null. The target's fields stay null until inject has run, so dialog code that
 * touches them has to run after it.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

// Generated code from Butter Knife. Do not modify!
public class ProductViewDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.ProductViewDialog> implements ButterKnife.Injector<T> {
  /**
   * Each pair of lines requires the view by id, failing with the quoted field name in the message
   * when the layout has no such id, then casts it to the field's declared type. A widget of the
   * wrong type in the layout therefore fails here rather than later in the dialog. For this
   * dialog, source is the layout inflated in its onCreateDialog.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup; it only carries a view from the lookup line to the assignment after
    // it.
    View view;
    view = finder.findRequiredView(source, R.id.appBarLayout, "field 'barLayout'");
    target.barLayout = finder.castView(view, R.id.appBarLayout, "field 'barLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.form_holder, "field 'formHolder'");
    target.formHolder = finder.castView(view, R.id.form_holder, "field 'formHolder'");
    view = finder.findRequiredView(source, R.id.check_export, "field 'checkExport'");
    target.checkExport = finder.castView(view, R.id.check_export, "field 'checkExport'");
    view = finder.findRequiredView(source, R.id.et_name, "field 'etName'");
    target.etName = finder.castView(view, R.id.et_name, "field 'etName'");
    view = finder.findRequiredView(source, R.id.et_description, "field 'etDescription'");
    target.etDescription = finder.castView(view, R.id.et_description, "field 'etDescription'");
    view = finder.findRequiredView(source, R.id.et_category, "field 'etCategory'");
    target.etCategory = finder.castView(view, R.id.et_category, "field 'etCategory'");
    view = finder.findRequiredView(source, R.id.et_netprice, "field 'etNetprice'");
    target.etNetprice = finder.castView(view, R.id.et_netprice, "field 'etNetprice'");
    view = finder.findRequiredView(source, R.id.et_retailprice, "field 'etRetail'");
    target.etRetail = finder.castView(view, R.id.et_retailprice, "field 'etRetail'");
    view = finder.findRequiredView(source, R.id.et_vat, "field 'etVat'");
    target.etVat = finder.castView(view, R.id.et_vat, "field 'etVat'");
    view = finder.findRequiredView(source, R.id.check_alternative, "field 'checkUseAlternative'");
    target.checkUseAlternative = finder.castView(view, R.id.check_alternative, "field 'checkUseAlternative'");
    // The section containers are plain View fields, so the found view is stored without a cast;
    // the same holds for allergenSection below.
    view = finder.findRequiredView(source, R.id.alternative_section, "field 'alternativeSection'");
    target.alternativeSection = view;
    view = finder.findRequiredView(source, R.id.et_alternative_price, "field 'etAlternativeRetail'");
    target.etAlternativeRetail = finder.castView(view, R.id.et_alternative_price, "field 'etAlternativeRetail'");
    view = finder.findRequiredView(source, R.id.et_alternative_vat, "field 'etAlternativeVat'");
    target.etAlternativeVat = finder.castView(view, R.id.et_alternative_vat, "field 'etAlternativeVat'");
    view = finder.findRequiredView(source, R.id.allergen_section, "field 'allergenSection'");
    target.allergenSection = view;
    view = finder.findRequiredView(source, R.id.allergen_icons, "field 'allergenIconHolder'");
    target.allergenIconHolder = finder.castView(view, R.id.allergen_icons, "field 'allergenIconHolder'");
    // The TextInputLayout wrappers are bound as fields of their own, separate from the EditTexts
    // they hold.
    view = finder.findRequiredView(source, R.id.l_name, "field 'lName'");
    target.lName = finder.castView(view, R.id.l_name, "field 'lName'");
    view = finder.findRequiredView(source, R.id.l_description, "field 'lDescription'");
    target.lDescription = finder.castView(view, R.id.l_description, "field 'lDescription'");
    view = finder.findRequiredView(source, R.id.l_category, "field 'lCategory'");
    target.lCategory = finder.castView(view, R.id.l_category, "field 'lCategory'");
    view = finder.findRequiredView(source, R.id.l_netprice, "field 'lNetprice'");
    target.lNetprice = finder.castView(view, R.id.l_netprice, "field 'lNetprice'");
    view = finder.findRequiredView(source, R.id.l_retailprice, "field 'lRetail'");
    target.lRetail = finder.castView(view, R.id.l_retailprice, "field 'lRetail'");
    view = finder.findRequiredView(source, R.id.l_vat, "field 'lVat'");
    target.lVat = finder.castView(view, R.id.l_vat, "field 'lVat'");
    view = finder.findRequiredView(source, R.id.l_alternative_price, "field 'lAlternativeRetail'");
    target.lAlternativeRetail = finder.castView(view, R.id.l_alternative_price, "field 'lAlternativeRetail'");
    view = finder.findRequiredView(source, R.id.l_alternative_vat, "field 'lAlternativeVat'");
    target.lAlternativeVat = finder.castView(view, R.id.l_alternative_vat, "field 'lAlternativeVat'");
    // btnClose is bound last; onCreateDialog attaches its click listener right after inject
    // returns.
    view = finder.findRequiredView(source, R.id.button_close, "field 'btnClose'");
    target.btnClose = finder.castView(view, R.id.button_close, "field 'btnClose'");
  }

  /**
   * Nulls the same fields that inject assigns, one for one, so the target keeps no reference to
   * the views; a field added to inject needs a matching line here.
   */
  @Override public void reset(T target) {
    target.barLayout = null;
    target.toolbar = null;
    target.formHolder = null;
    target.checkExport = null;
    target.etName = null;
    target.etDescription = null;
    target.etCategory = null;
    target.etNetprice = null;
    target.etRetail = null;
    target.etVat = null;
    target.checkUseAlternative = null;
    target.alternativeSection = null;
    target.etAlternativeRetail = null;
    target.etAlternativeVat = null;
    target.allergenSection = null;
    target.allergenIconHolder = null;
    target.lName = null;
    target.lDescription = null;
    target.lCategory = null;
    target.lNetprice = null;
    target.lRetail = null;
    target.lVat = null;
    target.lAlternativeRetail = null;
    target.lAlternativeVat = null;
    target.btnClose = null;
  }
}
