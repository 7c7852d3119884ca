/*
 * Binds each view of the product edit dialog's layout to the matching field of ProductEditDialog,
 * and clears those fields again. inject looks up every id in the given source through the
 * ButterKnife finder, casts the view to the field's declared type and stores it on the target.
 * reset sets the same fields back to null. The two methods must stay in step: a field added to one
 * must be added to the other, and every id used here must exist in the inflated layout.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

/**
 * The type parameter lets the injector serve ProductEditDialog and its subclasses. The target's
 * fields have no access modifier, so only a class in this same package can assign them.
 */
public class ProductEditDialog$$ViewInjector<T extends ProductEditDialog> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView throws when an id is missing from source, so injection either sets every
   * field or stops part way through. The dialog passes its freshly inflated root view as source.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair below finds a view by id and casts it to the field's type. The quoted description
    // is used only in the error message when the lookup or the cast fails.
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
    view = finder.findRequiredView(source, R.id.s_category1, "field 'sCategory1'");
    target.sCategory1 = finder.castView(view, R.id.s_category1, "field 'sCategory1'");
    view = finder.findRequiredView(source, R.id.et_netprice, "field 'etNetprice'");
    target.etNetprice = finder.castView(view, R.id.et_netprice, "field 'etNetprice'");
    view = finder.findRequiredView(source, R.id.et_retailprice, "field 'etRetail'");
    target.etRetail = finder.castView(view, R.id.et_retailprice, "field 'etRetail'");
    view = finder.findRequiredView(source, R.id.et_vat, "field 'etVat'");
    target.etVat = finder.castView(view, R.id.et_vat, "field 'etVat'");
    view = finder.findRequiredView(source, R.id.check_alternative, "field 'checkUseAlternative'");
    target.checkUseAlternative = finder.castView(view, R.id.check_alternative, "field 'checkUseAlternative'");
    view = finder.findRequiredView(source, R.id.alternative_section, "field 'alternativeSection'");
    // alternativeSection is declared as a plain View, so the found view is stored as it is,
    // without the cast the other fields go through.
    target.alternativeSection = view;
    view = finder.findRequiredView(source, R.id.et_alternative_price, "field 'etAlternativeRetail'");
    target.etAlternativeRetail = finder.castView(view, R.id.et_alternative_price, "field 'etAlternativeRetail'");
    view = finder.findRequiredView(source, R.id.et_alternative_vat, "field 'etAlternativeVat'");
    target.etAlternativeVat = finder.castView(view, R.id.et_alternative_vat, "field 'etAlternativeVat'");
    view = finder.findRequiredView(source, R.id.l_name, "field 'lName'");
    target.lName = finder.castView(view, R.id.l_name, "field 'lName'");
    view = finder.findRequiredView(source, R.id.l_description, "field 'lDescription'");
    target.lDescription = finder.castView(view, R.id.l_description, "field 'lDescription'");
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
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'btnCancel'");
    target.btnCancel = finder.castView(view, R.id.button_cancel, "field 'btnCancel'");
    view = finder.findRequiredView(source, R.id.button_advanced, "field 'btnAdvanced'");
    target.btnAdvanced = finder.castView(view, R.id.button_advanced, "field 'btnAdvanced'");
    view = finder.findRequiredView(source, R.id.button_save, "field 'btnSave'");
    target.btnSave = finder.castView(view, R.id.button_save, "field 'btnSave'");
  }

  /**
   * Nulls every reference that inject set, in the same order, so the target no longer reaches the
   * inflated views through these fields. Any use of these fields after reset meets null.
   */
  @Override public void reset(T target) {
    target.barLayout = null;
    target.toolbar = null;
    target.formHolder = null;
    target.checkExport = null;
    target.etName = null;
    target.etDescription = null;
    target.sCategory1 = null;
    target.etNetprice = null;
    target.etRetail = null;
    target.etVat = null;
    target.checkUseAlternative = null;
    target.alternativeSection = null;
    target.etAlternativeRetail = null;
    target.etAlternativeVat = null;
    target.lName = null;
    target.lDescription = null;
    target.lNetprice = null;
    target.lRetail = null;
    target.lVat = null;
    target.lAlternativeRetail = null;
    target.lAlternativeVat = null;
    target.btnCancel = null;
    target.btnAdvanced = null;
    target.btnSave = null;
  }
}
